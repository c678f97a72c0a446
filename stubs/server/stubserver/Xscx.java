package stubserver;

import com.dortavo.znfx.xscx.shared.model.DataKmZf;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * com.dortavo.znfx.xscx.client.service.XscxService over the seed's "kmcj": {testh, ksh, kmh, zf},
 * a student's score in a subject of a test.
 */
public class Xscx {

	private final Data data;

	Xscx(Data data) {
		this.data = data;
	}

	public DataKmZf queryKmcj(int testh, String ksh, String kmh) {
		StubServer.requireSession();
		JSONArray kmcj = data.seed.optJSONArray("kmcj");
		for (int i = 0; i < kmcj.length(); i++) {
			JSONObject c = kmcj.optJSONObject(i);
			if (c.optInt("testh") == testh && c.optString("ksh").equals(ksh) && c.optString("kmh").equals(kmh)) {
				DataKmZf zf = new DataKmZf();
				zf.setTesth(testh);
				zf.setKsh(ksh);
				zf.setKmh(kmh);
				zf.setZf(c.optDouble("zf"));
				return zf;
			}
		}
		return null;
	}
}
