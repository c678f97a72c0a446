/*
 * Gets a preview image for a video file by loading MediaMetadataRetriever through reflection, so
 * the class and each method are looked up by name at runtime. Newer API levels try the file's
 * embedded picture first and fall back to a captured frame. The retriever is released in the
 * finally block, and any failure makes the method return null.
 */
package com.dortavo.pm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoUtils {

	/**
	 * 获取视频缩略图
	 *
	 * @param filePath
	 *            文件路径
	 * @return bitmap
	 */
	public static Bitmap createVideoThumbnail(String filePath) {
		Class<?> clazz = null;
		Object instance = null;
        Bitmap bitmap=null;
		try {
			clazz = Class.forName("android.media.MediaMetadataRetriever");
			instance = clazz.newInstance();

			Method method = clazz.getMethod("setDataSource", String.class);
			method.invoke(instance, filePath);

			// The method name changes between API Level 9 and 10.
			if (Build.VERSION.SDK_INT <= 9) {
				bitmap = (Bitmap) clazz.getMethod("captureFrame")
						.invoke(instance);
			} else {
				byte[] data = (byte[]) clazz.getMethod("getEmbeddedPicture")
						.invoke(instance);
				if (data != null) {
					Bitmap videoPicture = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					// A picture that is present but cannot be decoded falls through to
					// getFrameAtTime.
					if (videoPicture != null) {
						return videoPicture;
					}
				}
				bitmap = (Bitmap) clazz.getMethod("getFrameAtTime")
						.invoke(instance);
			}
		} catch (IllegalArgumentException ex) {

		} catch (RuntimeException ex) {

		} catch (InstantiationException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (InvocationTargetException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (ClassNotFoundException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (NoSuchMethodException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (IllegalAccessException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} finally {
			// This also runs after the early return above, so the retriever is released on every
			// path. Failures during release are ignored.
			try {
				if (instance != null) {
					clazz.getMethod("release").invoke(instance);
				}
			} catch (Exception ignored) {

			}
		}
		return bitmap;
	}
}
