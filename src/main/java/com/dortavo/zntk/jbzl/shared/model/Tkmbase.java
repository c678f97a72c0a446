package com.dortavo.zntk.jbzl.shared.model;

import java.io.Serializable;

/**
 * 科目：科目号与名称
 */
public class Tkmbase implements Serializable {

	private static final long serialVersionUID = 1L;

	private String kmh;
	private String mc;

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	/**
	 * 科目名称
	 */
	@Override
	public String toString() {
		return mc;
	}
}
