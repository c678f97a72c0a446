/*
 * Lets the user walk directories and pick one file, returning its absolute path under file_chooser
 * with RESULT_OK. The starting directory comes from the path extra, optionally after unzipping an
 * archive. show refills files and the adapter together, and Back climbs towards root before
 * leaving.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

import eb.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 浏览存储选文件，结果"file_chooser"为所选文件的绝对路径。
 * path为空时从外部存储根开始，为文件时从其目录开始；isUnZip时先把zip解到同目录下以zipRarFileName(去扩展名)命名的目录
 */
public class FileChooserActivity extends Activity {

	public static final String EXTRA_FILE_CHOOSER = "file_chooser";

	/**
	 * Same order as the adapter rows, so a clicked position indexes this list.
	 */
	private final List<File> files = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private TextView tvPath;
	private File root, dir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		tvPath = (TextView) findViewById(R.id.tv_list_title);
		ListView lv = (ListView) findViewById(R.id.lv_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv.setAdapter(adapter);
		String path = getIntent().getStringExtra("path");
		// A null or empty path starts at external storage.
		File start = path == null || path.equals("") ? Environment.getExternalStorageDirectory() : new File(path);
		if (getIntent().getBooleanExtra("isUnZip", false)) {
			start = unzip(start, getIntent().getStringExtra("zipRarFileName"));
		}
		// A start that is a file, such as an archive that was not unzipped, opens at its parent
		// directory.
		root = start.isDirectory() ? start : start.getParentFile();
		show(root);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				if (f.isDirectory()) {
					show(f);
				} else {
					setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_CHOOSER, f.getAbsolutePath()));
					finish();
				}
			}
		});
	}

	private void show(File d) {
		dir = d;
		tvPath.setText(d.getAbsolutePath());
		files.clear();
		// listFiles gives null for an unreadable or non-directory path, which shows an empty list;
		// sorting is by path name.
		File[] list = d.listFiles();
		if (list != null) {
			Arrays.sort(list);
			files.addAll(Arrays.asList(list));
		}
		adapter.clear();
		for (File f : files) {
			// Directories get a trailing / so they stand out from files.
			adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves only at root or at the filesystem top; elsewhere it moves one level up, e.g.
		// from root/a/b to root/a.
		if (dir.equals(root) || dir.getParentFile() == null) {
			super.onBackPressed();
		} else {
			show(dir.getParentFile());
		}
	}

	/** 解压失败或不是zip(如rar)时返回原文件 */
	private static File unzip(File zip, String name) {
		if (name == null) {
			name = zip.getName();
		}
		// Removes only the last extension: a.b.zip gives the directory a.b beside the archive.
		File out = new File(zip.getParentFile(), name.replaceFirst("\\.[^.]*$", ""));
		try {
			ZipFile zf = new ZipFile(zip);
			try {
				for (ZipEntry e : java.util.Collections.list(zf.entries())) {
					File f = new File(out, e.getName());
					// Entries whose resolved path falls outside the output directory are skipped.
					if (!f.getCanonicalPath().startsWith(out.getCanonicalPath())) {
						continue;
					}
					if (e.isDirectory()) {
						f.mkdirs();
						continue;
					}
					f.getParentFile().mkdirs();
					InputStream in = zf.getInputStream(e);
					OutputStream os = new FileOutputStream(f);
					IOUtils.copy(in, os);
					os.close();
					in.close();
				}
			} finally {
				zf.close();
			}
			return out;
		} catch (Exception e) {
			// On any failure the original file is returned, so onCreate then opens the archive's
			// own directory.
			e.printStackTrace();
			return zip;
		}
	}
}
