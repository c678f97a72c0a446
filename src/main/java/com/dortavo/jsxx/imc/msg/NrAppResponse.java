/*
 * Marker for app command replies; isMe checks whether an object ID is "APR".
 */
package com.dortavo.jsxx.imc.msg;

/**
 * APP-命令回复
 */
public class NrAppResponse extends NrObject {

	public static final String ID = "APR";

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
