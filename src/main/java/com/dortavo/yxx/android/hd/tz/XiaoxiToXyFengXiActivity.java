/*
 * Takes its title from the data's title string, or 学业分析 when it is absent, and lists testh and
 * xdh.
 */
package com.dortavo.yxx.android.hd.tz;

/**
 * 学业分析 of a test (testh, xdh), titled by the push's title.
 */
public class XiaoxiToXyFengXiActivity extends PushScreenActivity {

	@Override
	protected String title() {
		return data.getString("title", "学业分析");
	}

	@Override
	protected String[] fields() {
		return new String[] { "testh", "考试号", "xdh", "学段号" };
	}
}
