package stubserver;

import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_pj;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_sc;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb_xs;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XsXxbService and XsZbService of the stub server: the learning packs (ts_xxb) with the students'
 * purchases (ts_xxb_xs), collections (ts_xxb_sc {ksh, xxbId, scsj}) and ratings (ts_xxb_pj {ksh,
 * xxbId, pj}); check-ins to live classes (zb_checkin {kcId, ksh, time}).
 */
public class Xxb {

	private final Data data;

	Xxb(Data data) {
		this.data = data;
	}

	/** type 5: the packs ksh collected; any other type: all packs; of subject kmh unless it is empty. */
	public Map<String, Object> queryXxbList(String ksh, int type, String nj, String kmh, String mc, String px,
			int page, int pageSize) throws JSONException {
		StubServer.requireSession();
		List<Ts_xxb> all = new ArrayList<Ts_xxb>();
		JSONArray packs = data.seed.getJSONArray("ts_xxb");
		for (int i = 0; i < packs.length(); i++) {
			JSONObject p = packs.getJSONObject(i);
			if ((kmh == null || kmh.isEmpty() || kmh.equals(p.getString("kmh")))
					&& (type != 5 || held(data, "ts_xxb_sc", ksh, p.getString("id")) >= 0)) {
				all.add(pack(p, ksh));
			}
		}
		int from = Math.min((page - 1) * pageSize, all.size());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("totalPage", (all.size() + pageSize - 1) / pageSize);
		map.put("list", new ArrayList<Ts_xxb>(all.subList(from, Math.min(from + pageSize, all.size()))));
		return map;
	}

	private Ts_xxb pack(JSONObject p, String ksh) throws JSONException {
		Ts_xxb x = new Ts_xxb();
		String id = p.getString("id");
		x.setId(id);
		x.setName(p.getString("name"));
		x.setKmh(p.getString("kmh"));
		x.setSjId(p.getString("sjId"));
		x.setWkUrl(p.optString("wkUrl"));
		x.setIconUrl(p.optString("iconUrl"));
		x.setShareUrl(p.optString("shareUrl"));
		x.setSwdtUrl(p.optString("swdtUrl"));
		x.setZsslUrl(p.optString("zsslUrl"));
		x.setJs(p.optString("js"));
		x.setTimeLimitString(p.optString("timeLimit", null));
		x.setEndTime(p.has("endTime") ? Timestamp.valueOf(p.getString("endTime")) : null);
		x.setPrice(p.getDouble("price"));
		x.setXxrs(count("ts_xxb_xs", id));
		x.setAvgPj(average(id));
		List<Ts_xxb> children = new ArrayList<Ts_xxb>();
		JSONArray c = p.optJSONArray("children");
		for (int i = 0; c != null && i < c.length(); i++) {
			Ts_xxb child = new Ts_xxb();
			child.setId(c.getJSONObject(i).getString("id"));
			child.setName(c.getJSONObject(i).getString("name"));
			children.add(child);
		}
		x.setChildren(children);
		if (held(data, "ts_xxb_sc", ksh, id) >= 0) {
			Ts_xxb_sc sc = new Ts_xxb_sc();
			sc.setScr(ksh);
			sc.setXxbId(id);
			x.setXxbSc(sc);
		}
		int pj = held(data, "ts_xxb_pj", ksh, id);
		if (pj >= 0) {
			Ts_xxb_pj rating = new Ts_xxb_pj();
			rating.setPj(data.seed.getJSONArray("ts_xxb_pj").getJSONObject(pj).getDouble("pj"));
			rating.setPjr(ksh);
			rating.setXxbId(id);
			x.setXxbPj(rating);
		}
		if (held(data, "ts_xxb_xs", ksh, id) >= 0) {
			Ts_xxb_xs xs = new Ts_xxb_xs();
			xs.setLxjcjh(Lx.lxjcjh(x.getSjId(), ksh));
			x.setXxbXs(xs);
		}
		return x;
	}

	public int scXxb(String ksh, String xxbId) throws JSONException {
		StubServer.requireSession();
		if (data.find("ts_xxb", "id", xxbId) == null) {
			return 0;
		}
		if (held(data, "ts_xxb_sc", ksh, xxbId) < 0) {
			data.array("ts_xxb_sc").put(new JSONObject().put("ksh", ksh).put("xxbId", xxbId)
					.put("scsj", System.currentTimeMillis()));
		}
		return 1;
	}

	public int qxscXxb(String ksh, String xxbId) throws JSONException {
		StubServer.requireSession();
		int i = held(data, "ts_xxb_sc", ksh, xxbId);
		if (i < 0) {
			return 0;
		}
		data.seed.getJSONArray("ts_xxb_sc").remove(i);
		return 1;
	}

	/** Keeps ksh's rating of the pack and answers the pack's new average, -1 for no such pack. */
	public Double pjXxb(String ksh, String xxbId, float pj, String pjnr) throws JSONException {
		StubServer.requireSession();
		if (data.find("ts_xxb", "id", xxbId) == null) {
			return -1d;
		}
		int i = held(data, "ts_xxb_pj", ksh, xxbId);
		JSONObject o = i >= 0 ? data.seed.getJSONArray("ts_xxb_pj").getJSONObject(i)
				: new JSONObject().put("ksh", ksh).put("xxbId", xxbId);
		o.put("pj", (double) pj);
		if (i < 0) {
			data.array("ts_xxb_pj").put(o);
		}
		return average(xxbId);
	}

	public void checkIn(String kcId, String ksh) throws JSONException {
		StubServer.requireSession();
		data.array("zb_checkin").put(new JSONObject().put("kcId", kcId).put("ksh", ksh)
				.put("time", System.currentTimeMillis()));
	}

	private double average(String xxbId) throws JSONException {
		JSONArray a = data.array("ts_xxb_pj");
		double sum = 0;
		int n = 0;
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("xxbId").equals(xxbId)) {
				sum += a.getJSONObject(i).getDouble("pj");
				n++;
			}
		}
		return n == 0 ? 0d : sum / n;
	}

	private int count(String array, String xxbId) throws JSONException {
		JSONArray a = data.array(array);
		int n = 0;
		for (int i = 0; i < a.length(); i++) {
			n += a.getJSONObject(i).getString("xxbId").equals(xxbId) ? 1 : 0;
		}
		return n;
	}

	/** The index of ksh's entry for the pack in the seed's array, or -1. */
	public static int held(Data data, String array, String ksh, String xxbId) throws JSONException {
		JSONArray a = data.array(array);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (o.getString("ksh").equals(ksh) && o.getString("xxbId").equals(xxbId)) {
				return i;
			}
		}
		return -1;
	}
}
