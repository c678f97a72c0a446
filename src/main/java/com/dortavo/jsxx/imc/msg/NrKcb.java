/*
 * Marker for timetables; isMe checks whether an object ID is "KCB".
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 课表
 */
public class NrKcb extends NrObject {

	public static final String ID = "KCB";

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
