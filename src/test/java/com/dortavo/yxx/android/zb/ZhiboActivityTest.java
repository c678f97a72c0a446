/*
 * Drives the group chat room against the stub server. setUp logs in a teacher and two students,
 * has stu1 send one message to group q1, and starts the IM service after stu2 logs in. It waits
 * for that message's notification before it opens the room. Tests read the list through shown(),
 * which flattens each ChatMsgEntity to type:description:status, and they poll with awaitShown.
 * tearDown destroys the service and restores ChatModelImpl.pageSize.
 */
package com.dortavo.yxx.android.zb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMService;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatModelImpl;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatService;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatMsgEntity;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatUntils;

import eb.http.HttpClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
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
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ZhiboActivityTest {

	@Rule
	public ServerRule rule = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpClient stu1;
	private HttpClient tea1;
	private ServiceController<IMService> stu2Service;
	private ZhiboActivity room;

	@Before
	public void setUp() throws Exception {
		ServerRule.imSetUp();
		tea1 = ServerRule.login("tea1", "444444");
		stu1 = ServerRule.login("stu1", "111111");
		ServerRule.send(stu1, IMManager.getImQunOrDiscussUrl("q1"), "早上好");
		ServerRule.login("stu2", "222222");
		// The controller is kept so that tearDown can destroy the service.
		stu2Service = ServerRule.startIm();
		// The waiting message is delivered (no screen takes it: a notification) before the room opens.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0;
			}
		});
		room = open();
	}

	@After
	public void tearDown() {
		stu2Service.destroy();
		// pageSize is static, so a lowered value would otherwise carry over to later tests in the
		// same process.
		ChatModelImpl.pageSize = 15;
	}

	private static ZhiboActivity open() {
		return Robolectric.buildActivity(ZhiboActivity.class,
				new Intent().putExtra("im_Qun", IMQunAndDiscusCache.cache.getQun("q1"))).setup().get();
	}

	/** Touches the room at the bottom right, where the record button is. */
	private void touch(int action) {
		room.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10000, 10000, 0));
	}

	/** Pulls the room's list down, as a finger does. */
	private void pull() {
		ServerRule.pull(room.findViewById(R.id.listview));
	}

	/** The room's messages, in order: type, description, send status. */
	private String shown() {
		// The view with id listview wraps the ListView under android.R.id.list; the instanceof
		// check skips adapter items that are not messages.
		ListAdapter a = ((ListView) room.findViewById(R.id.listview).findViewById(android.R.id.list)).getAdapter();
		String s = "";
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof ChatMsgEntity) {
				ChatMsgEntity e = (ChatMsgEntity) a.getItem(i);
				s += e.getMsgType() + ":" + e.getDesc() + ":" + e.getStatus() + ";";
			}
		}
		return s;
	}

	/** Waits until the room shows messages that match the pattern. */
	private void awaitShown(final String texts) throws Exception {
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				// matches must fit the whole string, so an extra or missing message keeps the poll
				// waiting.
				return shown().matches(texts);
			}
		});
	}

	@Test
	public void sendsPictureFileAndVoice() throws Exception {
		awaitShown("0:早上好:1;");
		room.findViewById(R.id.btn_send).performClick();
		GridView more = (GridView) room.findViewById(R.id.gv_chat_addmore);
		// Item 2 starts the camera. Nothing writes the photo, so the test creates it at the
		// intent's EXTRA_OUTPUT path.
		more.performItemClick(null, 2, 0);
		Intent camera = shadowOf(room).getNextStartedActivityForResult().intent;
		String photo = ServerRule.file(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())).getPath();
		// An OK result from the camera leads the room to start a preview for that path. The
		// preview's OK result, carrying the path, sends the picture.
		shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
		Intent preview = shadowOf(room).getNextStartedActivityForResult().intent;
		assertEquals(photo, preview.getStringExtra("path"));
		shadowOf(room).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("path", photo));

		// External storage is set as mounted before item 1 opens the chooser. The chooser's result
		// carries the file path under file_chooser.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		more.performItemClick(null, 1, 0);
		Intent chooser = shadowOf(room).getNextStartedActivityForResult().intent;
		String doc = ServerRule.file(new File(app.getCacheDir(), "作业.txt")).getPath();
		shadowOf(room).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("file_chooser", doc));

		room.findViewById(R.id.ivPopUp).performClick();
		touch(MotionEvent.ACTION_DOWN);
		// the microphone's shadow records nothing: put the recording where the room names it
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
		long now = System.currentTimeMillis();
		for (long t = now - 1000; t <= now; t += 1000) {
			ServerRule.file(new File(ChatUntils.saveVoicePath(), f.format(new Date(t)) + ".amr"));
		}
		// Two seconds of main-looper time pass before the release, giving the recording a length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(MotionEvent.ACTION_UP);
		// Types in order: 5 for the picture, 8 for the file, 3 for the voice, each with status 1.
		awaitShown("0:早上好:1;5:.*\\.jpg:1;8:作业\\.txt:1;3:.*\\.amr:1;");
		// gone from this phone, the file is downloaded again through the chat's service
		new File(doc).delete();
		ListView lv = (ListView) room.findViewById(R.id.listview).findViewById(android.R.id.list);
		// Index headers + 2 is the third message, which is the file.
		View r = lv.getAdapter().getView(lv.getHeaderViewsCount() + 2, null, lv);
		r.findViewById(R.id.btn_reload).performClick();
		// Robolectric records the started service intent without running it, so the test builds
		// ChatService from that intent and runs one start command.
		Robolectric.buildService(ChatService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		final TextView tip = (TextView) r.findViewById(R.id.tv_download_file);
		ServerRule.await(() -> tip.getText().toString().equals("已发送"));
		// held on, the recording stops and is sent by itself at the one-minute cap
		touch(MotionEvent.ACTION_DOWN);
		now = System.currentTimeMillis();
		for (long t = now - 1000; t <= now; t += 1000) {
			ServerRule.file(new File(ChatUntils.saveVoicePath(), f.format(new Date(t)) + ".amr"));
		}
		// No ACTION_UP follows: advancing the looper sixty seconds is what ends this second
		// recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		awaitShown("0:早上好:1;5:.*\\.jpg:1;8:作业\\.txt:1;3:.*\\.amr:1;3:.*\\.amr:1;");
	}

	@Test
	public void facesAndOnlyAdmins() throws Exception {
		awaitShown("0:早上好:1;");
		ServerRule.send(tea1, IMManager.getImQunOrDiscussUrl("q1"), "请安静");
		awaitShown("0:早上好:1;0:请安静:1;");
		room.findViewById(R.id.iv_chat_biaoqing).performClick();
		// The looper is drained so that the face pager has built its first page before
		// getChildAt(0) reads it.
		shadowOf(Looper.getMainLooper()).idle();
		GridView faces = (GridView) ((ViewPager) room.findViewById(R.id.viewpager)).getChildAt(0);
		faces.getAdapter().getView(0, null, faces).performClick();
		String face = room.getResources().getStringArray(R.array.default_smiley_texts1)[0];
		assertEquals(face, ((EditText) room.findViewById(R.id.et_sendmessage)).getText().toString());
		room.findViewById(R.id.btn_send).performClick();
		// \Q and \E quote the face text, which may hold regex characters.
		awaitShown("0:早上好:1;0:请安静:1;1:\\Q" + face + "\\E:1;");

		Button onlyAdmins = (Button) room.findViewById(R.id.btn_only_gly);
		onlyAdmins.performClick();
		assertEquals("查看全部", onlyAdmins.getText().toString());
		// After the toggle, stu1's message is hidden, while tea1's message and the face sent from
		// this room remain. A second click brings all three back.
		awaitShown("0:请安静:1;1:\\Q" + face + "\\E:1;");
		onlyAdmins.performClick();
		awaitShown("0:早上好:1;0:请安静:1;1:\\Q" + face + "\\E:1;");
	}

	@Test
	public void roomShowsHistorySendsTextAndTakesLiveMessages() throws Exception {
		awaitShown("0:早上好:1;");
		((EditText) room.findViewById(R.id.et_sendmessage)).setText("大家好");
		room.findViewById(R.id.btn_send).performClick();
		awaitShown("0:早上好:1;1:大家好:1;");
		ServerRule.send(stu1, IMManager.getImQunOrDiscussUrl("q1"), "欢迎");
		awaitShown("0:早上好:1;1:大家好:1;0:欢迎:1;");
		// opened again with no local history, a message a page: each pull brings an older one from
		// the server until none are left
		new DBHelperChat(app).execSQL("delete from chattable");
		ChatModelImpl.pageSize = 1;
		// open() builds a fresh room, and the asserts that follow read this room instead of the
		// first one.
		room = open();
		awaitShown("0:欢迎:1;");
		pull();
		awaitShown("1:大家好:1;0:欢迎:1;");
		pull();
		awaitShown("0:早上好:1;1:大家好:1;0:欢迎:1;");
		pull();
		// A third pull finds nothing older, so a toast appears instead of a change to the list.
		ServerRule.await(ServerRule.toast("没有更多消息"));
	}
}
