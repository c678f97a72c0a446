/*
 * A serializable record that MessageObjectFile stores for one file message, keyed by its object
 * id, with the local path and upload and download progress codes.
 */
package com.dortavo.jsxx.imc.service;

import java.io.Serializable;

/**
 * 文件消息的本地记录：对象ID、本地文件、上传与下载状态(0 未开始，1 进行中，2 完成)
 */
public class MessageObject implements Serializable {

	/**
	 * Kept fixed so that records already written to disk still deserialize after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String objid;
	private String localPath;
	private int uploadZt;
	private int downloadZt;

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getUploadZt() {
		return uploadZt;
	}

	public void setUploadZt(int uploadZt) {
		this.uploadZt = uploadZt;
	}

	public int getDownloadZt() {
		return downloadZt;
	}

	public void setDownloadZt(int downloadZt) {
		this.downloadZt = downloadZt;
	}
}
