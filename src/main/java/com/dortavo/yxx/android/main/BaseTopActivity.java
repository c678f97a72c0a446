/*
 * Wires the top bar's back button to finish() whenever a layout is set by resource id.
 */
package com.dortavo.yxx.android.main;

import android.app.Activity;
import android.view.View;

import com.dortavo.yxx.android.R;

/**
 * Activity whose layout carries the title bar "top": its back button closes the screen.
 */
public class BaseTopActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		View back = findViewById(R.id.ib_top_back);
		// Layouts without the button are left alone. setContentView(View) is not overridden, so it
		// wires nothing.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
