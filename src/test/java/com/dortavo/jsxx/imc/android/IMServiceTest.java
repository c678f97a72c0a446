/*
 * Runs the instant-messaging service under Robolectric against the test server of ServerRule. It
 * checks how a message from stu1 reaches stu2: an open chat, a hidden tab with a notification, a
 * group, a push, and a file. Before each test, stu1 and then stu2 log in, stu2's IM service
 * starts, and the HTTP client is pointed back at stu1, so calls made by the test go out as stu1.
 * Delivery happens on background threads, so tests wait through ServerRule.await on lists filled
 * by callbacks or on raised notifications.
 */
package com.dortavo.jsxx.imc.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.service.IMCMsgService;

import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.http.HttpClient;
import eb.http.HttpClientManager;
import eb.io.IOUtils;
import eb.pub.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {

	/**
	 * Gives each test its own server, reached through rule.server for the relay queue and the
	 * seeded data.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpClient stu1;
	/**
	 * Kept separately because ClientLoginUser.getSid changes with every later login, and the group
	 * test needs stu1's own sid.
	 */
	private String stu1Sid;
	/**
	 * stu2's IM service. It is destroyed after each test so that no receiver outlives the test.
	 */
	private ServiceController<IMService> stu2Service;

	/** A chat screen of stu2 that takes every message. */
	public static class Chat extends ReceiveActivity {
		/**
		 * Messages are appended here as they arrive; the test reads the list only after awaiting
		 * its size.
		 */
		final List<IMMsg> got = new ArrayList<IMMsg>();

		public boolean onMessageReceive(IMMsg msg) {
			got.add(msg);
			return true;
		}
	}

	/** A tab of stu2 that takes every message while another tab is shown. */
	public static class Tab extends ReceiveFragment {
		final List<IMMsg> got = new ArrayList<IMMsg>();

		/**
		 * Left empty because these tests load no data into the tab.
		 */
		protected void lazyLoad() {
		}

		public boolean onMessageReceive(IMMsg msg) {
			got.add(msg);
			return true;
		}
	}

	@Before
	public void setUp() throws Exception {
		// The order matters. stu1's sid is read before stu2's login replaces the current user, and
		// the IM service is started while stu2 is the current user.
		ServerRule.imSetUp();
		stu1 = ServerRule.login("stu1", "111111");
		stu1Sid = ClientLoginUser.getSid();
		ServerRule.login("stu2", "222222");
		stu2Service = ServerRule.startIm();
		// Points the shared client back at stu1, so sends and relay calls made by the tests act as
		// stu1.
		HttpClientManager.getInstance().setHttpClient(stu1);
	}

	@After
	public void tearDown() {
		stu2Service.destroy();
	}


	/**
	 * A callback that ignores successes and adds each failure to the given list, for tests that
	 * expect errors.
	 */
	private static <T> Callback<T> failures(final List<Throwable> failed) {
		return new Callback<T>() {
			public void onSuccess(T result) {
			}

			public void onFailure(Throwable caught) {
				failed.add(caught);
			}
		};
	}

	/**
	 * An await condition that holds once the list has at least size items. Using >= means an extra
	 * delivery cannot stall the wait.
	 */
	private static Callable<Boolean> has(final List<?> list, final int size) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.size() >= size;
			}
		};
	}

	/**
	 * Reads every notification posted so far through Robolectric's shadow of the
	 * NotificationManager.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The intent of the first notification, once it is raised. */
	private Intent notified() throws Exception {
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return !notifications().isEmpty();
			}
		});
		// Returns the intent saved in the first notification's PendingIntent, which is what
		// tapping the notification would open.
		return shadowOf(notifications().get(0).contentIntent).getSavedIntent();
	}

	/**
	 * Rebuilds an IMMsg from the string form that a notification intent carries in its msg extra.
	 */
	private static IMMsg decode(String encoded) {
		IMMsg msg = new IMMsg();
		msg.decode(encoded);
		return msg;
	}

	/**
	 * Gets a message body's plain text by parsing the body with MsgParse.
	 */
	private static String text(String body) {
		MsgParse parse = new MsgParse();
		parse.setBody(body);
		return parse.getText();
	}

	@Test
	public void openChatTakesTextAndNothingIsNotified() throws Exception {
		// setup takes the chat through create, start and resume, so it is in the foreground when
		// the message arrives.
		Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
		MsgParse sent = ServerRule.send(stu1, IMManager.getImUrl("stu2"), "你好");
		ServerRule.await(has(chat.got, 1));
		// Drains the main looper so that any notification the service would post has run before
		// the test asserts there is none.
		shadowOf(Looper.getMainLooper()).idle();
		IMMsg msg = chat.got.get(0);
		assertEquals(sent.getId(), msg.getId());
		assertEquals("stu1", IMMsg.getAppUserid(msg.getFrom()));
		assertEquals("你好", text(msg.getBody()));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void textTakenByHiddenTabIsNotified() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Tab tab = new Tab();
		host.getSupportFragmentManager().beginTransaction().add(tab, "tab").commitNow();
		// The tab is hidden but still takes the message. The test expects a notification to be
		// raised anyway.
		tab.setUiHidden(true);
		ServerRule.send(stu1, IMManager.getImUrl("stu2"), "在吗");
		Intent it = notified();
		assertEquals(1, tab.got.size());
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		// The number at the end of the data differs by kind of message: 0 for this single chat, 1
		// in the group test, 4 in the push test.
		assertEquals("jsxx_com.dortavo.pm://0", it.getDataString());
		assertTrue(it.getBooleanExtra("single", false));
		IMMsg msg = decode(it.getStringExtra("msg"));
		// For a single chat, getReceiveId of the sender field gives the sender, stu1. In the group
		// test it gives the group id.
		assertEquals("stu1", IMMsg.getReceiveId(msg.getFrom()));
		assertEquals("在吗", text(msg.getBody()));
	}

	@Test
	public void qunMessageReachesEveryMemberButTheSender() throws Exception {
		// Sent to group q1. stu2 is notified, and tea1 and par1 each find the message in their
		// relay queue.
		ServerRule.send(stu1, IMManager.getImQunOrDiscussUrl("q1"), "同学们好");
		Intent it = notified();
		assertEquals("jsxx_com.dortavo.pm://1", it.getDataString());
		IMMsg msg = decode(it.getStringExtra("msg"));
		assertEquals("q1", IMMsg.getReceiveId(msg.getFrom()));
		assertEquals("stu1", IMMsg.getAppUserid(msg.getFrom()));
		// Reads the row that stu2's side stored in the app's local message table.
		Cursor c = new IMDatabaseHelper(app).getReadableDatabase().rawQuery(
				"select senderId, receiverId, messageStatus from message", null);
		assertTrue(c.moveToFirst());
		assertEquals("stu1 q1 2", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		c.close();
		IMCMsgService relay = ClientFactory.createService(IMCMsgService.class);
		// stu1's own relay queue stays empty, so the group message is not queued back to its
		// sender.
		assertTrue(relay.receiveMessage(stu1Sid).isEmpty());
		// Each login changes ClientLoginUser.getSid, so the relay is queried with that member's
		// sid right after the member logs in.
		ServerRule.login("tea1", "444444");
		assertEquals(msg.getId(), relay.receiveMessage(ClientLoginUser.getSid()).get(0).getId());
		ServerRule.login("par1", "333333");
		assertEquals(msg.getId(), relay.receiveMessage(ClientLoginUser.getSid()).get(0).getId());
	}

	@Test
	public void pushIsNotifiedByItsTitleOrElseItsContent() throws Exception {
		String to = IMManager.getImUrl("stu2");
		// Puts a push straight into stu2's relay queue on the server. The body has a title, and
		// the title becomes the notification text.
		rule.server.relay.put("stu2", new IMMsg("p1", "push", to, IMMsg.TYPE_PUSH, new Date(), "{\"ty\":3,\"title\":\"停课\",\"nr\":\"明天停课\"}"));
		assertEquals("jsxx_com.dortavo.pm://4", notified().getDataString());
		assertEquals("停课", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		// This push has no title, so its nr text is expected instead. The wait polls until the
		// first listed notification carries that text.
		rule.server.relay.put("stu2", new IMMsg("p2", "push", to, IMMsg.TYPE_PUSH, new Date(), "{\"ty\":2,\"nr\":\"运动会\"}"));
		ServerRule.await(() -> "运动会".equals(notifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
	}

	@Test
	public void failuresReachTheCallbacks() throws Exception {
		List<Throwable> failed = new ArrayList<Throwable>();
		// Sending to an unknown address, with a null first argument, ends in onFailure and does
		// not throw from the call.
		IMManager.sendMessage(null, IMManager.getImUrl("nobody"), new MsgParse(), IMServiceTest.<MsgParse>failures(failed), 0);
		ServerRule.await(has(failed, 1));
		assertTrue(failed.get(0).getMessage().contains("没有这个地址"));
		// A missing file returns null at once and reports the failure later through the callback.
		// Failures are appended in order, so index 1 holds this one.
		assertEquals(null, IMManager.processDownloadMessage("none.jpg", 0, IMServiceTest.<String>failures(failed), null));
		ServerRule.await(has(failed, 2));
		assertTrue(failed.get(1).getMessage().contains("文件不存在"));
	}

	@Test
	public void pictureIsUploadedAndDownloadedByObjid() throws Exception {
		// Five known bytes, so the downloaded copy can be compared byte for byte.
		byte[] bytes = { 1, 2, 3, 4, 5 };
		File pic = new File(app.getFilesDir(), "a.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(bytes);
		out.close();
		List<MsgParse> sent = new ArrayList<MsgParse>();
		// The callback receives the sent MsgParse, whose first object describes the uploaded file.
		IMManager.sendMessageFile(app, "stu2", pic.getPath(), 0, ServerRule.callback(sent), new MsgParse());
		ServerRule.await(has(sent, 1));
		NrObject nr = sent.get(0).list().get(0);
		// The .jpg file is sent as an image object, as its id shows.
		assertTrue(NrImage.isMe(nr.getId()));

		MsgParse received = new MsgParse();
		// stu2 receives the same body through the notification intent. Its first object's href is
		// the object id used to download.
		received.setBody(decode(notified().getStringExtra("msg")).getBody());
		String objid = received.list().get(0).getHref();
		assertEquals(nr.getHref(), objid);
		List<String> got = new ArrayList<String>();
		// The download returns the local target path at once and passes the same path to the
		// callback when it finishes. The path must differ from the source file, so the bytes that
		// are compared really came through the download.
		String path = IMManager.processDownloadMessage(objid, bytes.length, ServerRule.callback(got), null);
		ServerRule.await(has(got, 1));
		assertEquals(path, got.get(0));
		assertNotEquals(pic.getPath(), path);
		assertArrayEquals(bytes, IOUtils.loadFromFile(path));
	}
}
