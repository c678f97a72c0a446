/*
 * Titles the screen 讲评报告 and, without pm, lists kmmc, kmhh and testh in that order.
 */
package com.dortavo.yxx.android.hd.tz;

/**
 * 讲评报告 of a test in a subject (testh, kmhh, kmmc).
 */
public class XiaoxiToJpbgActivity extends PushScreenActivity {

	@Override
	protected String title() {
		return "讲评报告";
	}

	@Override
	protected String[] fields() {
		return new String[] { "kmmc", "科目", "kmhh", "科目号", "testh", "考试号" };
	}
}
