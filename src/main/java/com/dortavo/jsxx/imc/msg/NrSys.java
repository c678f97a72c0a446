/*
 * Marker for system messages; isMe checks whether an object ID is "SYS".
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 系统消息
 */
public class NrSys extends NrObject {

	public static final String ID = "SYS";

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
