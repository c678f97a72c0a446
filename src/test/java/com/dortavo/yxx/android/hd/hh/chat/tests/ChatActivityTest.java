/*
 * Drives ChatActivity for stu1 against the stub server and its IM endpoints, with stu2 also logged
 * in so that messages can arrive from a second client. Helpers open a chat from a launchBundle,
 * wait for a row of mDataArrays to reach status 1, join the rows' text, build a row's view, tap an
 * entry of the add-more grid, and prove that an uploaded object can be downloaded. The tests cover
 * history paging, text, gallery and camera pictures, files, voice, time labels, faces, resending
 * after a failure, contact actions, and messages arriving through IMService. The Gallery provider
 * answers every picture query with one file the test names.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMService;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.hd.hh.chat.ChatForward;
import com.dortavo.yxx.android.hd.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.hd.hh.chat.InfoPerson;
import com.dortavo.yxx.android.view.HuDongShowImageNoSign;

import eb.android.AppParam;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.ParamProviderFactory;
import eb.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * stu2's own client, which ServerRule.send uses to deliver messages to stu1 or to a qun.
	 */
	private HttpClient stu2;

	/** The gallery: every picked picture is the one file given to it. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set before the provider is registered; every query answers one row holding this path.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		ParamProviderFactory.getParamProvider().setImDomain("im.school1.example");
		ParamProviderFactory.getParamProvider().setImAppID("planme");
		stu2 = ServerRule.login("stu2", "222222");
		ServerRule.login("stu1", "111111");
		// External storage is mounted so pictures, files and voice recordings can be written under
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the chat as PushActionActivity does: launchBundle {huihuatype, friend (the server's) or im_Qun, isMain}. */
	private static ChatActivity open(String id, String name, boolean qun) {
		// huihuatype is 1 for a qun, carrying an IM_Qun with id and name, and 0 for a person,
		// whose bean comes from IMFriendCache, so that friend must already be cached.
		Bundle b = new Bundle();
		b.putInt("huihuatype", qun ? 1 : 0);
		if (qun) {
			IM_Qun q = new IM_Qun();
			q.setQid(id);
			q.setMc(name);
			b.putSerializable("im_Qun", q);
		} else {
			b.putSerializable("friend", IMFriendCache.cache.getFriend(id));
		}
		b.putBoolean("isMain", false);
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("launchBundle", b)).setup().get();
	}


	/** Waits until the row at i is sent (status 1) and returns it. */
	private static ChatMsgEntity sent(final ChatActivity a, final int i) throws Exception {
		// Status 1 marks a sent row; a failed send leaves 9 instead, which one test waits for.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.mDataArrays.size() > i && a.mDataArrays.get(i).getStatus() == 1;
			}
		});
		return a.mDataArrays.get(i);
	}

	private static String texts(ChatActivity a) {
		// Every description is followed by ";", so two rows give "a;b;" and no rows give an empty
		// string.
		String s = "";
		for (ChatMsgEntity e : a.mDataArrays) {
			s += e.getDesc() + ";";
		}
		return s;
	}

	private static void shows(final ChatActivity a, final String rows) throws Exception {
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return texts(a).equals(rows);
			}
		});
	}

	private static void more(ChatActivity a, int item) {
		// With the text box empty, the send button is how this helper reaches the add-more grid;
		// the tests use item 0 for the gallery, 1 for the file chooser and 2 for the camera.
		a.findViewById(R.id.btn_send).performClick();
		GridView gv = (GridView) a.findViewById(R.id.gv_chat_addmore);
		gv.performItemClick(null, item, item);
	}

	/** The addressee downloads the message's object. */
	private static void downloadable(ChatMsgEntity e) throws Exception {
		List<String> got = new ArrayList<String>();
		// Downloads by the message's object id, with 3 as the second argument, and waits until the
		// callback has collected a result.
		IMManager.processDownloadMessage(e.getObjid(), 3, ServerRule.callback(got), null);
		ServerRule.await(() -> !got.isEmpty());
	}

	/** The row the list shows for message i. */
	private static View row(ChatActivity a, int i) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		// The pull-to-refresh list has header views, so the message index is moved past them;
		// getView builds a fresh row from the adapter.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	@Test
	public void chatsShowNameThenHistory() throws Exception {
		String all = "";
		// Eighteen messages from stu2, plus one in qun q1 that must not show in the one-to-one
		// chat.
		for (int i = 1; i <= 18; i++) {
			ServerRule.send(stu2, IMManager.getImUrl("stu1"), "第" + i + "条");
			all += "第" + i + "条;";
		}
		ServerRule.send(stu2, IMManager.getImQunOrDiscussUrl("q1"), "同学们好");
		ChatActivity a = open("stu2", "李小红", false);
		assertEquals("李小红", ((TextView) a.findViewById(R.id.tv_hudong_tip)).getText().toString());
		// The first page holds the newest fifteen: 第4条 to 第18条.
		String newest = all.substring(all.indexOf("第4条"));
		shows(a, newest);
		// One pull loads the three older messages with no toast.
		ServerRule.pull(a.findViewById(R.id.listview));
		shows(a, all);
		assertNull(ShadowToast.getTextOfLatestToast());
		// A second pull finds nothing older and shows 没有更多消息.
		ServerRule.pull(a.findViewById(R.id.listview));
		ServerRule.await(ServerRule.toast("没有更多消息"));
		// A chat opened again starts once more from the newest page only.
		assertEquals(newest, texts(open("stu2", "李小红", false)));
		// The qun chat shows only the qun's message, under the qun's name.
		ChatActivity q = open("q1", "初一(1)班", true);
		assertEquals("初一(1)班", ((TextView) q.findViewById(R.id.tv_hudong_tip)).getText().toString());
		shows(q, "同学们好;");
	}

	@Test
	public void sendText() throws Exception {
		ChatActivity a = open("stu2", "李小红", false);
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("你好");
		a.findViewById(R.id.btn_send).performClick();
		// The row is listed as soon as send is tapped, before the server has it.
		assertEquals("你好;", texts(a));
		sent(a, 0);
		// Once sent, the row is kept in chattable under the friend's id.
		Cursor c = new DBHelperChat(a).rawQuery("select friendId from chattable", null);
		assertTrue(c.moveToFirst());
		assertEquals("stu2", c.getString(0));
		c.close();
		// The server received exactly one message, from stu1 to stu2.
		JSONObject m = rule.server.data.messages.get(0);
		assertEquals("stu1 stu2", m.getString("sender_id") + " " + m.getString("receiver_id"));
	}

	@Test
	public void picturesFromGalleryAndCamera() throws Exception {
		ChatActivity a = open("stu2", "李小红", false);
		Gallery.path = ServerRule.file(new File(Environment.getExternalStorageDirectory(), "g.jpg")).getPath();
		// Registered under the MediaStore authority, so the picked content URI resolves to the
		// gallery file.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		more(a, 0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked URI leads to a preview screen, which the test builds and whose send result it
		// passes back to the chat.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity show = Robolectric.buildActivity(HuDongShowImage.class, preview).setup().get();
		ViewPager vp = (ViewPager) show.findViewById(R.id.vp_hudong_chat_camera_img);
		vp.findViewById(R.id.btn_showimg_send).performClick();
		shadowOf(a).receiveResult(preview, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		downloadable(sent(a, 0));

		// The capture intent names an output file; the test creates it empty and returns RESULT_OK
		// as a camera would.
		more(a, 2);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		new FileOutputStream(photo).close();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// The preview is given the photo's path; the result sends the gallery file, so the second
		// row also has real bytes to download.
		preview = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(photo.getPath(), preview.getStringExtra("path"));
		shadowOf(a).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("path", Gallery.path));
		downloadable(sent(a, 1));

		// A tap on a picture opens HuDongShowImageNoSign.
		row(a, 0).findViewById(R.id.iv_chatcontent).performClick();
		assertEquals(HuDongShowImageNoSign.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A long press offers a dialog whose first entry forwards through ChatForward, which lists
		// targets once they load.
		row(a, 0).findViewById(R.id.iv_chatcontent).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		final ListView targets = (ListView) Robolectric.buildActivity(ChatForward.class, shadowOf(a).getNextStartedActivity())
				.setup().get().findViewById(R.id.lv_list);
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return targets.getAdapter() != null;
			}
		});
		// The target is chosen by its shown name, since its position in the list is not fixed.
		for (int i = 0; i < targets.getAdapter().getCount(); i++) {
			if (targets.getAdapter().getItem(i).equals("初一(1)班")) {
				targets.performItemClick(null, i, i);
			}
		}
		// Forwarding opens the qun chat through the application, which then sends the picture
		// itself.
		ChatActivity q = Robolectric.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()).setup().get();
		downloadable(sent(q, 0));
		// Two pictures to stu2 and the one forward make three messages, the last one to q1.
		assertEquals(3, rule.server.data.messages.size());
		assertEquals("q1", rule.server.data.messages.get(2).getString("receiver_id"));
	}

	@Test
	public void fileFromChooser() throws Exception {
		ChatActivity a = open("stu2", "李小红", false);
		File f = ServerRule.file(new File(Environment.getExternalStorageDirectory(), "a.txt"));
		more(a, 1);
		Intent choose = shadowOf(a).getNextStartedActivityForResult().intent;
		// The chooser is built from the chat's intent, and the row whose text holds a.txt is
		// tapped.
		FileChooserActivity fc = Robolectric.buildActivity(FileChooserActivity.class, choose).setup().get();
		ListView lv = (ListView) fc.findViewById(R.id.lv_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i).toString().contains("a.txt")) {
				lv.performItemClick(null, i, i);
			}
		}
		// The chooser's result is handed back by hand, as the chat would get it.
		shadowOf(a).receiveResult(choose, shadowOf(fc).getResultCode(), shadowOf(fc).getResultIntent());
		assertEquals(f.getPath(), sent(a, 0).getPath());
		downloadable(a.mDataArrays.get(0));
		// Idling lets the row finish its download-state update before the server is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rule.server.data.messages.size());
		// gone from this phone, the file is downloaded again through the chat's service
		f.delete();
		View r = row(a, 0);
		// Reload starts ChatService; Robolectric does not run started services, so the test builds
		// and starts it.
		r.findViewById(R.id.btn_reload).performClick();
		Robolectric.buildService(ChatService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		final TextView tip = (TextView) r.findViewById(R.id.tv_download_file);
		// The row's tip reads 已发送 once the file is back, and the reload button is then hidden.
		ServerRule.await(() -> tip.getText().toString().equals("已发送"));
		assertEquals(View.GONE, r.findViewById(R.id.btn_reload).getVisibility());
	}

	@Test
	public void voiceIsSentUnlessTooShort() throws Exception {
		ChatActivity a = open("stu2", "李小红", false);
		// ivPopUp switches to voice input, showing btn_rcd; touches go one pixel inside it, in
		// window coordinates.
		a.findViewById(R.id.ivPopUp).performClick();
		int[] at = new int[2];
		a.findViewById(R.id.btn_rcd).getLocationInWindow(at);
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
		// Pressing and releasing at once is too short: a toast, and no row.
		assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals(0, a.mDataArrays.size());
		long t = System.currentTimeMillis();
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		// the microphone's shadow records nothing: put the recording where the chat names it
		for (long when : new long[] { t, System.currentTimeMillis() }) {
			// Files are named to the second; one is written for the press time and one for now, so
			// a second boundary between them still leaves the file the chat asks for.
			new FileOutputStream(ChatUntils.saveVoicePath() + new SimpleDateFormat("/yyyyMMdd_HHmmss'.amr'").format(when)).close();
		}
		// After two seconds of looper time the release sends a recording whose row reports 3
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
		assertEquals(3, a.mDataArrays.get(0).getVoiceTime());
		assertTrue(a.mDataArrays.get(0).getPath().endsWith(".amr"));
		downloadable(sent(a, 0));
		assertEquals("stu2", rule.server.data.messages.get(0).getString("receiver_id"));
		// held on, the recording stops and is sent by itself at the one-minute cap
		t = System.currentTimeMillis();
		a.findViewById(R.id.btn_rcd).getLocationInWindow(at);
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		for (long when : new long[] { t, System.currentTimeMillis() }) {
			new FileOutputStream(ChatUntils.saveVoicePath() + new SimpleDateFormat("/yyyyMMdd_HHmmss'.amr'").format(when)).close();
		}
		// With no release at all, sixty seconds of looper time end the recording by itself, and
		// its row reports 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(60, a.mDataArrays.get(1).getVoiceTime());
	}

	@Test
	public void timeShowsOverAMessageMoreThanThreeMinutesAfterTheLast() throws Exception {
		List<ChatMsgEntity> kept = new ArrayList<ChatMsgEntity>();
		// A day ago, so the row times are clearly in the past.
		long t = System.currentTimeMillis() - 86400000L;
		// The second message is 62 minutes after the first, which is more than the three-minute
		// gap that brings a time label back.
		for (long at : new long[] { t, t + 62 * 60000L }) {
			ChatMsgEntity e = new ChatMsgEntity();
			MsgParse m = new MsgParse();
			m.add(new NrText("早"));
			e.setText(m.getBody());
			e.setPackedid("p" + at);
			e.setSenderid("stu2");
			e.setFriendid("stu2");
			e.setServertime(at);
			e.setChattime(at);
			e.setStatus((short) 1);
			kept.add(e);
		}
		// Rows are stored under stu1 and the app URL that the chat reads with, and status 1 makes
		// them count as sent.
		new DBHelperChat(RuntimeEnvironment.getApplication()).insertall(kept, "chattable", "stu1",
				ParamProviderFactory.getParamProvider().getAppURL());
		ChatActivity a = open("stu2", "李小红", false);
		shows(a, "早;早;");
		// Row 1 shows its time because of the gap to row 0.
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.tv_sendtime).getVisibility());
	}

	@Test
	public void facePanelPutsAFaceIntoTheText() {
		ChatActivity a = open("stu2", "李小红", false);
		a.findViewById(R.id.iv_chat_biaoqing).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The face panel's first page is a GridView; item 2 is tapped through the view its adapter
		// builds.
		GridView faces = (GridView) ((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(0);
		// Tapping a face puts the matching text from DEFAULT_SMILEY_TEXTS1 into the box.
		faces.getAdapter().getView(2, null, faces).performClick();
		String face = a.getResources().getStringArray(Expression.DEFAULT_SMILEY_TEXTS1)[2];
		assertEquals(face, ((EditText) a.findViewById(R.id.et_sendmessage)).getText().toString());
		a.findViewById(R.id.btn_send).performClick();
		Spanned shown = (Spanned) ((TextView) row(a, 0).findViewById(R.id.tv_chatcontent)).getText();
		// In the sent row the face text is shown as exactly one ImageSpan.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void failedTextCanBeSentAgain() throws Exception {
		final ChatActivity a = open("stu2", "李小红", false);
		// The old proxy port is kept so it can be put back once the failure is seen.
		String port = System.getProperty("http.proxyPort");
		// With proxy port 1 the send fails, and the row's status becomes 9.
		System.setProperty("http.proxyPort", "1");
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("It's me");
		a.findViewById(R.id.btn_send).performClick();
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.mDataArrays.get(0).getStatus() == 9;
			}
		});
		// Restored before the resend, so that the later send can reach the server.
		System.setProperty("http.proxyPort", port);
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.btn_reload).getVisibility());
		// opened again, the failed text is read back from the database as it was typed
		ChatActivity b = open("stu2", "李小红", false);
		assertEquals("It's me;", texts(b));
		View reload = row(b, 0).findViewById(R.id.btn_reload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		// Resending from the reopened chat delivers the message; the server then holds exactly
		// one, so the failed try never reached it.
		reload.performClick();
		sent(b, 0);
		assertEquals(1, rule.server.data.messages.size());
	}

	@Test
	public void contactInfoAndCallPopup() {
		ChatActivity a = open("stu2", "李小红", false);
		// The right button opens InfoPerson.
		a.findViewById(R.id.right_btn).performClick();
		assertEquals(InfoPerson.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The phone button opens a popup with call and text actions, both using the friend's
		// number.
		a.findViewById(R.id.phone_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.btn_bottomdialog_phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Calling opens the dialer with a tel: URI, and texting uses ACTION_SENDTO with smsto: for
		// the same number.
		assertEquals("tel:13800000000", dial.getDataString());
		// The popup is opened again, because the call action was taken from the first one.
		a.findViewById(R.id.phone_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_bottomdialog_text).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000000", sms.getDataString());
	}

	@Test
	public void arrivingMessageIsKeptWithNoChatOpenAndShownInTheOpenOne() throws Exception {
		// Notification parameters are set before the service starts, so an arriving message can
		// raise a notification.
		IMManager.setNotificationParam(android.R.drawable.ic_dialog_info, "jsxx_com.dortavo.pm", "planMe通知", "1", "0");
		IMManager.startService();
		// startService only queues the service; the test builds it from that intent and starts it.
		ServiceController<IMService> im = Robolectric.buildService(IMService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		ServerRule.send(stu2, IMManager.getImQunOrDiscussUrl("q1"), "收到请回复");
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(nm).getAllNotifications().isEmpty();
			}
		});
		// A qun message with no chat open raises one notification and is stored in chattable under
		// q1.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Cursor c = new DBHelperChat(RuntimeEnvironment.getApplication()).rawQuery(
				"select friendId from chattable where friendId='q1'", null);
		assertTrue(c.moveToFirst());
		c.close();
		ChatActivity a = open("stu2", "李小红", false);
		ServerRule.send(stu2, IMManager.getImUrl("stu1"), "在吗");
		// A message for the open chat shows in it directly.
		shows(a, "在吗;");
		shadowOf(Looper.getMainLooper()).idle();
		// No second notification appears for a message shown in an open chat.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// The service is destroyed so that it does not outlive the test.
		im.destroy();
	}
}
