package com.dortavo.znpc2.admin.ts.model;

import java.io.Serializable;

/**
 * 学生购买的学习包：该学生在此学习包的练习记录号
 */
public class Ts_xxb_xs implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lxjcjh;

	public String getLxjcjh() {
		return lxjcjh;
	}

	public void setLxjcjh(String lxjcjh) {
		this.lxjcjh = lxjcjh;
	}
}
