package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub server's data: the seed file, changed in memory by the calls that save.
 */
public class Data {

	public final JSONObject seed;

	/**
	 * Messages the relay took, oldest first, each {packet_id, sender_id, receiver_id (a user, or
	 * the qun id for a qun message), qun (boolean), content, send_time (long)}; delivery state is
	 * kept by the relay.
	 */
	public final List<JSONObject> messages = new ArrayList<JSONObject>();

	Data(JSONObject seed) {
		this.seed = seed;
	}

	/** The user with this id, or null. */
	public JSONObject user(String id) {
		return find("users", "id", id);
	}

	/** The qun (or discussion) with this qid, or null. */
	public JSONObject qun(String qid) {
		return find("quns", "qid", qid);
	}

	/** The seed's array of this name, made empty when missing. */
	public JSONArray array(String name) throws JSONException {
		if (!seed.has(name)) {
			seed.put(name, new JSONArray());
		}
		return seed.getJSONArray(name);
	}

	/** The first object of the seed's array whose key has this value, or null. */
	public JSONObject find(String array, String key, String value) {
		return find(seed.optJSONArray(array), key, value);
	}

	/** The first object of a whose key has this value, or null. */
	public static JSONObject find(JSONArray a, String key, String value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i).optString(key).equals(value)) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}
}
