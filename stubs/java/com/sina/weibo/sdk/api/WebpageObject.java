package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/** Stand-in for the old Weibo SDK's WebpageObject: a web page to share. */
public class WebpageObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public Bitmap thumb;

	/**
	 * Keeps the Bitmap itself; the SDK compresses it into thumbData bytes.
	 */
	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}
