/*
 * Reuses the push screen's setup and title bar, then swaps its text view for a WebView that loads
 * the URL stored under INTENT_URL in the data.
 */
package com.dortavo.yxx.android.hd.tz;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortavo.yxx.android.R;

/**
 * A web push: its page (INTENT_URL) in a WebView.
 */
public class PushWebActivity extends PushScreenActivity {

	public static final String INTENT_URL = "intent_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.tv_push_screen).setVisibility(View.GONE);
		WebView web = (WebView) findViewById(R.id.wv_push_screen);
		web.setVisibility(View.VISIBLE);
		web.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, followed links load inside this WebView.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(data.getString(INTENT_URL));
	}

	@Override
	protected String title() {
		return "详情";
	}
}
