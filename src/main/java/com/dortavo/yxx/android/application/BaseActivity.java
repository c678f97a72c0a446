package com.dortavo.yxx.android.application;

import android.app.Activity;

/**
 * Activity 基类。onCreate adds no content and requests no window feature, so subclasses may
 * request FEATURE_CUSTOM_TITLE after super.onCreate.
 */
public class BaseActivity extends Activity {

	/** Video screens override this to set up and start playing url. */
	public void initVideo(String url, boolean isStart) {
	}
}
