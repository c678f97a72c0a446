package com.dortavo.znts.tsxl.shared.model;

import java.io.Serializable;

/**
 * 错误类型
 */
public class Ts_Cwlx implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String mc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}
}
