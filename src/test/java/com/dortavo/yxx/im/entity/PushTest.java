/*
 * Checks push messages from two sides. pushes() reads stu1's push history of one type from the
 * stub server into YXXPushMessage objects. The first test counts those messages, checks their read
 * flags, and marks one as read. The second test sets JSON bodies directly and reads type, target
 * and params through YXXPushMessage and SysMsg.
 */
package com.dortavo.yxx.im.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortavo.jsxx.imc.msg.SysMsg;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.pm.hd.service.IMCPlanmeService;

import eb.android.AppParam;
import eb.android.user.Login;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public ServerRule rule = new ServerRule();

	private static List<YXXPushMessage> pushes(IMCService service, int ty) throws Exception {
		// Offset 0 with Integer.MAX_VALUE as the limit fetches every row of the type at once. Only
		// id, content and status are copied into each message.
		BaseRowSet brs = service.queryPushHistoryByTy("stu1", true, 0, Integer.MAX_VALUE, ty).getData().toBaseRowSet();
		List<YXXPushMessage> v = new ArrayList<YXXPushMessage>();
		while (brs.next()) {
			YXXPushMessage pm = new YXXPushMessage();
			pm.setId(brs.getString("id"));
			pm.setBody(brs.getString("content"));
			pm.setStatus(brs.getShort("status"));
			v.add(pm);
		}
		return v;
	}

	@Test
	public void pushesOfOneTypeAreListedAndOneIsMarkedRead() throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		Login.login("stu1", "111111", null, null, null, null, false, true);
		IMCService service = ClientFactory.createService(IMCPlanmeService.class);
		List<YXXPushMessage> gg = pushes(service, 2);
		assertEquals(2, gg.size());
		assertEquals("寒假通知", gg.get(0).getTitle());
		assertTrue(gg.get(0).isRead() && gg.get(1).isGg() && !gg.get(1).isRead());

		// The second message is marked read on the server, and the history is queried again to see
		// the change.
		service.readPushMsg(gg.get(1).getId());
		assertTrue(pushes(service, 2).get(1).isRead());
		// Type 3 has a single push of its own, which shows that the type argument filters the
		// history.
		assertEquals(1, pushes(service, 3).size());
	}

	@Test
	public void bodyGivesTypeTargetAndParams() {
		YXXPushMessage pm = new YXXPushMessage();
		pm.setBody("{\"ty\":0,\"nr\":\"申请\",\"param\":{\"type\":\"friend_find\",\"sqid\":\"r1\"}}");
		assertTrue(SysMsg.isMe(pm));
		SysMsg sm = SysMsg.init(pm);
		assertEquals("friend_find", sm.getType());
		assertEquals("r1", sm.getParam("sqid"));
		assertEquals("申请", sm.getNr());
		assertNull(pm.getTitle());
		assertNull(pm.getParam("zy_type"));
		assertFalse(pm.isTargetActivity() || pm.isTargetWeb());

		// The same object is reused, so each setBody replaces what the getters read.
		pm.setBody("{\"ty\":21,\"target\":\"web\",\"url\":\"http://a.example/x\"}");
		assertTrue(pm.isZy() && pm.isTargetWeb() && !SysMsg.isMe(pm));
		assertNull(SysMsg.init(pm).getType());

		// A body that is not JSON gives type -1 instead of throwing.
		pm.setBody("不是JSON");
		assertEquals(-1, pm.getTy());
		assertFalse(SysMsg.isMe(pm));
	}
}
