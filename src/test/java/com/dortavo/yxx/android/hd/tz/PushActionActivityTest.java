/*
 * Robolectric tests that feed PushActionActivity the view intent a notification tap carries and
 * check which screen it starts and with what extras. Every test starts logged in as stu1 against
 * the stub server. The helper tap encodes an IMMsg into the intent, runs the activity, confirms
 * the dialog that some bodies raise and waits for the started intent. The helper push then opens
 * that screen, and shown reads its title and text. The cases cover one-to-one and group chat, the
 * kinds of push and how they are stored, the score push for each role, re-login when logged out,
 * and the micro-lesson video.
 */
package com.dortavo.yxx.android.hd.tz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.database.Cursor;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.pm.hd.PmXiaoxiToZhiXun;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.db.DBHelper;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatActivity;

import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.xy.xt.XiaotiMainFragmentActivity;

import eb.android.AppParam;
import eb.android.user.Login;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PushActionActivityTest {

	/**
	 * The stub server rule; its static login, await and data are used by every test here.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * The Robolectric application, which the tests cast to ZnpcApplication to read the state a tap
	 * leaves on it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Sets the app URL before logging in, so the login and every later request go to the stub
		// server's host.
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		ServerRule.login("stu1", "111111");
	}

	/**
	 * Taps a notification as IMService builds it: data jsxx_<pkg>://<ty>, extras msg and single;
	 * returns the screen it opens (started last, above the main screen). The body has ' for ".
	 */
	private Intent tap(int ty, String from, String body) throws Exception {
		// The id is "m" plus ty, so a push (ty 4) is stored as "m4", the row the push test
		// queries; bodies are written with single quotes and turned into JSON's double quotes
		// here.
		IMMsg msg = new IMMsg("m" + ty, from, IMManager.getImUrl("stu1"), ty, new Date(), body.replace('\'', '"'));
		// Clears earlier starts so the intent returned below is the one this tap started.
		shadowOf(app).clearNextStartedActivities();
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("jsxx_" + app.getPackageName() + "://" + ty));
		it.putExtra("msg", msg.encode()).putExtra("single", true);
		Robolectric.buildActivity(PushActionActivity.class, it).setup();
		// A body with "zywk" first shows a confirm dialog, and the screen is only started once its
		// positive button is clicked.
		if (body.contains("zywk")) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// The start can come after setup returns, so the helper waits until an intent is queued
		// before taking it.
		ServerRule.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void messageOpensTheChat() throws Exception {
		// ty 0 from stu2's IM address opens the one-to-one chat, and the friend travels in the
		// "launchBundle" extra.
		Intent it = tap(0, IMManager.getImUrl("stu2"), "{}");
		assertEquals(ChatActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("stu2", ((IM_Friend) it.getBundleExtra("launchBundle").getSerializable("friend")).getFriendid());
		ZnpcApplication znpc = (ZnpcApplication) app;
		// The tap also leaves a tag and a notification-entry flag on the application.
		assertEquals("互动", znpc.getTag());
		assertTrue(znpc.isNotifiyEnter());
		// ty 1 from a group address with "/stu2" appended opens the group q1, with huihuatype 1 in
		// the bundle.
		it = tap(1, IMManager.getImQunOrDiscussUrl("q1") + "/stu2", "{}");
		assertEquals("q1", ((IM_Qun) it.getBundleExtra("launchBundle").getSerializable("im_Qun")).getQid());
		assertEquals(1, it.getBundleExtra("launchBundle").getInt("huihuatype"));
	}

	/** Taps a push (ty 4) of the given body; returns the screen it opens, started with that intent. */
	private PushScreenActivity push(String body) throws Exception {
		// Pushes are always ty 4 from the sender "push".
		Intent it = tap(4, "push", body);
		// The class is read from the started intent, so the helper works for whichever
		// PushScreenActivity subclass the push chose.
		return (PushScreenActivity) Robolectric.buildActivity(
				Class.forName(it.getComponent().getClassName()).asSubclass(PushScreenActivity.class), it).setup().get();
	}

	private String shown(String body) throws Exception {
		// Wraps the given fields in a push whose target is "activity".
		PushScreenActivity a = push("{'target':'activity'," + body + "}");
		return ((TextView) a.findViewById(R.id.tv_top_title)).getText() + "|"
				+ ((TextView) a.findViewById(R.id.tv_push_screen)).getText();
	}

	@Test
	public void pushIsKeptAndOpensItsScreen() throws Exception {
		assertEquals("学业分析|考试号：3\n", shown("'ty':11,'param':{'testh':'3'}"));
		// The tapped push is stored in the msg table under id "m4" for the user logged in.
		Cursor c = new DBHelper(app).getReadableDatabase().rawQuery("select userId from msg where id=?", new String[] { "m4" });
		assertTrue(c.moveToFirst());
		assertEquals("stu1", c.getString(0));
		c.close();
		assertEquals("试卷|试卷：期中卷\n试卷号：sj1\n", shown("'ty':21,'param':{'zy_type':'zysj','zy_key':'sj1','zy_bt':'期中卷'}"));
		assertEquals("讲评报告|科目：数学\n科目号：02\n考试号：1\n", shown("'ty':16,'param':{'testh':'1','kmh':'02'}"));
		assertEquals("答题卡|科目：数学\n科目号：02\n考试号：1\n", shown("'ty':15,'param':{'testh':'1','kmh':'02'}"));
		assertEquals("新闻|内容：运动会\n", shown("'ty':1,'nr':'运动会'"));
		assertEquals("公告|资讯号：i9\n", shown("'ty':2,'param':{'infoId':'i9'}"));
		assertEquals("紧急通知|停课\n\n明天停课", shown("'ty':3,'title':'停课','nr':'明天停课'"));
		assertEquals("作业详情|作业\n\n读第三章", shown("'ty':21,'title':'作业','nr':'读第三章','param':{'zyid':'z1'}"));
		// A push with target "web" opens a PmXiaoxiToZhiXun screen that shows the same text.
		PushScreenActivity web = push("{'target':'web','ty':1,'nr':'招生简章'}");
		assertEquals("内容：招生简章\n", ((TextView) web.findViewById(R.id.tv_push_screen)).getText().toString());
		assertTrue(web instanceof PmXiaoxiToZhiXun);
		// ty 16 without a param opens the main screen instead of a push screen.
		assertEquals(MainActivity.class.getName(), tap(4, "push", "{'target':'activity','ty':16}").getComponent().getClassName());
	}

	@Test
	public void scorePushOpensByRole() throws Exception {
		for (String parent : new String[] { null, "par1" }) { // the student logged in, then a parent
			if (parent != null) {
				ServerRule.login(parent, "333333");
			}
			((ZnpcApplication) app).setKmzf(null);
			Intent it = tap(4, "push", "{'target':'activity','ty':12,'param':{'testh':'1','kmh':'02'}}");
			ServerRule.await(() -> ((ZnpcApplication) app).getKmzf() != null);
			// The score push is opened as a XiaotiMainFragmentActivity for the student and then
			// for the parent, and both show the same total.
			Activity a = Robolectric.buildActivity(XiaotiMainFragmentActivity.class, it).setup().get();
			assertEquals("总分：92.5", ((TextView) a.findViewById(R.id.tv_push_screen)).getText().toString());
		}
		// A teacher gets the analysis screen instead, with an empty 考生号 line.
		ServerRule.login("tea1", "444444");
		assertEquals("成绩分析|科目：数学\n科目号：02\n考试号：1\n考生号：\n", shown("'ty':12,'param':{'testh':'1','kmh':'02'}"));
	}

	@Test
	public void loggedOutLogsInFirst() throws Exception {
		// The remembered password is what lets the tap log in again after the logout.
		AppParam.getInstance().setRememberPassword("111111"); // as the login screen does
		Login.logout();
		assertEquals("新闻|内容：运动会\n", shown("'ty':1,'nr':'运动会'"));
		// The push both opened its screen and restored stu1's session.
		assertEquals("stu1", ClientLoginUser.user.getUser().getUserid());
	}

	@Test
	public void microLessonPlaysAndGoesFullScreen() throws Exception {
		Intent it = tap(4, "push", "{'target':'activity','ty':21,'param':{'zy_type':'zywk','zy_url':'/wk/1.mp4','zy_key':'k-1'}}");
		ActivityController<WeikeActivity> ac = Robolectric.buildActivity(WeikeActivity.class, it).setup();
		VideoView video = (VideoView) ac.get().findViewById(R.id.video_view);
		// The video path is the app URL followed by the push's zy_url.
		assertEquals(ParamProviderFactory.getParamProvider().getAppURL() + "/wk/1.mp4", shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// Reads VideoView's private controller through reflection.
		Field f = VideoView.class.getDeclaredField("mMediaController");
		f.setAccessible(true);
		MediaController controller = (MediaController) f.get(video);
		controller.setAnchorView(video); // as VideoView does once its player opens (the shadow opens none)
		// The controller's last child is taken as the full-screen button.
		View fullScreen = controller.getChildAt(controller.getChildCount() - 1);
		fullScreen.performClick();
		// The first click asks for landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ac.get().getRequestedOrientation());
		Configuration land = new Configuration(ac.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The landscape configuration is delivered before the second click, which then asks for
		// portrait again.
		ac.configurationChange(land);
		fullScreen.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ac.get().getRequestedOrientation());
	}
}
