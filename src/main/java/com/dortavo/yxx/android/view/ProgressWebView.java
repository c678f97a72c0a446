/*
 * A WebView with a thin horizontal ProgressBar over its top edge, driven by its own
 * WebChromeClient. A caller that sets another WebChromeClient replaces this one, and the bar stops
 * updating.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView，顶部一条细进度条显示加载进度，加载完隐藏
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private final ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Converts three density-independent pixels to pixels, for example 6 on a screen with
		// density 2.0.
		int h = (int) (3 * context.getResources().getDisplayMetrics().density);
		addView(progressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, h, 0, 0));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden at 100 and shown again when a new load reports less.
				progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
