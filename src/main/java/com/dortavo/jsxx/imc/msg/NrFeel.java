/*
 * Marker for emoticons; isMe checks whether an object ID is "FEEL".
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 表情
 */
public class NrFeel extends NrObject {

	public static final String ID = "FEEL";

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
