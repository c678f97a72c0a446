/*
 * Static helpers for photo files: creating directories under a base path, building time-stamped
 * and per-user .jpg paths, writing bytes to files, decoding bytes and files into Bitmaps with
 * down-sampling, scaling, rounding corners, and Exif-based rotation. readPictureDegree and
 * rotaingImageView pair up to turn a decoded photo upright. Each method is independent, and none
 * of them keeps state.
 */
package eb.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片与存放目录的工具
 */
public class PictureUtils {

	/**
	 * 目录dir下的子目录sub，没有时创建
	 */
	public static String getSaveTemp(String dir, String sub) throws Exception {
		File f = new File(dir, sub);
		// isDirectory is checked first so an existing directory passes; mkdirs also creates
		// missing parents, and a false result with no directory means creation failed.
		if (!f.isDirectory() && !f.mkdirs()) {
			throw new Exception("无法创建目录：" + f);
		}
		return f.getAbsolutePath();
	}

	/**
	 * dir的photo目录下以时间命名的新.jpg路径
	 */
	public static String getImagePath(String dir) throws Exception {
		// The timestamp resolves to seconds, so two calls within the same second produce the same
		// path.
		return getSaveTemp(dir, "photo") + File.separator
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/**
	 * 用户userid的头像文件路径
	 */
	public static String getHeadPhotoPath(String userid, String name, Context ctx) throws Exception {
		// Builds filesDir/head/<userid>/<name>.jpg, creating both directory levels as needed.
		return getSaveTemp(getSaveTemp(ctx.getFilesDir().getAbsolutePath(), "head"), userid) + File.separator + name
				+ ".jpg";
	}

	public static void getFileFromBytes(byte[] b, String path) throws IOException {
		// Creates the file, or truncates it if it exists.
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(b);
		} finally {
			out.close();
		}
	}

	/**
	 * 按屏幕大小(480x800)缩小读入的图片
	 */
	public static Bitmap getimage(String path) {
		return getSmallBitmap(path, 480, 800);
	}

	public static Bitmap getBitmapResize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 以不小于width x height的采样读入图片，不是图片时为null
	 */
	public static Bitmap getSmallBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes only the bounds into outWidth and outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the halved size still covers the target in both dimensions.
		// E.g. 3000x4000 against 480x800: 2 gives 1500x2000, 4 gives 750x1000, and 8 would give
		// 375 (below 480), so sample stays 4. An unreadable file leaves outWidth at -1, so the
		// loop never runs and the second decode returns null.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap's pixels
		// only where the mask is opaque, leaving the corners transparent.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 照片的旋转角度(Exif)
	 */
	public static int readPictureDegree(String path) {
		try {
			// Only the three pure rotations map to degrees; mirrored orientations and a missing
			// tag fall through to 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// A file whose Exif data cannot be read is treated as upright.
			return 0;
		}
	}

	/**
	 * 旋转图片，bitmap为null时返回null
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Angle 0 returns the same instance, not a copy.
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// filter=true smooths the rotated pixels; for 90 or 270 degrees the result's width and
		// height are swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap Bytes2Bimap(byte[] b) {
		// An empty array gives null without decoding; bytes BitmapFactory cannot decode also give
		// null.
		return b.length == 0 ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	public static String getApplicationName(Context ctx) {
		return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
	}
}
