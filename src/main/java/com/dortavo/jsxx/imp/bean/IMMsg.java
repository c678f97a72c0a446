/*
 * A serializable value for one conversation-list row. It holds the conversation type, the partner
 * or group id, the last message text, its sender and time, and an optional OA notice whose formval
 * string FormVal parses into key/value pairs.
 */
package com.dortavo.jsxx.imp.bean;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 会话列表的一行：与好友(ty 0)、讨论组(1)或群(2)的最后一条消息
 */
public class IMMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	/** OA通知实例 */
	public static class Inst implements Serializable {

		/**
		 * Inst has its own serialVersionUID because it is serialized along with the IMMsg that
		 * holds it.
		 */
		private static final long serialVersionUID = 1L;

		private String formval;

		/** 表单值，FormVal可解析 */
		public String getFormval() {
			return formval;
		}
	}

	private int ty;
	private String friendid;
	private String content;
	private String senderid;
	/**
	 * The time of the last message in the conversation.
	 */
	private Timestamp sj;
	private Inst inst;

	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	/** 好友id或群id */
	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public Timestamp getSj() {
		return sj;
	}

	public void setSj(Timestamp sj) {
		this.sj = sj;
	}

	/** OA通知的实例，不是OA通知时为null */
	public Inst getInst() {
		return inst;
	}
}
