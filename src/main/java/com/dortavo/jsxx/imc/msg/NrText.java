/*
 * Text object; MsgNrParse merges bare ones together and collects their descriptions as readable
 * text.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 文字
 */
public class NrText extends NrObject {

	public static final String ID = "TXT";

	public NrText(String desc) {
		super(ID, null, desc);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
