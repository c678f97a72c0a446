/*
 * Downloads a URL into a file under a directory. An existing file is skipped and a partly written
 * file is deleted on failure; the result code tells the caller which of these happened.
 */
package com.dortavo.yxx.android.utils;

import eb.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载文件到本地目录
 */
public class HttpDownloader {

	/**
	 * @param name 文件名，为空时取url的最后一段
	 * @return 0 下载成功，1 文件已存在，-1 下载失败
	 */
	public int downfile(String url, String dir, String name) {
		if (name == null || name.isEmpty()) {
			// A URL that ends in a slash leaves an empty name, which the next check turns into -1.
			name = url.substring(url.lastIndexOf('/') + 1);
		}
		if (name.isEmpty()) {
			return -1;
		}
		File file = new File(dir, name);
		if (file.exists()) {
			return 1;
		}
		try {
			file.getParentFile().mkdirs();
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				IOUtils.copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return 0;
		} catch (Exception e) {
			// Removes a partly written file, so a later call does not mistake it for a finished
			// download and return 1.
			file.delete();
			return -1;
		}
	}
}
