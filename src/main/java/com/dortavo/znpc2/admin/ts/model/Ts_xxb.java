package com.dortavo.znpc2.admin.ts.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 学习包：名称、科目、试卷、微课/分享/思维导图/知识梳理地址、简介、限时、学习人数、价格、平均评分、
 * 子学习包，以及当前学生的收藏、评价与购买记录(未购买时为null)
 */
public class Ts_xxb implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String kmh;
	private String sjId;
	private String wkUrl;
	private String iconUrl;
	private String shareUrl;
	private String swdtUrl;
	private String zsslUrl;
	private String js;
	private String timeLimitString;
	private Timestamp endTime;
	private Integer xxrs;
	private Double price;
	private Double avgPj;
	private List<Ts_xxb> children;
	private Ts_xxb_sc xxbSc;
	private Ts_xxb_pj xxbPj;
	private Ts_xxb_xs xxbXs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKmh() {
		return kmh;
	}

	public void setKmh(String kmh) {
		this.kmh = kmh;
	}

	/** 试卷(练习集)id */
	public String getSjId() {
		return sjId;
	}

	public void setSjId(String sjId) {
		this.sjId = sjId;
	}

	public String getWkUrl() {
		return wkUrl;
	}

	public void setWkUrl(String wkUrl) {
		this.wkUrl = wkUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getSwdtUrl() {
		return swdtUrl;
	}

	public void setSwdtUrl(String swdtUrl) {
		this.swdtUrl = swdtUrl;
	}

	public String getZsslUrl() {
		return zsslUrl;
	}

	public void setZsslUrl(String zsslUrl) {
		this.zsslUrl = zsslUrl;
	}

	/** 简介(HTML) */
	public String getJs() {
		return js;
	}

	public void setJs(String js) {
		this.js = js;
	}

	/** 评测限时"h:m:s"，"0"或null为不限时 */
	public String getTimeLimitString() {
		return timeLimitString;
	}

	public void setTimeLimitString(String timeLimitString) {
		this.timeLimitString = timeLimitString;
	}

	/** 评测截止时间，可为null */
	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	/** 学习人数 */
	public Integer getXxrs() {
		return xxrs;
	}

	public void setXxrs(Integer xxrs) {
		this.xxrs = xxrs;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	/** 平均评分(0-5) */
	public Double getAvgPj() {
		return avgPj;
	}

	public void setAvgPj(Double avgPj) {
		this.avgPj = avgPj;
	}

	public List<Ts_xxb> getChildren() {
		return children;
	}

	public void setChildren(List<Ts_xxb> children) {
		this.children = children;
	}

	public Ts_xxb_sc getXxbSc() {
		return xxbSc;
	}

	public void setXxbSc(Ts_xxb_sc xxbSc) {
		this.xxbSc = xxbSc;
	}

	public Ts_xxb_pj getXxbPj() {
		return xxbPj;
	}

	public void setXxbPj(Ts_xxb_pj xxbPj) {
		this.xxbPj = xxbPj;
	}

	public Ts_xxb_xs getXxbXs() {
		return xxbXs;
	}

	public void setXxbXs(Ts_xxb_xs xxbXs) {
		this.xxbXs = xxbXs;
	}
}
