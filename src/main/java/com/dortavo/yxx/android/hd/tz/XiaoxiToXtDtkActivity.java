/*
 * Has the same fields as XiaoxiToJpbgActivity but is titled 答题卡; without pm it lists kmmc, kmhh
 * and testh when present.
 */
package com.dortavo.yxx.android.hd.tz;

/**
 * 答题卡 of a test in a subject (type 14 or 15, testh, kmhh, kmmc).
 */
public class XiaoxiToXtDtkActivity extends PushScreenActivity {

	@Override
	protected String title() {
		return "答题卡";
	}

	@Override
	protected String[] fields() {
		return new String[] { "kmmc", "科目", "kmhh", "科目号", "testh", "考试号" };
	}
}
