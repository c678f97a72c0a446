/*
 * System message for file receipts; setText stores its text as the description.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 文件回执：系统消息，接收者(jsz)为文件的发送者
 */
public class NrSysFile extends NrSys {

	public NrSysFile() {
		setId(ID);
	}

	public void setText(String text) {
		setDesc(text);
	}
}
