/*
 * Caches bitmaps by key behind soft references in a synchronized map. The garbage collector can
 * drop bitmaps under memory pressure, and several threads can call get and put.
 */
package com.dortavo.yxx.android.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片内存缓存，内存紧张时可被回收
 */
public class MemoryCache {

	private final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap get(String key) {
		SoftReference<Bitmap> ref = cache.get(key);
		// Null means either that the key was never cached or that its bitmap was already
		// collected. A collected entry stays in the map until put replaces it.
		return ref == null ? null : ref.get();
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, new SoftReference<Bitmap>(bitmap));
	}
}
