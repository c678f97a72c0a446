/*
 * Splits a message body into text runs and tagged objects, keeps them in order in a list, and
 * collects the readable text separately; getBody writes the list back out.
 */
package com.dortavo.jsxx.imc.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息内容(N)解析：文字与特殊对象 {&#60;ID H="?" P="?"&#62;描述&#60;/ID&#62;} 混排
 */
public class MsgNrParse {

	private final List<NrObject> list = new ArrayList<NrObject>();
	private final StringBuilder text = new StringBuilder();

	/**
	 * 相连的文字合为一段
	 */
	public void add(String str) {
		if (str == null) {
			return;
		}
		text.append(str);
		NrObject last = list.isEmpty() ? null : list.get(list.size() - 1);
		// Merges into the previous entry only when that entry is bare text, so adding "ab" then
		// "c" leaves one NrText "abc".
		if (isPlainText(last)) {
			last.setDesc(last.getDesc() + str);
		} else {
			list.add(new NrText(str));
		}
	}

	private static boolean isPlainText(NrObject obj) {
		// Text with an href or a param stays separate, because getBody writes it out as a tag.
		return obj != null && NrText.isMe(obj.getId()) && obj.getHref() == null && obj.getParam() == null;
	}

	public void add(NrObject obj) {
		list.add(obj);
		// Only text objects add to getText; images, files and other objects add nothing.
		if (obj.getDesc() != null && NrText.isMe(obj.getId())) {
			text.append(obj.getDesc());
		}
	}

	public List<NrObject> list() {
		return list;
	}

	public String getText() {
		return text.toString();
	}

	/**
	 * 纯文字原样输出，对象输出其标记
	 */
	public String getBody() {
		StringBuilder sb = new StringBuilder();
		for (NrObject obj : list) {
			if (isPlainText(obj)) {
				sb.append(obj.getDesc());
			} else {
				sb.append(obj.getBody());
			}
		}
		return sb.toString();
	}

	public void setBody(String body) {
		list.clear();
		text.setLength(0);
		if (body == null) {
			return;
		}
		int from = 0;
		while (from < body.length()) {
			int start = body.indexOf(NrObject.START, from);
			// An object runs from a START to the first END after it; a START with no END leaves
			// the rest of the body as text.
			int end = start < 0 ? -1 : body.indexOf(NrObject.END, start);
			if (end < 0) {
				add(body.substring(from));
				break;
			}
			if (start > from) {
				// For example, "hi", then a tag, then "yo" gives text, object, text.
				add(body.substring(from, start));
			}
			end += NrObject.END.length();
			NrObject obj = new NrObject();
			// The object receives the whole tag, START and END included, and remains a plain
			// NrObject rather than a subclass.
			obj.setBody(body.substring(start, end));
			add(obj);
			from = end;
		}
	}
}
