/*
 * Only retitles the push screen, which shows the pm title and text.
 */
package com.dortavo.yxx.android.hd.tz;

/**
 * 紧急通知: the title and text of an urgent notice (pm).
 */
public class JjTongzhiActivity extends PushScreenActivity {

	@Override
	protected String title() {
		return "紧急通知";
	}
}
