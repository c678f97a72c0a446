/*
 * A relay message made of ID, sender and receiver addresses, type, send time and body. encode and
 * decode convert it to and from a JSON string for broadcast and notification extras. Static
 * helpers split an address into its conversation ID or its sending user.
 */
package com.dortavo.jsxx.imc.android;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM消息：服务端转发的一条消息，编码为字符串放在广播和通知里。
 * 地址：好友 用户ID@应用ID.IM域，群或讨论组 群ID@qun.应用ID.IM域，群消息的发送地址 群地址/发送者ID
 */
public class IMMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_FRIEND = 0;
	public static final int TYPE_QUN = 1;
	public static final int TYPE_PUSH = 4;

	private String id;
	private String from;
	private String to;
	private int type;
	private Date sendTime;
	private String body;

	public IMMsg() {
	}

	public IMMsg(String id, String from, String to, int type, Date sendTime, String body) {
		this.id = id;
		this.from = from;
		this.to = to;
		this.type = type;
		this.sendTime = sendTime;
		this.body = body;
	}

	public String encode() {
		try {
			// A null sendTime is written as time 0, and decode turns 0 back into null, so null
			// survives the round trip.
			return new JSONObject().put("id", id).put("from", from).put("to", to).put("type", type)
					.put("time", sendTime == null ? 0 : sendTime.getTime()).put("body", body).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void decode(String str) {
		try {
			JSONObject jo = new JSONObject(str);
			// Missing keys become null, except type, which becomes 0 (a friend message); malformed
			// JSON throws IllegalArgumentException.
			id = jo.optString("id", null);
			from = jo.optString("from", null);
			to = jo.optString("to", null);
			type = jo.optInt("type");
			sendTime = jo.optLong("time") == 0 ? null : new Date(jo.optLong("time"));
			body = jo.optString("body", null);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * 0 好友消息，1 群消息，4 其他推送
	 */
	public int getType() {
		return type;
	}

	public Date getSendTime() {
		return sendTime;
	}

	/**
	 * 消息体(MsgParse格式)
	 */
	public String getBody() {
		return body;
	}

	/**
	 * 同getBody
	 */
	public String getContent() {
		return body;
	}

	public boolean isMessage() {
		return type != TYPE_PUSH;
	}

	public boolean isQunMessage() {
		return type == TYPE_QUN;
	}

	/**
	 * 服务端不把发出的消息回送给发送者(发送调用的结果即是回执)，所以没有发送状态消息
	 */
	public boolean isSendStatusMessage() {
		return false;
	}

	/**
	 * 地址中的用户：群消息发送地址取"/"后的发送者，其余取"@"前的ID
	 */
	public static String getAppUserid(String addr) {
		int i = addr.indexOf('/');
		return i >= 0 ? addr.substring(i + 1) : getReceiveId(addr);
	}

	/**
	 * 地址所属的会话：好友地址为用户ID，群地址为群ID
	 */
	public static String getReceiveId(String addr) {
		int i = addr.indexOf('@');
		// An address without "@" is returned whole.
		return i >= 0 ? addr.substring(0, i) : addr;
	}

	public static String getUserIdFromQunMessageFrom(String from) {
		return getAppUserid(from);
	}

	/**
	 * 广播的action
	 */
	public static String getAction(String packageName, String name) {
		// "com.x" and "im_message" give "com.x.im_message".
		return packageName + "." + name;
	}
}
