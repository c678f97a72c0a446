/*
 * Runs the client services and IM caches after real Login.login calls against the stub server:
 * friend requests, qun join requests and invites, the logged-in user's role and students, and the
 * session list. Each test logs in as a seeded user, calls a service that ClientFactory creates and
 * then reads IMFriendCache, IMQunAndDiscusCache or KmClientCache to see the server's change.
 * Logging in again as another user makes the caches hold that user's data, and two tests check
 * both sides this way.
 */
package com.dortavo.yxx.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imp.bean.IMMsg;
import com.dortavo.pm.hd.service.IMCPlanmeQunService;
import com.dortavo.pm.hd.service.IMCPlanmeService;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MyLoginUser;

import eb.android.AppParam;
import eb.android.user.Login;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class IMCacheTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Before
	public void setUp() {
		// Points the client at the stub server's application URL before any test logs in.
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
	}

	/**
	 * Flattens the friend groups returned by listFriend(null) into a list of friend ids.
	 */
	private static List<String> friends() throws Exception {
		List<String> v = new ArrayList<String>();
		for (IM_Group g : ClientFactory.createService(IMCPlanmeService.class).listFriend(null)) {
			for (IM_Friend f : g.listFriend()) {
				v.add(f.getFriendid());
			}
		}
		return v;
	}

	@Test
	public void acceptedFriendRequestMakesBothFriends() throws Exception {
		// tea1 answers request r1; before that, stu2 is not in tea1's friend cache.
		Login.login("tea1", "444444", null, null, null, null, false, true);
		assertFalse(IMFriendCache.cache.keys().contains("stu2"));
		// Agreeing makes stu2 a friend at once on the server, but the friend cache is only checked
		// after an explicit refresh.
		ClientFactory.createService(IMCPlanmeService.class).agreeMakeFriend("r1", true, "", "p6");
		assertTrue(friends().contains("stu2"));
		IMFriendCache.cache.refresh();
		assertEquals("李小红", IMFriendCache.cache.getFriend("stu2").getXm());

		// Logged in as stu2, the friendship shows from the other side as well, both in the list
		// and in the cache built at login.
		Login.login("stu2", "222222", null, null, null, null, false, true);
		assertTrue(friends().contains("tea1"));
		assertTrue(IMFriendCache.cache.keys().contains("tea1"));
	}

	@Test
	public void qunRequestsAddTheMemberOnceAndOnlyForTheAddressee() throws Exception {
		Login.login("stu1", "111111", null, null, null, null, false, true);
		IMCPlanmeQunService service = ClientFactory.createService(IMCPlanmeQunService.class);
		// r2 is an invite for tea1 to answer, so stu1's answer must throw, with r2 named in the
		// message.
		try {
			service.agreeInviteJoinQun("r2", true, "", null);
			fail("the invite is tea1's to answer");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("r2"));
		}
		// par1 is not yet a member of d1 in the cache.
		assertNull(IMQunAndDiscusCache.cache.getMember("d1", "par1"));
		// Agreeing to application r3 adds par1; destroying the cache makes the next read load
		// again, and par1 comes back with jb 0.
		service.agreeApplyJoinQun("r3", true, "", "p4");
		IMQunAndDiscusCache.cache.destroy();
		assertEquals(0, IMQunAndDiscusCache.cache.getMember("d1", "par1").getJb());
		// Answering r3 again must throw, and d1 keeps 3 members, so the first answer added par1
		// only once.
		try {
			service.agreeApplyJoinQun("r3", true, "", "p4");
			fail("a request is answered once");
		} catch (RuntimeException e) {
			assertEquals(3, service.listQunMember("d1").size());
		}

		// Logged in as tea1, the cache holds a single qun or discussion.
		Login.login("tea1", "444444", null, null, null, null, false, true);
		assertEquals(1, IMQunAndDiscusCache.cache.values().size());
		// Declining r2 and refreshing leaves no qun d1 in tea1's cache.
		service.agreeInviteJoinQun("r2", false, "", "p7");
		IMQunAndDiscusCache.cache.refresh();
		assertNull(IMQunAndDiscusCache.cache.getQun("d1"));
	}

	@Test
	public void loginGivesTheRoleAndStudents() throws Exception {
		// par1 is a parent only, whose first student is stu1; the user's directory ends with the
		// login name.
		Login.login("par1", "333333", null, null, null, null, false, true);
		assertTrue(LoginUser.isParent() && !LoginUser.isStudent() && !LoginUser.isTeacher());
		assertEquals("stu1", MyLoginUser.getParent().getStudents().get(0).getId());
		assertEquals("张大明", LoginUser.user.getUserName());
		assertTrue(LoginUser.userDir.endsWith("par1"));

		// Logged in as stu1, the same caches answer as a student, and KmClientCache maps code "02"
		// to 数学.
		Login.login("stu1", "111111", null, null, null, null, false, true);
		assertTrue(MyLoginUser.isStudent());
		assertEquals("stu1", LoginUser.getStudent().getId());
		assertEquals("数学", KmClientCache.cache.get("02").toString());
	}

	@Test
	public void sessionsAreTheLastMessageOfEachConversationNewestFirst() throws Exception {
		// Each row is sender, receiver, qun flag and time; the time also names the packet m1 to m5
		// and the content N1 to N5.
		String[][] msgs = { { "stu2", "stu1", "false", "1" }, { "tea1", "q1", "true", "2" },
				{ "stu1", "stu2", "false", "3" }, { "stu2", "d1", "true", "4" }, { "tea1", "stu2", "false", "5" } };
		for (String[] m : msgs) {
			rule.server.data.messages.add(new JSONObject().put("packet_id", "m" + m[3]).put("sender_id", m[0])
					.put("receiver_id", m[1]).put("qun", Boolean.parseBoolean(m[2])).put("content", "N" + m[3])
					.put("send_time", Long.parseLong(m[3])));
		}
		// Messages are seeded before login, so stu1's session list is built from all five.
		Login.login("stu1", "111111", null, null, null, null, false, true);
		List<IMMsg> v = ClientFactory.createService(IMCPlanmeService.class).listSession(null, 10);
		// For stu1 there are three conversations, newest first: d1 at time 4, the talk with stu2
		// whose last message is N3 at time 3, and q1 at time 2. Message 5, from tea1 to stu2, is
		// not stu1's, so it adds nothing.
		assertEquals(3, v.size());
		assertEquals("d1", v.get(0).getFriendid());
		assertEquals(1, v.get(0).getTy());
		assertEquals("N3", v.get(1).getContent());
		assertEquals("stu1", v.get(1).getSenderid());
		assertEquals(2, v.get(2).getTy());
		// With q1 as the first argument the list shrinks to that one session.
		assertEquals(1, ClientFactory.createService(IMCPlanmeService.class).listSession("q1", 10).size());
	}
}
