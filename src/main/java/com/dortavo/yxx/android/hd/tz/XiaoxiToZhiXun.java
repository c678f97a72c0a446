/*
 * Picks the title by the zxlx number and lists zxnr and infoId.
 */
package com.dortavo.yxx.android.hd.tz;

/**
 * 资讯 of a news (zxlx 1), announcement (0) or urgent (2) push: its text (zxnr) or the id of its
 * article (infoId).
 */
public class XiaoxiToZhiXun extends PushScreenActivity {

	@Override
	protected String title() {
		// zxlx must be 0 to 2; a missing key reads as 0, giving 公告.
		return new String[] { "公告", "新闻", "紧急通知" }[data.getInt("zxlx")];
	}

	@Override
	protected String[] fields() {
		return new String[] { "zxnr", "内容", "infoId", "资讯号" };
	}
}
