/*
 * Carries one answer of an assessment as a serializable bean. XztFragment fills it with tx 0 and
 * the chosen letters in dxtDa.
 */
package com.dortavo.yxx.android.ts;

import java.io.Serializable;

/**
 * 评测中一道题的作答：tx 0 客观题(dxtDa 所选答案)，1 主观题(文字、语音或图片之一)；是否子母题，
 * 是否已批改，主观题批改结果 zgtPgjg(1 错，2 对，null 未批改)
 */
public class TsXxbCpDaBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int tx;
	private boolean sfzmt;
	private boolean sfPg;
	/**
	 * Holds the letters in option order, so A and C chosen give AC; it is empty when nothing is
	 * chosen.
	 */
	private String dxtDa;
	private String zdtDaStr;
	private String zdtDaVoicePath;
	private String zgtDaPicPath;
	/**
	 * Boxed so that null can mean ungraded. The setter takes an int, so once set the value cannot
	 * return to null through it.
	 */
	private Integer zgtPgjg;

	public int getTx() {
		return tx;
	}

	public void setTx(int tx) {
		this.tx = tx;
	}

	public void setSfzmt(boolean sfzmt) {
		this.sfzmt = sfzmt;
	}

	public void setSfPg(boolean sfPg) {
		this.sfPg = sfPg;
	}

	public String getDxtDa() {
		return dxtDa;
	}

	public void setDxtDa(String dxtDa) {
		this.dxtDa = dxtDa;
	}

	public String getZdtDaStr() {
		return zdtDaStr;
	}

	public void setZdtDaStr(String zdtDaStr) {
		this.zdtDaStr = zdtDaStr;
	}

	public String getZdtDaVoicePath() {
		return zdtDaVoicePath;
	}

	public void setZdtDaVoicePath(String zdtDaVoicePath) {
		this.zdtDaVoicePath = zdtDaVoicePath;
	}

	public String getZgtDaPicPath() {
		return zgtDaPicPath;
	}

	public void setZgtDaPicPath(String zgtDaPicPath) {
		this.zgtDaPicPath = zgtDaPicPath;
	}

	public Integer getZgtPgjg() {
		return zgtPgjg;
	}

	public void setZgtPgjg(int zgtPgjg) {
		this.zgtPgjg = zgtPgjg;
	}
}
