package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/** Stand-in for the old WeChat SDK's WXMediaMessage: title, description and thumbnail of a share. */
public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumb;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Keeps the Bitmap itself; the SDK compresses it into thumbData bytes.
	 */
	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}
