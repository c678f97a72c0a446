/*
 * Titles the screen 试卷 and, without pm, lists sjbt, sjid and zy_lxjcjh in that order when present.
 */
package com.dortavo.yxx.android.hd.tz;

/**
 * 试卷: the paper a push names (sjid, sjbt).
 */
public class ShiJuanActivity extends PushScreenActivity {

	@Override
	protected String title() {
		return "试卷";
	}

	@Override
	protected String[] fields() {
		return new String[] { "sjbt", "试卷", "sjid", "试卷号", "zy_lxjcjh", "练习号" };
	}
}
