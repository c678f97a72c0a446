package com.dortavo.yxx.android.xy.xt;

import com.dortavo.yxx.android.hd.tz.PushScreenActivity;

/**
 * 小题分析 of a score push; it is started with no data.
 */
public class XiaotiMainFragmentActivity extends PushScreenActivity {

	@Override
	protected String title() {
		return "小题分析";
	}
}
