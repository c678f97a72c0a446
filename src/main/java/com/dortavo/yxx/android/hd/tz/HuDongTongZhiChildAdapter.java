/*
 * Holds only a public static array of eleven group names, which any code may replace or change.
 */
package com.dortavo.yxx.android.hd.tz;

/**
 * 通知分组的名称, in the order of PmHuDongTongZhiChildAdapter_1.titles.
 */
public class HuDongTongZhiChildAdapter {

	public static String[] titles = new String[] { "系统", "公告", "新闻", "紧急通知", "作业", "成绩", "答案", "任务", "资源", "讲评报告",
			"请假审批" };
}
