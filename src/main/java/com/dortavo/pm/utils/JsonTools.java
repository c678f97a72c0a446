/*
 * Turns a JSON object, or the object stored under key, into a map of its top-level entries.
 */
package com.dortavo.pm.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * json工具
 */
public class JsonTools {

	/** json对象（key为空时是整个json，否则是其中key下的对象）的各项 */
	public static Map<String, Object> getMap(String key, String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		if (key != null && key.length() > 0) {
			// A missing key, or a key whose value is not an object, throws JSONException.
			jo = jo.getJSONObject(key);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> it = jo.keys();
		while (it.hasNext()) {
			String k = it.next();
			// Values keep their org.json types, so nested objects stay JSONObject and arrays stay
			// JSONArray.
			map.put(k, jo.get(k));
		}
		return map;
	}
}
