/*
 * Voice object built from a local path, with ID "SND", no href yet, and the file name as its
 * description.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 语音，参数s为秒数
 */
public class NrSound extends NrObject {

	public static final String ID = "SND";

	/**
	 * @param path 本地文件，上传后href为服务端对象ID
	 */
	public NrSound(String path) {
		super(ID, null, new java.io.File(path).getName());
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
