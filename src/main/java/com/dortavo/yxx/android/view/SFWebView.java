/*
 * A plain WebView subclass with no added behavior, so it can be named in layouts.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for question and answer HTML.
 */
public class SFWebView extends WebView {

	public SFWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
