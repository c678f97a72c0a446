/*
 * Serializable friend entry holding an ID, xm, mobile and a count of new messages, all read and
 * written through plain accessors with no checks.
 */
package com.dortavo.jsxx.imc.bean;

import java.io.Serializable;

/**
 * 好友
 */
public class IM_Friend implements Serializable {

	private static final long serialVersionUID = 1L;

	private String friendid;
	private String xm;
	private String mobile;
	/**
	 * Unread message count; 0 until set.
	 */
	private int newMsgNum;

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}
}
