/*
 * Marker for videos; isMe checks whether an object ID is "VID".
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 视频
 */
public class NrVideo extends NrObject {

	public static final String ID = "VID";

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
