/*
 * Read-only wrapper over a system push: isMe checks that the push is a system one, init wraps it,
 * and the type, other params and nr are read straight from it.
 */
package com.dortavo.jsxx.imc.msg;

import com.dortavo.yxx.im.entity.YXXPushMessage;

/**
 * 系统推送(好友申请、入群邀请与申请等)：类型与参数取自推送的参数
 */
public class SysMsg {

	private final YXXPushMessage pm;

	/**
	 * Private, so instances come only from init.
	 */
	private SysMsg(YXXPushMessage pm) {
		this.pm = pm;
	}

	public static boolean isMe(YXXPushMessage pm) {
		return pm.isSys();
	}

	public static SysMsg init(YXXPushMessage pm) {
		return new SysMsg(pm);
	}

	/** 类型，如friend_find、friend_introduce、qun_member_invite、qun_member_join_find，没有时为null */
	public String getType() {
		return pm.getParam("type");
	}

	public String getParam(String name) {
		return pm.getParam(name);
	}

	public String getNr() {
		return pm.getNr();
	}
}
