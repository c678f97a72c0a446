/*
 * Only retitles the push screen, which shows the pm text.
 */
package com.dortavo.yxx.android.hd.tz;

/**
 * 系统消息: the text of a system push (pm).
 */
public class HuDongSysMsgActivity extends PushScreenActivity {

	@Override
	protected String title() {
		return "系统消息";
	}
}
