/*
 * Encodes one object embedded in message text as {<ID H="href" P="k=v;k=v">desc</ID>}, or as {<ID
 * H="href" P="..."/>} when there is no description. getBody writes this form from id, href, desc
 * and a parameter map, and setBody parses it back through index searches after clearing every
 * field. The parameters also carry typed values such as length, tip text and the recipient list
 * used by limitedJsz. Parameters are kept in a HashMap, so their order in the body is not fixed.
 */
package com.dortavo.jsxx.imc.msg;

import eb.pub.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 消息体特殊内容解析 <br>
 * 格式：{&#60;XX H="?" P="?"&#62;内容&#60;/XX&#62;}<br>
 * 格式：{&#60;XX H="?" P="?"&#47;&#62;} <br>
 * XX: 对象ID <br>
 * H: HREF信息 <br>
 * P: 参数信息，key=value以;分隔 <br>
 * 输出规则: 只有有无描述问题
 */
public class NrObject {
	private static final String KEY_LEN = "l";
	private static final String KEY_TIP = "p_tip";
	private static final String KEY_PARAM = "P";
	private static final String KEY_HREF = "H";

	public static final String START = "{<";
	public static final String END = ">}";

	/**
	 * A recipient list is stored as a comma-separated parameter, and the value "~all" stands for
	 * every recipient.
	 */
	public static final String JSZ = "jsz"; // 接收者
	public static final String JSZ_ALL = "~all"; // 指定了所有接收项

	private String id; // 标记
	private String href; // 引用HREF
	private String desc; // 描述

	public void setTextTip(String tip) {
		addParam(KEY_TIP, tip);
	}

	public String getTextTip() {
		return getParam(KEY_TIP);
	}

	public void setLength(int len) {
		addParam(KEY_LEN, String.valueOf(len));
	}

	public int getInt(String key) {
		String str = getParam(key);
		// A missing or empty value gives 0; a non-numeric value throws NumberFormatException.
		return str == null || "".equals(str) ? 0 : Integer.parseInt(str);
	}

	public int getLength() {
		return getInt(KEY_LEN);
	}

	public String getJsz() {
		return getParam(JSZ);
	}

	public void setJsz(String jsz) {
		addParam(JSZ, jsz);
	}

	public void setAllJs() {
		addParam(JSZ, JSZ_ALL);
	}

	public boolean isAllJs() {
		return JSZ_ALL.equals(getJsz());
	}

	/**
	 * 是否不属于指定的接收者
	 */
	public boolean limitedJsz(String userid) {
		// True only when a concrete list exists and userid matches none of its entries, ignoring
		// case. For example, with "u1,u2", "U2" gives false and "u3" gives true; an empty list or
		// "~all" gives false.
		String jsz = getJsz();
		if (Utils.isEmpty(jsz)) {
			return false;
		} else if (JSZ_ALL.equalsIgnoreCase(jsz)) {
			return false;
		} else {
			StringTokenizer st = new StringTokenizer(jsz, ",");
			while (st.hasMoreTokens()) {
				String j = st.nextToken();
				if (userid.equalsIgnoreCase(j)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * 默认Constructor
	 */
	public NrObject() {

	}

	/**
	 * 特殊对象
	 * 
	 * @param id
	 *            对象ID
	 * @param desc
	 *            描述
	 */
	public NrObject(String id, String href, String desc) {
		this.id = id;
		this.href = href;
		this.desc = desc;
	}

	/**
	 * Clears every field so that a parse which stops early cannot leave values from an earlier
	 * body behind.
	 */
	private void reset() {
		id = null;
		href = null;
		desc = null;
		mParam = null;
	}

	/**
	 * 是否为NrObject
	 */
	public static boolean isNrObject(String str) {
		return str != null && str.startsWith(START) && str.endsWith(END);
	}

	private String getMatchParamString(String param) {
		return param + "=\"";
	}

	public void setBody(String body) {
		reset();
		if (isNrObject(body)) {
			// If the tag is not followed by a space, nothing is parsed and all fields stay null.
			int idx1 = START.length(), idx2 = body.indexOf(" ");
			if (idx2 >= 0) {
				try {
					id = body.substring(idx1, idx2);
					idx1 = body.indexOf(getMatchParamString(KEY_HREF), idx2);
					if (idx1 > 0) {
						// The href ends at the next space or at the first '">' or '/>', whichever
						// comes first. For {<u H="h">d e</u>>}, the space inside the description
						// comes after '">', so that is chosen and the +1 moves the end past the
						// quote. href is then read up to idx2-1, which drops the closing quote.
						idx2 = body.indexOf(" ", idx1);
						if (idx2 < 0) {
							idx2 = body.indexOf("\">");// 有参数直接到">
							if (idx2 < 0) {// 无参数且无描述
								idx2 = body.indexOf("/>");
							} else {// 有描述
								idx2 += 1;
							}
						} else {
							int idx3 = body.indexOf("\">");
							if (idx3 < 0) {// 无参数且无描述
								idx3 = body.indexOf("/>");
							}
							if (idx3 < idx2) {
								idx2 = idx3;
								idx2 += 1;
							}
						}

						if (idx2 < 0) {
							return;
						}
						href = body.substring(idx1 + KEY_HREF.length() + 2, idx2 - 1);
					}
					// Params run to '">' when there is a description. Otherwise they run to '/>',
					// stepping back one character to land on the closing quote.
					idx1 = body.indexOf(getMatchParamString(KEY_PARAM), idx2);
					if (idx1 > 0) {
						idx2 = body.indexOf("\">");// 有参数直接到">
						if (idx2 < 0) {// 无参数且无描述
							idx2 = body.indexOf("/>");
							if (idx2 > 0) {
								idx2--;//减>
							}
						}
						if (idx2 < 0) {
							return;
						}
						String param = body.substring(idx1 + KEY_PARAM.length() + 2, idx2);
						setParam(param);
					}
					if (body.endsWith("/>" + END)) {
						desc = null;
					} else {
						// The description is the text between the first '">' and the last "</".
						idx1 = body.indexOf("\">");
						idx2 = body.lastIndexOf("</");
						if (idx1 > 0 && idx2 > 0) {
							desc = body.substring(idx1 + 2, idx2);
						}
					}

				} catch (Throwable e) {
					e.printStackTrace();
					desc = body;
				}
			}
		}
	}

	/**
	 * 获取内容
	 */
	public String getBody() {
		StringBuilder sb = new StringBuilder();
		sb.append(START).append(id).append(" ").append(KEY_HREF).append("=\"").append(href).append("\"");
		String param = getParam();
		if (param != null) {
			sb.append(" ").append(KEY_PARAM).append("=\"").append(param).append("\"");
		}
		// A null desc selects the self-closing form; an empty desc writes "><" and parses back as
		// "", not null.
		if (desc == null) {
			sb.append("/>" + END);
		} else {
			sb.append(">").append(desc).append("</").append(id).append(">" + END);
		}
		return sb.toString();
	}

	private Map<String, String> mParam;

	public void addParam(String key, String value) {
		if (mParam == null)
			mParam = new HashMap<String, String>();
		mParam.put(key, value);
	}

	public void removeParam(String key) {
		if (mParam != null)
			mParam.remove(key);
	}

	public String getParam() {
		if (mParam == null || mParam.isEmpty()) {
			return null;
		}
		// A value containing ';' would be split apart when setParam reads it back.
		StringBuilder sb = new StringBuilder();
		Iterator<String> iter = mParam.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = mParam.get(key);
			sb.append(key).append("=").append(value);
			if (iter.hasNext())
				sb.append(";");
		}
		return sb.toString();
	}

	public String getParam(String key) {
		if (mParam != null && mParam.containsKey(key))
			return mParam.get(key);
		else
			return null;
	}

	public void setParam(String param) {
		if (mParam != null)
			mParam.clear();
		if (param == null || "".equals(param)) {
			return;
		} else {
			// Each pair splits at its first '=', so "a=1;b=x=y" gives a→"1" and b→"x=y"; pairs
			// with no key or no '=' are dropped.
			String[] pairs = param.split(";");
			if (pairs != null) {
				mParam = new HashMap<String, String>();
			} else {
				return;
			}
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				if (idx > 0)
					mParam.put(pair.substring(0, idx), pair.substring(idx + 1));
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * 获取文字信息
	 */
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Parameters pass through their string form, so des gets its own map, and a source with no
	 * parameters leaves des with none.
	 */
	public void copyTo(NrObject des) {
		des.setId(id);
		des.setHref(href);
		des.setDesc(desc);
		des.setParam(getParam());
	}

	/**
	 * Round-trip demo: serializes and reparses the object as parameters are added and the
	 * description is removed.
	 */
	public static void main(String[] args) {
		NrObject no = new NrObject("url", "http://www.qq.com", "腾讯");

		String body = no.getBody();
		System.out.println(body);

		no.setBody(body);

		body = no.getBody();
		System.out.println(body);

		no.addParam("key1", "value1");

		body = no.getBody();
		System.out.println(body);

		no.setBody(body);
		body = no.getBody();
		System.out.println(body);

		no.addParam("key2", "value2");

		body = no.getBody();
		System.out.println(body);

		no.setBody(body);
		body = no.getBody();
		System.out.println(body);

		no.setDesc(null);

		body = no.getBody();
		System.out.println(body);

		no.setBody(body);
		body = no.getBody();
		System.out.println(body);
	}
}
