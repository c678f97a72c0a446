/*
 * Serializable image entry with an ID, mc and the raw bytes; the byte array is stored and returned
 * as the same reference, without a copy.
 */
package com.dortavo.jsxx.imc.bean;

import java.io.Serializable;

/**
 * 头像或上传的图片、视频
 */
public class IM_Icon implements Serializable {

	private static final long serialVersionUID = 1L;

	private String iconid;
	private String mc;
	private byte[] img;

	public String getIconid() {
		return iconid;
	}

	public void setIconid(String iconid) {
		this.iconid = iconid;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public byte[] getImg() {
		return img;
	}

	public void setImg(byte[] img) {
		this.img = img;
	}
}
