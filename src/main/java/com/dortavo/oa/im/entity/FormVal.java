/*
 * Parses a JSON object string into a flat map of its top-level keys and values. Input that is not
 * a JSON object leaves the map empty instead of failing.
 */
package com.dortavo.oa.im.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OA表单值：JSON对象，如{"bt":"标题","nr":"内容"}
 */
public class FormVal {

	private final Map<String, String> map = new HashMap<String, String>();

	public FormVal(String formval) {
		try {
			JSONObject o = new JSONObject(formval);
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				// optString turns numbers, booleans and nested objects into text, so every stored
				// value is a String.
				map.put(k, o.optString(k));
			}
		} catch (JSONException e) {
			// 不是JSON时没有值
		}
	}

	public Map<String, String> getMap() {
		return map;
	}
}
