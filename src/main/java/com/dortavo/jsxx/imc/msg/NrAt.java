/*
 * Marker for mentions; isMe checks whether an object ID is "AT".
 */
package com.dortavo.jsxx.imc.msg;

/**
 * @某人
 */
public class NrAt extends NrObject {

	public static final String ID = "AT";

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
