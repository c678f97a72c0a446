/*
 * Builds Universal Image Loader display options. EXIF orientation is applied, and RGB_565 decoding
 * takes two bytes per pixel instead of four but drops transparency.
 */
package com.dortavo.yxx.android.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for Universal Image Loader.
 */
public class ViewFactory {

	/** Shows loadingDrawable while loading, on an empty url and on failure; caches on disc. */
	public static DisplayImageOptions configImageLoader(int loadingDrawable) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingDrawable)
				.showImageForEmptyUri(loadingDrawable).showImageOnFail(loadingDrawable).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
