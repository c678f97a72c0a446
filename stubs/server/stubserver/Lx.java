package stubserver;

import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The practice records of the stub server. XxbLxService, ZzxxService and LxServiceDispatcher (which
 * takes the task's module and pk as well) are forms of one store: papers (ts_sj {id, kmh, sts}) of
 * questions (ts_st {sth, tx, kgtda, fs, df (the score of a right objective answer), sfzmt, mtsth,
 * dtcs, zql, zjzccs, html, jx}) and each student's record of a paper (ts_lxjcj {lxjcjh, lxjcjId,
 * ksh, start, end, mx: {sth: {da, df, pgfs, wjlx, wjlj, wjUrl, wj (Base64)}}}). Also the error
 * records of XsCtjService (ts_ctj, types ts_cwlx) and the questions' HTML of Ts_ZxlxService.
 */
public class Lx {

	private final Data data;

	Lx(Data data) {
		this.data = data;
	}

	/** The record number of ksh's record of paper lxjcjId (as a bought pack's Ts_xxb_xs holds it). */
	static String lxjcjh(String lxjcjId, String ksh) {
		return lxjcjId + "_" + ksh;
	}

	public Map<String, Object> getXxbLxj(String studentId, String xxbId, String lxjcjh) throws JSONException {
		StubServer.requireSession();
		JSONObject pack = data.find("ts_xxb", "id", xxbId);
		if (pack == null || Xxb.held(data, "ts_xxb_xs", studentId, xxbId) < 0) {
			throw new IllegalStateException("请先购买");
		}
		return lxj(record(pack.getString("sjId"), lxjcjh, studentId));
	}

	public Map<String, Object> getLxjByLxj(String lxjcjId, String lxjcjh) throws JSONException {
		return lxj(record(lxjcjId, lxjcjh, StubServer.requireSession().userid));
	}

	public Map<String, Object> getLxj(String lxjcjId, String lxjcjh, short module, String pk) throws JSONException {
		return getLxjByLxj(lxjcjId, lxjcjh);
	}

	/** The record lxjcjh, else ksh's record of the paper, made when missing. */
	private JSONObject record(String lxjcjId, String lxjcjh, String ksh) throws JSONException {
		String h = lxjcjh != null ? lxjcjh : lxjcjh(lxjcjId, ksh);
		JSONObject r = data.find("ts_lxjcj", "lxjcjh", h);
		if (r == null) {
			if (data.find("ts_sj", "id", lxjcjId) == null) {
				throw new IllegalStateException("没有练习：" + lxjcjId);
			}
			r = new JSONObject().put("lxjcjh", h).put("lxjcjId", lxjcjId).put("ksh", ksh).put("mx", new JSONObject());
			data.array("ts_lxjcj").put(r);
		}
		return r;
	}

	private JSONObject record(String lxjcjh) {
		JSONObject r = data.find("ts_lxjcj", "lxjcjh", lxjcjh);
		if (r == null) {
			throw new IllegalStateException("没有练习记录：" + lxjcjh);
		}
		return r;
	}

	private Map<String, Object> lxj(JSONObject r) throws JSONException {
		List<Map<String, Object>> stList = new ArrayList<Map<String, Object>>();
		JSONArray sts = data.find("ts_sj", "id", r.getString("lxjcjId")).getJSONArray("sts");
		for (int i = 0; i < sts.length(); i++) {
			JSONObject st = st(sts.getString(i));
			JSONObject mx = r.getJSONObject("mx").optJSONObject(st.getString("sth"));
			HashMap<String, Object> item = Pub.pick(st, "sth", "kgtda", "mtsth", "dtcs", "zjzccs");
			item.put("tx", (short) st.getInt("tx"));
			item.put("sfzmt", (short) st.optInt("sfzmt"));
			item.put("fs", st.getDouble("fs"));
			item.put("zql", st.getDouble("zql"));
			boolean kgt = Tk_St.isKgt(st.getString("tx"));
			item.put("df", mx == null || kgt ? st.getDouble("df") : mx.getDouble("df"));
			item.put("pgfs", (short) (mx == null ? 0 : mx.getInt("pgfs")));
			item.put("zdda", mx == null ? null : mx.opt("da"));
			item.put("wjlj", mx == null ? null : mx.opt("wjlj"));
			item.put("wjUrl", mx == null ? null : mx.opt("wjUrl"));
			stList.add(item);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lxjcjh", r.getString("lxjcjh"));
		long span = r.optLong("end") - r.optLong("start");
		map.put("timeSpan", (span >= 3600000 ? span / 3600000 + ":" : "")
				+ String.format("%02d:%02d", span / 60000 % 60, span / 1000 % 60));
		map.put("stList", stList);
		return map;
	}

	private JSONObject st(String sth) {
		JSONObject st = data.find("ts_st", "sth", sth);
		if (st == null) {
			throw new IllegalStateException("没有试题：" + sth);
		}
		return st;
	}

	/** type 1: self-graded with score; 2: asks the teacher to grade. 0 when there is no such answer. */
	public int pgLxjMx(String lxjcjh, String sth, double score, short type) throws JSONException {
		StubServer.requireSession();
		JSONObject mx = record(lxjcjh).getJSONObject("mx").optJSONObject(sth);
		if (mx == null) {
			return 0;
		}
		mx.put("pgfs", type == 1 ? 1 : 2);
		if (type == 1) {
			mx.put("df", score);
		}
		return 1;
	}

	public int pgLxjMx(String lxjcjh, String sth, double score, short type, short module, String pk)
			throws JSONException {
		return pgLxjMx(lxjcjh, sth, score, type);
	}

	public void clearLxjMx(String lxjcjh) throws JSONException {
		StubServer.requireSession();
		record(lxjcjh).put("mx", new JSONObject());
	}

	public void clearLxjMx(String lxjcjh, short module, String pk) throws JSONException {
		clearLxjMx(lxjcjh);
	}

	public void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs) throws JSONException {
		saveLxjMx(lxjcjh, sth, da, df, pgfs, (short) 0, null, null);
	}

