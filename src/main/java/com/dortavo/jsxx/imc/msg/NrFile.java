/*
 * File object built from a local path, with ID "FILE", no href yet, and the file name as its
 * description.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 文件
 */
public class NrFile extends NrObject {

	public static final String ID = "FILE";

	/**
	 * @param path 本地文件，上传后href为服务端对象ID
	 */
	public NrFile(String path) {
		super(ID, null, new java.io.File(path).getName());
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
