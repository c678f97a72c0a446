/*
 * Serializable qun member with a user ID, xm and a jb level, read and written through plain
 * accessors.
 */
package com.dortavo.jsxx.imc.bean;

import java.io.Serializable;

/**
 * 群成员，jb为9或2时是管理员
 */
public class IM_Qun_Member implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;
	private String xm;
	/**
	 * Accepts any int; nothing here tests for the admin values.
	 */
	private int jb;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public int getJb() {
		return jb;
	}

	public void setJb(int jb) {
		this.jb = jb;
	}
}