	/** wjlx 1: a picture, 2: a voice recording; the file is kept under its name. */
	public void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short wjlx, String path,
			byte[] file) throws JSONException {
		StubServer.requireSession();
		st(sth);
		JSONObject mx = new JSONObject().put("da", da).put("df", df).put("pgfs", pgfs);
		if (file != null) {
			String name = new File(path).getName();
			mx.put("wjlx", wjlx).put("wjlj", name).put("wjUrl", "/ts/wj/" + lxjcjh + "/" + name)
					.put("wj", Base64.getEncoder().encodeToString(file));
		}
		record(lxjcjh).getJSONObject("mx").put(sth, mx);
	}

	public void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short module, String pk)
			throws JSONException {
		saveLxjMx(lxjcjh, sth, da, df, pgfs);
	}

	public void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short wjlx, String path,
			byte[] file, short module, String pk) throws JSONException {
		saveLxjMx(lxjcjh, sth, da, df, pgfs, wjlx, path, file);
	}

	public void submitLxjCj(String lxjcjh, Timestamp start, Timestamp end) throws JSONException {
		StubServer.requireSession();
		record(lxjcjh).put("start", start.getTime()).put("end", end.getTime());
	}

	public void submitLxjCj(String lxjcjh, Timestamp start, Timestamp end, short module, String pk)
			throws JSONException {
		submitLxjCj(lxjcjh, start, end);
	}

	/** The error types of the subject and those of every subject. */
	public List<Ts_Cwlx> queryCwlx(String kmh, String ksh) throws JSONException {
		StubServer.requireSession();
		List<Ts_Cwlx> list = new ArrayList<Ts_Cwlx>();
		JSONArray a = data.array("ts_cwlx");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (!o.has("kmh") || o.getString("kmh").equals(kmh)) {
				Ts_Cwlx c = new Ts_Cwlx();
				c.setId(o.getString("id"));
				c.setMc(o.getString("mc"));
				list.add(c);
			}
		}
		return list;
	}

	public Ts_Ctj getLxCj(String ksh, String lxjcjh, String sth) throws JSONException {
		StubServer.requireSession();
		JSONObject o = ctj(ksh, lxjcjh, sth);
		if (o == null) {
			return null;
		}
		Ts_Ctj c = new Ts_Ctj();
		c.setId(o.getString("id"));
		c.setKsh(ksh);
		c.setLyh(lxjcjh);
		c.setSth(sth);
		c.setSjtm(sth);
		c.setKmh(o.optString("kmh", null));
		c.setCwjb((short) o.getInt("cwjb"));
		c.setZwzt((short) o.getInt("zwzt"));
		c.setMemo(o.optString("memo", null));
		c.setCwlx(o.optString("cwlx", null));
		c.setCwlxmc(o.optString("cwlxmc", null));
		return c;
	}

	private JSONObject ctj(String ksh, String lxjcjh, String sth) throws JSONException {
		JSONArray a = data.array("ts_ctj");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (o.getString("ksh").equals(ksh) && o.optString("lyh").equals(lxjcjh)
					&& o.optString("sth").equals(sth)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Keeps the error record (one per student, record and question; the student is the record's when
	 * not given) and answers its id.
	 */
	public String saveLxCt(Ts_Ctj c) throws JSONException {
		StubServer.requireSession();
		String ksh = c.getKsh() != null ? c.getKsh() : record(c.getLyh()).getString("ksh");
		JSONObject o = c.getId() != null ? data.find("ts_ctj", "id", c.getId()) : ctj(ksh, c.getLyh(), c.getSth());
		if (o == null) {
			o = new JSONObject().put("id", "ct" + (data.array("ts_ctj").length() + 1));
			data.array("ts_ctj").put(o);
		}
		o.put("ksh", ksh).put("lyh", c.getLyh()).put("sth", c.getSth()).put("kmh", c.getKmh()).put("cwjb", c.getCwjb())
				.put("zwzt", c.getZwzt()).put("memo", c.getMemo()).put("cwlx", c.getCwlx()).put("cwlxmc", c.getCwlxmc());
		return o.getString("id");
	}

	public void batchSaveLxCt(List<Ts_Ctj> list) throws JSONException {
		for (Ts_Ctj c : list) {
			saveLxCt(c);
		}
	}

	public String getStHtml(String sth) throws JSONException {
		StubServer.requireSession();
		return st(sth).getString("html");
	}

	public String[] getStAndJxHtml(String sth) throws JSONException {
		StubServer.requireSession();
		return new String[] { st(sth).getString("html"), st(sth).getString("jx") };
	}
}
