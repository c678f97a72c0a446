/*
 * onCreate builds the clip once with centreSquare and shows it. centreSquare downsamples while
 * decoding, turns the image upright, crops its centre square and caps it at SIZE. save compresses
 * the clip to JPEG, writes it to a path chosen by "type", drops the image loader's cached copies
 * of that file, and returns both the bytes and the path.
 */
package com.dortavo.pm.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dortavo.pm.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import eb.android.AppParam;
import eb.android.utils.PictureUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Crops the picture given in "path" to the square at its centre (at most SIZE pixels) and, on OK,
 * returns the JPEG as "data" (byte[]) and the file it was written to as "path". The "type" tells
 * the caller's purpose: "touxiang" (avatar) writes over the user's local avatar file, the
 * certificate types ("zhengshuadd", "zhengshumodify") write a new file.
 */
public class ClipPictureActivity extends Activity {

	static final int SIZE = 480;

	private Bitmap clip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_picture);
		// A missing path or an unreadable image gives null, so the screen closes with a toast and
		// the buttons are never wired.
		clip = centreSquare(getIntent().getStringExtra("path"));
		if (clip == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.iv_clip)).setImageBitmap(clip);
		findViewById(R.id.btn_clip_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_clip_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	static Bitmap centreSquare(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating any pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		// The sample size doubles while the shorter side would still reach SIZE after one more
		// halving. For 4000x3000, 3000/2=1500 and 3000/4=750 pass but 3000/8=375 fails, so the
		// sample size is 4 and the image decodes at about 1000x750. If the bounds pass fails, the
		// sizes are -1, the loop never runs, and the second decode returns null.
		while (Math.min(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= SIZE) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, o);
		if (bm == null) {
			return null;
		}
		// The rotation happens before cropping, so the square is taken from the image turned by
		// the degree PictureUtils reads from the file.
		bm = PictureUtils.rotaingImageView(PictureUtils.readPictureDegree(path), bm);
		int side = Math.min(bm.getWidth(), bm.getHeight());
		// The offsets centre the square: for 1000x750 the side is 750 and the crop starts at (125,
		// 0).
		Bitmap square = Bitmap.createBitmap(bm, (bm.getWidth() - side) / 2, (bm.getHeight() - side) / 2, side, side);
		// Only larger squares are scaled down, so a side of 750 becomes 480x480 while a side of
		// 300 stays 300x300.
		return side > SIZE ? Bitmap.createScaledBitmap(square, SIZE, SIZE, true) : square;
	}

	private void save() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
			byte[] data = out.toByteArray();
			String path;
			if ("touxiang".equals(getIntent().getStringExtra("type"))) {
				SharedPreferences login = getSharedPreferences("login", Context.MODE_PRIVATE);
				// A missing txName is saved as tx first, so the avatar path is always built from a
				// stored name.
				if (login.getString("txName", "").length() == 0) {
					login.edit().putString("txName", "tx").commit();
				}
				path = PictureUtils.getHeadPhotoPath(AppParam.getInstance().getRememberAccount(),
						login.getString("txName", ""), this);
			} else {
				// Other types get a new file in the clip temp directory, named after the current
				// milliseconds, so earlier clips are not overwritten.
				path = PictureUtils.getSaveTemp(getFilesDir().getAbsolutePath(), "clip") + File.separator
						+ System.currentTimeMillis() + ".jpg";
			}
			PictureUtils.getFileFromBytes(data, path);
			// the avatar keeps its file name, so the image loader's copies of that address go
			String uri = ImageDownloader.Scheme.FILE.wrap(path);
			MemoryCacheUtils.removeFromCache(uri, PmApplication.getImageLoader().getMemoryCache());
			DiskCacheUtils.removeFromCache(uri, PmApplication.getImageLoader().getDiskCache());
			setResult(RESULT_OK, new Intent().putExtra("path", path).putExtra("data", data));
			finish();
		} catch (Exception e) {
			Toast.makeText(this, "保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
