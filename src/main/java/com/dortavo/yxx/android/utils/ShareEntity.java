/*
 * A serializable holder, so it can travel in an Intent or Bundle between screens. Every field is a
 * plain string set through a setter and stays null until set.
 */
package com.dortavo.yxx.android.utils;

import java.io.Serializable;

/** What a share sends: title, short title (the summary), page url, picture url and content id. */
public class ShareEntity implements Serializable {

	/**
	 * The serial version is fixed, so serialized forms stay readable only while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title, short_title, url, type_img, content_id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShort_title() {
		return short_title;
	}

	public void setShort_title(String short_title) {
		this.short_title = short_title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType_img() {
		return type_img;
	}

	public void setType_img(String type_img) {
		this.type_img = type_img;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}
}
