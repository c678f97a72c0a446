/*
 * Shows a screen whose only content is a TextView with the fixed text 知识点梳理; it reads no extras.
 */
package com.dortavo.yxx.android.ts;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The first knowledge point of a pack's contents, opened from XxbDetailActivity.
 */
public class XxbDjActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("知识点梳理");
		setContentView(tv);
	}
}
