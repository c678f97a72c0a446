/*
 * Runs the notice lists against the test server of ServerRule. It covers kept and fetched notices
 * sorted newest first, pull to refresh, opening a notice, an answer-sheet notice that opens
 * nothing, recycled news rows, and agreeing to requests or confirming notices. Pushes are added
 * straight to the server's seed as JSON. A category is then opened with a GroupBean of that ty,
 * and the test waits for the expected row count. The status fields on each push are polled to see
 * that the app reported the read or the action back.
 */
package com.dortavo.pm.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.pm.R;
import com.dortavo.yxx.android.hd.tz.GroupBean;
import com.dortavo.yxx.android.hd.tz.HuDongTongZhiChildActivity;
import com.dortavo.yxx.android.hd.tz.XiaoxiToZhiXun;
import com.dortavo.yxx.im.entity.YXXPushMessage;

import eb.android.AppParam;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/** The notice categories: PmHuDongTongZhiChildActivity (the app's tab) and HuDongTongZhiChildActivity (ty 13 push). */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Before
	public void setUp() throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		ServerRule.login("stu1", "111111");
	}

	/** Opens the category ty as the 互动 tab does and waits for the server's rows. */
	private ListView open(Class<? extends Activity> c, int ty, int rows) throws Exception {
		GroupBean bean = new GroupBean();
		bean.setTy(ty);
		Activity a = Robolectric.buildActivity(c, new Intent().putExtra("groupbean", bean)).setup().get();
		assertTrue(ServerRule.titleFits(a));
		ListView list = (ListView) a.findViewById(R.id.lv_main_tz);
		// Waits for an exact count, so a list that overshoots times out rather than passing.
		ServerRule.await(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Lists the ids in adapter order, each followed by a space, for example "p20 p2 p1 ".
	 */
	private static String ids(ListView list) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s += ((YXXPushMessage) list.getAdapter().getItem(i)).getId() + " ";
		}
		return s;
	}

	private void serverPush(String id, long time, String body) throws Exception {
		// Single quotes become double quotes, so tests can write the body JSON inside Java
		// strings. status starts at 0, and the tests expect opening the notice to set it to 7.
		JSONObject p = new JSONObject().put("id", id).put("userid", "stu1").put("body", new JSONObject(body.replace('\'', '"')))
				.put("status", 0).put("push_time", time);
		rule.server.data.seed.getJSONArray("pushes").put(p);
	}

	/** Kept notices newest first, newer ones from the server, pull to refresh, opening one. */
	private void categoryKeepsFetchesAndOpens(Class<? extends Activity> c) throws Exception {
		// The first open shows the two seeded notices, so the second open shows them together with
		// the new server push.
		open(c, 2, 2);
		serverPush("p20", 1765800000000L, "{'ty':2,'target':'activity','nr':'运动会'}");
		ListView list = open(c, 2, 3);
		// p20 comes first because it is the newest.
		assertEquals("p20 p2 p1 ", ids(list));
		serverPush("p21", 1765900000000L, "{'ty':2,'nr':'x'}");
		// SwipeRefreshLayout has no public getter for its listener. Reflection reads the private
		// mListener and calls it, as a pull would.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
		ServerRule.await(() -> list.getAdapter().getCount() == 4);
		assertEquals("p21 p20 p2 p1 ", ids(list));
		// Position 1 is p20, whose target is activity, so it opens XiaoxiToZhiXun with its nr in
		// the launch bundle.
		list.performItemClick(null, 1, 1);
		Intent it = shadowOf((Activity) list.getContext()).getNextStartedActivityForResult().intent;
		assertEquals(XiaoxiToZhiXun.class.getName(), it.getComponent().getClassName());
		assertEquals("运动会", it.getBundleExtra("launchBundle").getString("zxnr"));
		JSONObject p = rule.server.data.find("pushes", "id", "p20");
		// Opening the notice is reported to the server, which sets the push's status to 7.
		ServerRule.await(() -> p.getInt("status") == 7);
	}

	@Test
	public void tabCategory() throws Exception {
		categoryKeepsFetchesAndOpens(PmHuDongTongZhiChildActivity.class);
	}

	@Test
	public void pushedCategory() throws Exception {
		categoryKeepsFetchesAndOpens(HuDongTongZhiChildActivity.class);
	}

	/** An answer-sheet push without its test number or subject opens nothing and is marked read. */
	@Test
	public void answerSheetWithoutTestNumberOpensNothing() throws Exception {
		// param has kmh but no test number, so a click on this row must start nothing.
		serverPush("p30", 1765800000000L, "{'ty':14,'target':'activity','nr':'答题卡','param':{'kmh':'02'}}");
		// Both activities must behave the same way.
		for (Class<? extends Activity> c : Arrays.asList(PmHuDongTongZhiChildActivity.class, HuDongTongZhiChildActivity.class)) {
			ListView list = open(c, 14, 1);
			list.performItemClick(null, 0, 0);
			assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
		}
		JSONObject p = rule.server.data.find("pushes", "id", "p30");
		// The notice still counts as read: its status on the server becomes 7.
		ServerRule.await(() -> p.getInt("status") == 7);
	}

	/** A news row recycled for another item no longer shows the first item's picture. */
	@Test
	public void recycledNewsRowDropsTheOldPicture() throws Exception {
		// A real picture 40 pixels wide for p31. p32 points to a file that does not exist.
		File a = ServerRule.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png"), 40, 20);
		serverPush("p31", 1765800000000L, "{'ty':1,'title':'a','param':{'picUrl':'" + Uri.fromFile(a) + "'}}");
		serverPush("p32", 1765900000000L, "{'ty':1,'title':'b','param':{'picUrl':'file:///none/b.png'}}");
		ListView list = open(PmHuDongTongZhiChildActivity.class, 1, 2);
		// p31 is older, so it sits at position 1. Its view is built fresh with no view to recycle.
		View row = list.getAdapter().getView(1, null, list);
		ImageView img = (ImageView) row.findViewById(R.id.img_hd_tz_item_newsingle_conter);
		ServerRule.await(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 40);
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// Reusing the same row for position 0, whose picture cannot load, must replace the old
		// bitmap rather than leave it showing.
		assertSame(row, list.getAdapter().getView(0, row, list));
		assertNotSame(shown, ((BitmapDrawable) img.getDrawable()).getBitmap());
	}

	/** Clicks row i's button, waits for the server to mark its push done and the row to show it; returns the row's text. */
	private String press(ListView list, int i, String id) throws Exception {
		list.getAdapter().getView(i, null, list).findViewById(R.id.btn_hd_tz_item_sys_yes).performClick();
		JSONObject p = rule.server.data.find("pushes", "id", id);
		// oper_status 1 on the server and a non-empty row text together show that the action made
		// the full round trip.
		ServerRule.await(() -> p.getInt("oper_status") == 1 && done(list, i).length() > 0);
		return done(list, i);
	}

	private static String done(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_hd_tz_item_sys_yes)).getText().toString();
	}

	@Test
	public void requestsAreAgreedAndNoticesConfirmed() throws Exception {
		// Remembers stu1's account the way the login screen would, before the confirmation is
		// pressed.
		AppParam.getInstance().setRememberAccount("stu1"); // as the login screen does
		assertEquals("已收到", press(open(PmHuDongTongZhiChildActivity.class, 3, 1), 0, "p3"));
		// Switches to tea1, whose category 0 holds the two requests p6 and p7.
		ServerRule.login("tea1", "444444");
		ListView list = open(PmHuDongTongZhiChildActivity.class, 0, 2);
		assertEquals("p7 p6 ", ids(list));
		// Each request is agreed separately, and each row then reads 已同意.
		assertEquals("已同意", press(list, 0, "p7"));
		assertEquals("已同意", press(list, 1, "p6"));
	}
}
