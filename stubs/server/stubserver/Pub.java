package stubserver;

import eb.entity.ConstantEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public data of the stub server: com.dortavo.pm.pub.service.PubService (the schools, the
 * certificate catalogue: groups of certificates, each {key, mc}), the
 * system parameters of eb.cache.android.SysparamCache and the app version of eb.android.UpdateManager.
 */
public class Pub {

	private final Data data;

	Pub(Data data) {
		this.data = data;
	}

	public Map<String, Object> getXxList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONArray schools = data.seed.optJSONArray("schools");
		for (int i = 0; i < schools.length(); i++) {
			list.add(pick(schools.optJSONObject(i), "name", "url", "appid"));
		}
		return answer(list);
	}

	/** The certificate groups. */
	public Map<String, Object> getZsFirst() {
		return answer(constants(data.seed.optJSONArray("certificateCatalogue")));
	}

	/** The certificates of the group with this key; a group given a "code" answers with that code instead. */
	public Map<String, Object> getZsSecond(String key) {
		JSONObject group = data.find("certificateCatalogue", "key", key);
		Map<String, Object> map = answer(constants(group == null ? new JSONArray() : group.optJSONArray("items")));
		if (group != null && group.has("code")) {
			map.put("code", group.optInt("code"));
		}
		return map;
	}

	private static ArrayList<ConstantEntity> constants(JSONArray a) {
		ArrayList<ConstantEntity> list = new ArrayList<ConstantEntity>();
		for (int i = 0; i < a.length(); i++) {
			list.add(new ConstantEntity(a.optJSONObject(i).optString("key"), a.optJSONObject(i).optString("mc")));
		}
		return list;
	}

	public Map<String, String> getSysparams() {
		Map<String, String> values = new HashMap<String, String>();
		JSONObject params = data.seed.optJSONObject("sysparams");
		for (Iterator<String> it = params.keys(); it.hasNext();) {
			String key = it.next();
			values.put(key, params.optString(key));
		}
		return values;
	}

	public Map<String, Object> getVersion(String packageName) {
		JSONObject v = data.seed.optJSONObject("version");
		return v.optString("app").equals(packageName) ? pick(v, "versionCode", "versionName", "url") : null;
	}

	/** The given keys of o, as a serializable map. */
	static HashMap<String, Object> pick(JSONObject o, String... keys) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (String key : keys) {
			map.put(key, o.opt(key));
		}
		return map;
	}

	/** The pm services' answer {code: 0, result}. */
	static Map<String, Object> answer(Object result) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", 0);
		map.put("result", result);
		return map;
	}
}
