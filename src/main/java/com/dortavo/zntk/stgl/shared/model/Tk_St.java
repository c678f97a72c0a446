package com.dortavo.zntk.stgl.shared.model;

/**
 * 试题。题型 tx：1 单选、2 多选、3 判断为客观题，其余(4 填空、5 解答…)为主观题
 */
public class Tk_St {

	public static boolean isKgt(String tx) {
		return "1".equals(tx) || "2".equals(tx) || "3".equals(tx);
	}
}
