/*
 * Converts a message body to and from its version, action and content parts. The body is a JSON
 * object with its outer braces removed, using keys V, A and N, where N holds the content's own
 * serialized string from MsgNrParse. setBody puts the braces back before parsing; if that parse
 * fails, the whole body becomes plain text content. id is kept on the object but is never written
 * to the body. The search helpers walk the NrObject list taken from the content.
 */
package com.dortavo.jsxx.imc.msg;

import eb.pub.Utils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息头和消息体解析
 */
public class MsgParse {

	public static final int TYPE_SYS = 0;// 系统用
	public static final int TYPE_MSG = 1;// 聊天
	public static final int TYPE_PUSHMSG = 2;// 推送消息

	public static final int VER_INIT = 0;// 初始
	public static final String ACTION_NONE = "N"; // 无

	private static final String KEY_VER = "V";
	private static final String KEY_ACTION = "A";
	private static final String KEY_NR = "N";
	private int ver = 0; // 版本号：默认0
	private String action = null;// 操作
	private String id = null;// 消息id
	private MsgNrParse nr;

	public String getBody() {
		JSONObject jo = new JSONObject();
		String result;
		try {
			// Version 0 is left out, so a default version never appears in the body.
			if (ver > 0) {
				jo.put(KEY_VER, ver);
			}
			if (action != null) {
				jo.put(KEY_ACTION, action);
			}
			if (nr != null) {
				String nrBody = nr.getBody();
				jo.put(KEY_NR, nrBody);
			}

			// 去掉JSON对"/"的转义及外层花括号
			String json = jo.toString().replaceAll("\\\\/", "/");
			result = json.substring(1, json.length() - 1);
		} catch (JSONException ne) {
			ne.printStackTrace();
			result = null;
		}
		return result;
	}

	public void setBody(String body) {
		try {
			// Fields are not cleared first, so keys missing from body keep their earlier values.
			// For example, "\"N\":\"test\"" is parsed as {"N":"test"}, while "hello" fails to
			// parse and is stored as a single text item.
			JSONObject jo = new JSONObject("{" + body + "}");

			if (jo.has(KEY_VER)) {
				ver = jo.getInt(KEY_VER);
			}
			if (jo.has(KEY_ACTION)) {
				action = jo.getString(KEY_ACTION);
			}

			if (jo.has(KEY_NR)) {
				String nrBody = jo.getString(KEY_NR);

				nr = new MsgNrParse();

				nr.setBody(nrBody);
			}
		} catch (JSONException e) {
			// 非JSON内容，整体作为NR文本
			nr = new MsgNrParse();
			nr.add(body);
		}
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void add(String str) {
		if (nr == null) {
			nr = new MsgNrParse();
		}
		nr.add(str);
	}

	public void add(NrObject obj) {
		if (nr == null) {
			nr = new MsgNrParse();
		}
		nr.add(obj);
	}

	/**
	 * 对象列表
	 */
	public List<NrObject> list() {
		// Gives null, not an empty list, when nothing has been added.
		return nr == null ? null : nr.list();
	}

	/**
	 * 获取内容
	 */
	public String getNr() {
		return nr == null ? null : nr.getBody();
	}

	/**
	 * 设置内容
	 */
	public void setNr(String str) {
		nr = new MsgNrParse();
		nr.setBody(str);
	}

	public void setNr(MsgNrParse nr) {
		this.nr = nr;
	}

	public MsgNrParse getNrParse() {
		return nr;
	}

	/**
	 * 获取文字信息
	 */
	public String getText() {
		// Unlike getNr, gives "" rather than null when there is no content.
		return nr == null ? "" : nr.getText();
	}

	/**
	 * 根据ID查找对象
	 */
	public NrObject findObject(String id) {
		// Linear scan that returns the first object whose id matches; a blank id or no objects
		// gives null.
		if (Utils.isEmpty(id)) {
			return null;
		} else {
			List<NrObject> list = list();
			if (Utils.isEmpty(list)) {
				return null;
			} else {
				for (NrObject obj : list) {
					if (id.equals(obj.getId())) {
						return obj;
					}
				}
			}
			return null;
		}
	}

	/**
	 * 是否自己属于限制消息对象
	 */
	public boolean limitedJsz(String userid) {
		// True as soon as any object excludes userid; an empty content list gives false.
		boolean result = false;
		List<NrObject> list = list();
		if (!Utils.isEmpty(list)) {
			for (NrObject n : list) {
				if (n.limitedJsz(userid)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Round-trip demo: builds a file object, serializes it, parses it back, and then parses a
	 * plain N value.
	 */
	public static void main(String[] args) {
		MsgParse msg = new MsgParse();

		NrFile nf = new NrFile("test.file");
		nf.setDesc("文件测试");
		msg.add(nf);

		String body = msg.getBody();
		System.out.println(body);

		msg.setBody(body);

		System.out.println(msg.getBody());

		System.out.println(msg.getText());

		msg.setBody("\"N\":\"test\"");
		
		System.out.println(msg.getText());
	}

}
