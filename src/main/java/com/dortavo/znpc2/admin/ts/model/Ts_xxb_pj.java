package com.dortavo.znpc2.admin.ts.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 学习包评价：评分、评价人、评价时间
 */
public class Ts_xxb_pj implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double pj;
	private String pjr;
	private Timestamp pjsj;
	private String xxbId;

	public Double getPj() {
		return pj;
	}

	public void setPj(Double pj) {
		this.pj = pj;
	}

	public void setPjr(String pjr) {
		this.pjr = pjr;
	}

	public void setPjsj(Timestamp pjsj) {
		this.pjsj = pjsj;
	}

	public void setXxbId(String xxbId) {
		this.xxbId = xxbId;
	}
}
