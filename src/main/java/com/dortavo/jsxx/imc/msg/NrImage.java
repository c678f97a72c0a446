/*
 * Image object that upload() picks for image extensions; it has ID "IMG", no href yet, and the
 * file name as its description.
 */
package com.dortavo.jsxx.imc.msg;

/**
 * 图片
 */
public class NrImage extends NrObject {

	public static final String ID = "IMG";

	/**
	 * @param path 本地文件，上传后href为服务端对象ID
	 */
	public NrImage(String path) {
		super(ID, null, new java.io.File(path).getName());
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}
}
