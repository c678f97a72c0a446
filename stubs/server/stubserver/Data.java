package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stub server's data: the seed file, changed in memory by the calls that save.
 */
public class Data {

	public final JSONObject seed;

	Data(JSONObject seed) {
		this.seed = seed;
	}

	/** The user with this id, or null. */
	public JSONObject user(String id) {
		JSONArray users = seed.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			if (users.optJSONObject(i).optString("id").equals(id)) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}
}
