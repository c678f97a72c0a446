package com.dortavo.yxx.android.xy.fx;

import com.dortavo.yxx.android.hd.tz.PushScreenActivity;

/**
 * 成绩分析 of a test in a subject for a student (testh, kmhh, ksh, kmmc).
 */
public class FenxiActivity extends PushScreenActivity {

	@Override
	protected String title() {
		return "成绩分析";
	}

	@Override
	protected String[] fields() {
		return new String[] { "kmmc", "科目", "kmhh", "科目号", "testh", "考试号", "ksh", "考生号" };
	}
}
