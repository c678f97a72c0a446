package com.dortavo.yxx.dy.model;

import java.io.Serializable;

/**
 * 订阅套餐：名称、说明、价格与折扣
 */
public class Dy_tc implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 套餐折扣：折扣率(0-1) */
	public static class Tczk implements Serializable {

		private static final long serialVersionUID = 1L;

		private double zkl;

		public double getZkl() {
			return zkl;
		}
	}

	private String mc;
	private String ms;
	private Double jg;
	private Tczk tczk;

	public void setMc(String mc) {
		this.mc = mc;
	}

	public void setMs(String ms) {
		this.ms = ms;
	}

	public void setJg(Double jg) {
		this.jg = jg;
	}

	public String getMc() {
		return mc;
	}

	public String getMs() {
		return ms;
	}

	public Double getJg() {
		return jg;
	}

	/** 折扣，无折扣时为null */
	public Tczk getTczk() {
		return tczk;
	}
}
