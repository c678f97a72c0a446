package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * com.dortavo.pm.user.service.UserService of the stub server: the logged-in user's school,
 * profile, password and collected documents.
 */
public class PmUser {

	private final Data data;

	PmUser(Data data) {
		this.data = data;
	}

	private JSONObject user() {
		return data.user(StubServer.requireSession().userid);
	}

	public Map<String, Object> getUserXx() {
		JSONObject school = data.seed.optJSONArray("schools").optJSONObject(user().optInt("school"));
		return Pub.answer(Pub.pick(school, "qdurl", "url", "code"));
	}

	public Map<String, Object> getUserInfo() {
		JSONObject user = user();
		return user.has("jynlzsdj") ? Pub.pick(user, "name", "sex", "jynlzsdj") : Pub.pick(user, "name", "sex");
	}

	public String changePassword(String oldPassword, String newPassword) throws JSONException {
		JSONObject user = user();
		if (!user.optString("password").equals(oldPassword)) {
			return "原密码错误";
		}
		user.put("password", newPassword);
		return "0";
	}

	public Map<String, Object> sc(String docId) throws JSONException {
		JSONObject user = user();
		if (!user.has("sc")) {
			user.put("sc", new JSONArray());
		}
		JSONArray sc = user.optJSONArray("sc");
		boolean kept = false;
		for (int i = 0; i < sc.length(); i++) {
			kept |= sc.optString(i).equals(docId);
		}
		if (!kept) {
			sc.put(docId);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("msg", "success");
		return map;
	}
}
