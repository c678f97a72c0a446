/*
 * Only retitles the push screen; with no fields, a screen without pm stays blank.
 */
package com.dortavo.yxx.android.hd.tz;

/**
 * 作业详情: the homework push (pm) with its homework id (zyid).
 */
public class ZuoyeXiangxiActivity extends PushScreenActivity {

	@Override
	protected String title() {
		return "作业详情";
	}
}
