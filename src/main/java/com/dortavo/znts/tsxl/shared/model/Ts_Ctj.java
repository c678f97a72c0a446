package com.dortavo.znts.tsxl.shared.model;

import java.io.Serializable;

/**
 * 错题：学生、科目、试题，错误级别(1 轻微 2 一般 3 严重 4 0分)、错误类型、掌握状态(0 未掌握 1 已掌握
 * 2 待加强)、备注，来源(练习记录号 lyh，来源类别 lylb)
 */
public class Ts_Ctj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String kmh;
	private String ksh;
	private String sth;
	private String sjtm;
	private short cwjb;
	private short zwzt;
	private String memo;
	private String cwlx;
	private String cwlxmc;
	private String lyh;
	private short lylb;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	public String getKsh() {
		return ksh;
	}

	public void setKsh(String ksh) {
		this.ksh = ksh;
	}

	public String getSth() {
		return sth;
	}

	public void setSth(String sth) {
		this.sth = sth;
	}

	public void setSjtm(String sjtm) {
		this.sjtm = sjtm;
	}

	public short getCwjb() {
		return cwjb;
	}

	public void setCwjb(short cwjb) {
		this.cwjb = cwjb;
	}

	public short getZwzt() {
		return zwzt;
	}

	public void setZwzt(short zwzt) {
		this.zwzt = zwzt;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCwlx() {
		return cwlx;
	}

	public void setCwlx(String cwlx) {
		this.cwlx = cwlx;
	}

	public String getCwlxmc() {
		return cwlxmc;
	}

	public void setCwlxmc(String cwlxmc) {
		this.cwlxmc = cwlxmc;
	}

	public String getLyh() {
		return lyh;
	}

	public void setLyh(String lyh) {
		this.lyh = lyh;
	}

	public void setLylb(short lylb) {
		this.lylb = lylb;
	}
}
