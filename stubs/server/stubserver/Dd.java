package stubserver;

import com.dortavo.yxx.dy.model.Dy_tc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DdService of the stub server: orders (dy_dd {id, ksh, type, sjid, je, paid}). No payment notice
 * reaches this server, so an order stays unpaid.
 */
public class Dd {

	private final Data data;

	Dd(Data data) {
		this.data = data;
	}

	public Map<String, Object> createDd(String ksh, int type, String sjid, String money) throws JSONException {
		StubServer.requireSession();
		JSONArray a = data.array("dy_dd");
		String id = "dd" + (a.length() + 1);
		a.put(new JSONObject().put("id", id).put("ksh", ksh).put("type", type).put("sjid", sjid)
				.put("je", money).put("paid", false));
		Dy_tc tc = new Dy_tc();
		tc.setMc(type == 1 ? "学习包" : "订阅套餐");
		tc.setMs(sjid);
		tc.setJg(Double.valueOf(money));
		Map<String, Object> zfb = new HashMap<String, Object>();
		zfb.put("zh", "partner");
		zfb.put("app_id", "seller");
		zfb.put("notify_url", "http://school1.example/zfb/notify");
		zfb.put("my", "");
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("orderId", id);
		m.put("tc", tc);
		m.put("zfbMap", zfb);
		return m;
	}

	public boolean isPaid(String orderId) throws JSONException {
		StubServer.requireSession();
		JSONObject o = data.find("dy_dd", "id", orderId);
		return o != null && o.getBoolean("paid");
	}

	public List<String> queryDd(String ksh) throws JSONException {
		StubServer.requireSession();
		List<String> list = new ArrayList<String>();
		JSONArray a = data.array("dy_dd");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (o.getString("ksh").equals(ksh)) {
				list.add(o.getString("id") + "  ￥" + o.getString("je") + (o.getBoolean("paid") ? "  已付款" : "  未付款"));
			}
		}
		return list;
	}
}
