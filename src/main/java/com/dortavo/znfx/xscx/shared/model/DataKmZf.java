package com.dortavo.znfx.xscx.shared.model;

import java.io.Serializable;

/**
 * 科目总分：一个考生在一次考试中一个科目的成绩
 */
public class DataKmZf implements Serializable {

	private static final long serialVersionUID = 1L;

	private int testh;
	private String ksh;
	private String kmh;
	private double zf;

	public void setTesth(int testh) {
		this.testh = testh;
	}

	public void setKsh(String ksh) {
		this.ksh = ksh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	/** 总分 */
	public double getZf() {
		return zf;
	}

	public void setZf(double zf) {
		this.zf = zf;
	}
}
