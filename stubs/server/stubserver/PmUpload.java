package stubserver;

import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.pm.xs.model.Xszs;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * com.dortavo.pm.user.service.UserAdUploadFile of the stub server: the logged-in user's
 * certificates, each {id, userid, zsmccode (a key of the catalogue), hdsj, cj, remark, fj (the
 * picture's file name), img (Base64)} in the seed's "certificates", and one video a user,
 * {iconid, userid, mc, video (Base64)} in "videos".
 */
public class PmUpload {

	private final Data data;

	PmUpload(Data data) {
		this.data = data;
	}

	private static String me() {
		return StubServer.requireSession().userid;
	}

	/** The user's record of this id in the array, or null. */
	private JSONObject mine(String array, String key, String id) throws JSONException {
		JSONObject o = data.find(array, key, id);
		return o != null && o.optString("userid").equals(me()) ? o : null;
	}

	private JSONObject myVideo() throws JSONException {
		return data.find("videos", "userid", me());
	}

	private static void remove(JSONArray a, JSONObject o) {
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == o) {
				a.remove(i);
			}
		}
	}

	private static IM_Icon icon(String id, String mc, String base64) {
		IM_Icon icon = new IM_Icon();
		icon.setIconid(id);
		icon.setMc(mc);
		icon.setImg(base64 == null ? null : Base64.getDecoder().decode(base64));
		return icon;
	}

	private static Map<String, Object> code(String code, Object result) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		map.put("result", result);
		return map;
	}

	/**
	 * params {oper: "1" adds a certificate, "2" updates the one named by iconid; zsmc (the
	 * catalogue key), hdsj, cj, remark}; img (may be null: no new picture) named mc. Null when the
	 * certificate or its name is unknown.
	 */
	public IM_Icon uploadMyIcon(String mc, byte[] img, Map<String, String> params) throws JSONException {
		if (name(params.get("zsmc")) == null) {
			return null;
		}
		JSONObject zs;
		if ("1".equals(params.get("oper"))) {
			zs = new JSONObject().put("id", UUID.randomUUID().toString()).put("userid", me());
			data.array("certificates").put(zs);
		} else if ("2".equals(params.get("oper")) && mine("certificates", "id", params.get("iconid")) != null) {
			zs = mine("certificates", "id", params.get("iconid"));
		} else {
			return null;
		}
		zs.put("zsmccode", params.get("zsmc")).put("hdsj", params.get("hdsj")).put("cj", params.get("cj"))
				.put("remark", params.get("remark"));
		if (img != null) {
			zs.put("fj", mc).put("img", Base64.getEncoder().encodeToString(img));
		}
		return icon(zs.getString("id"), zs.optString("fj"), zs.optString("img", null));
	}

	/** The name of the catalogue's certificate with this key, or null. */
	private String name(String key) {
		JSONArray groups = data.seed.optJSONArray("certificateCatalogue");
		for (int i = 0; key != null && i < groups.length(); i++) {
			JSONObject item = Data.find(groups.optJSONObject(i).optJSONArray("items"), "key", key);
			if (item != null) {
				return item.optString("mc");
			}
		}
		return null;
	}

	/** The picture of the user's certificate iconid, or null. */
	public IM_Icon getMyIcon(String iconid) throws JSONException {
		JSONObject zs = mine("certificates", "id", iconid);
		return zs == null ? null : icon(iconid, zs.optString("fj"), zs.optString("img", null));
	}

	public Map<String, Object> getZsById(String id) throws JSONException {
		JSONObject zs = mine("certificates", "id", id);
		if (zs == null) {
			return code("1", null);
		}
		Xszs x = new Xszs();
		x.setId(id);
		x.setXs_id(me());
		x.setZsmccode(zs.optString("zsmccode"));
		x.setZsmc(name(x.getZsmccode()));
		x.setHdsj(zs.optString("hdsj"));
		x.setCj(zs.optString("cj"));
		x.setRemark(zs.optString("remark"));
		x.setFj(zs.optString("fj"));
		return code("0", x);
	}

	public Map<String, Object> deleteZs(String id) throws JSONException {
		JSONObject zs = mine("certificates", "id", id);
		if (zs == null) {
			return code("1", null);
		}
		remove(data.array("certificates"), zs);
		return code("0", null);
	}

	/** {code: "0", result: the user's video without its bytes, or null}. */
	public Map<String, Object> hasVideo() throws JSONException {
		JSONObject v = myVideo();
		return code("0", v == null ? null : icon(v.getString("iconid"), v.getString("mc"), null));
	}

	public IM_Icon getMyVideo() throws JSONException {
		JSONObject v = myVideo();
		return v == null ? null : icon(v.getString("iconid"), v.getString("mc"), v.getString("video"));
	}

	/**
	 * params {oper: "1" adds the user's video (in place of one kept before), "2" replaces the one
	 * named by iconid}. Null without bytes or when iconid is not the user's video.
	 */
	public IM_Icon uploadMyVideo(String mc, byte[] video, Map<String, String> params) throws JSONException {
		JSONObject v = myVideo();
		boolean update = "2".equals(params.get("oper"));
		if (video == null || video.length == 0 || update && (v == null || !v.getString("iconid").equals(params.get("iconid")))
				|| !update && !"1".equals(params.get("oper"))) {
			return null;
		}
		if (v == null) {
			v = new JSONObject().put("userid", me());
			data.array("videos").put(v);
		}
		v.put("iconid", update ? params.get("iconid") : UUID.randomUUID().toString()).put("mc", mc)
				.put("video", Base64.getEncoder().encodeToString(video));
		return icon(v.getString("iconid"), mc, null);
	}

	public Map<String, Object> deleteMyVideo() throws JSONException {
		JSONObject v = myVideo();
		if (v == null) {
			return code("1", null);
		}
		remove(data.array("videos"), v);
		return code("0", null);
	}
}
