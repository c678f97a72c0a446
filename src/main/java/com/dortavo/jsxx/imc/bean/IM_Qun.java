/*
 * Serializable qun or discussion group with its ID, mc, member list and unread count.
 */
package com.dortavo.jsxx.imc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 群或讨论组
 */
public class IM_Qun implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ID that IMManager.getImQunOrDiscussUrl turns into a qun address.
	 */
	private String qid;
	private String mc;
	private List<IM_Qun_Member> member;
	/**
	 * Unread message count; 0 until set.
	 */
	private int newMsgNum;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public List<IM_Qun_Member> getMember() {
		return member;
	}

	public void setMember(List<IM_Qun_Member> member) {
		this.member = member;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}
}
