package com.dortavo.znpc2.student.ts.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.zypt2.zzxx.service.ZzxxService;

import eb.android.AppParam;
import eb.android.user.Login;
import eb.client.ClientFactory;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class XxbLxServiceTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Before
	public void setUp() throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		Login.login("stu1", "111111", null, null, null, null, false, true);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(Map<String, Object> lxj, String sth) {
		for (Map<String, Object> st : (List<Map<String, Object>>) lxj.get("stList")) {
			if (st.get("sth").equals(sth)) {
				return st;
			}
		}
		return null;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void savedAnswersGradesAndErrorsAreReadBack() throws Exception {
		Ts_xxb pack = ((List<Ts_xxb>) ClientFactory.createService(XsXxbService.class)
				.queryXxbList("stu1", 5, null, "", null, null, 1, 10).get("list")).get(0);
		String h = pack.getXxbXs().getLxjcjh();
		XxbLxService lx = ClientFactory.createService(XxbLxService.class);
		assertEquals(h, lx.getXxbLxj("stu1", pack.getId(), h).get("lxjcjh"));
		lx.clearLxjMx(h);
		lx.saveLxjMx(h, "st_204", "x=1或x=3", 0, (short) 0);
		lx.saveLxjMx(h, "st_205", null, 0, (short) 0, (short) 2, "/sdcard/voice/a.amr", new byte[] { 1, 2 });
		lx.submitLxjCj(h, new Timestamp(0), new Timestamp(65000));
		assertEquals(1, lx.pgLxjMx(h, "st_204", 10, (short) 1));
		ClientFactory.createService(XsCtjService.class).batchSaveLxCt(Arrays.asList(new Ts_Ctj[] { ctj(h) }));

		Map<String, Object> back = ClientFactory.createService(ZzxxService.class).getLxjByLxj(null, h);
		assertEquals("01:05", back.get("timeSpan"));
		assertEquals((short) 1, item(back, "st_204").get("pgfs"));
		assertEquals(10.0, item(back, "st_204").get("df"));
		assertTrue(((String) item(back, "st_205").get("wjlj")).endsWith("amr"));
		assertEquals((short) 4, ClientFactory.createService(XsCtjService.class).getLxCj("stu1", h, "st_202").getCwjb());
	}

	private static Ts_Ctj ctj(String h) {
		Ts_Ctj c = new Ts_Ctj();
		c.setKmh("02");
		c.setSth("st_202");
		c.setCwjb((short) 4);
		c.setLyh(h);
		return c;
	}

	@Test
	public void packNotBoughtStaysLocked() throws Exception {
		try {
			ClientFactory.createService(XxbLxService.class).getXxbLxj("stu1", "xxb2", null);
			fail();
		} catch (RuntimeException e) {
			assertEquals("请先购买", e.getMessage());
		}
	}
}
