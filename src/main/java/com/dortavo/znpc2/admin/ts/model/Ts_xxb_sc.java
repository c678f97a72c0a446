package com.dortavo.znpc2.admin.ts.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 学习包收藏：收藏人、收藏时间
 */
public class Ts_xxb_sc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String scr;
	private Timestamp scsj;
	private String xxbId;

	public void setScr(String scr) {
		this.scr = scr;
	}

	public void setScsj(Timestamp scsj) {
		this.scsj = scsj;
	}

	public void setXxbId(String xxbId) {
		this.xxbId = xxbId;
	}
}
