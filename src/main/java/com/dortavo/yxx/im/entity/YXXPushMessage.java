package com.dortavo.yxx.im.entity;

import com.dortavo.jsxx.imc.PushMsg;

import java.sql.Timestamp;

import org.json.JSONObject;

/**
 * 推送消息。body为JSON：{"ty":类型,"title","nr":内容,"des":摘要,"url","target":"activity"|"web",
 * "param":{名:值}}，系统消息的类型在参数type中。类型：0系统 1新闻 2公告 3紧急通知 11学业分析 12成绩
 * 13立即成绩 14、15答题卡 16讲评报告 17提升 18复习 21作业 22微课 23试卷
 */
public class YXXPushMessage extends PushMsg {

	private static final long serialVersionUID = 1L;

	private Timestamp pushTime;
	private short status;
	private short opertatus;
	private Timestamp readTime;
	private Timestamp sj;

	public Timestamp getPushTime() {
		return pushTime;
	}

	public void setPushTime(Timestamp pushTime) {
		this.pushTime = pushTime;
	}

	/** 状态，7为已读 */
	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	/** 操作状态：0未处理，1已同意或已收到，2已拒绝 */
	public short getOpertatus() {
		return opertatus;
	}

	public void setOpertatus(short opertatus) {
		this.opertatus = opertatus;
	}

	public void setReadTime(Timestamp readTime) {
		this.readTime = readTime;
	}

	/** 接收时间 */
	public void setSj(Timestamp sj) {
		this.sj = sj;
	}

	/** body的JSON，不是JSON时为空对象 */
	private JSONObject json() {
		try {
			return new JSONObject(getBody());
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static String get(JSONObject o, String key) {
		return o == null || o.isNull(key) ? null : o.optString(key);
	}

	private String get(String key) {
		return get(json(), key);
	}

	public int getTy() {
		return json().optInt("ty", -1);
	}

	public String getTitle() {
		return get("title");
	}

	public String getNr() {
		return get("nr");
	}

	public String getDes() {
		return get("des");
	}

	public String getUrl() {
		return get("url");
	}

	/** 参数值，没有时为null */
	public String getParam(String name) {
		return get(json().optJSONObject("param"), name);
	}

	public boolean isRead() {
		return status == 7;
	}

	public boolean isTargetActivity() {
		return "activity".equals(get("target"));
	}

	public boolean isTargetWeb() {
		return "web".equals(get("target"));
	}

	public boolean isSys() {
		return getTy() == 0;
	}

	public boolean isNews() {
		return getTy() == 1;
	}

	public boolean isGg() {
		return getTy() == 2;
	}

	public boolean isNotice() {
		return getTy() == 3;
	}

	public boolean isCj() {
		return getTy() == 12;
	}

	public boolean isLjcj() {
		return getTy() == 13;
	}

	public boolean isJpbg() {
		return getTy() == 16;
	}

	public boolean isTishen() {
		return getTy() == 17;
	}

	public boolean isFuxi() {
		return getTy() == 18;
	}

	public boolean isZy() {
		return getTy() == 21;
	}

	public boolean isWeike() {
		return getTy() == 22;
	}

	public boolean isShijuan() {
		return getTy() == 23;
	}
}
