package com.dortavo.yxx.android.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.utils.ShareEntity;
import com.dortavo.yxx.android.utils.WeiboShareActivity;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;

import eb.android.AppParam;
import eb.client.ClientFactory;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;
import stubserver.Xxb;

@RunWith(RobolectricTestRunner.class)
public class TsScreensTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Before
	public void setUp() throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		ServerRule.login("stu1", "111111");
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** A finger pulls the view by dy and lets go; the screen's handler waits a second. */
	private static void pull(View v, float dy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 500 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 500 + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The pack as the server lists it to the user logged in. */
	@SuppressWarnings("unchecked")
	private static Ts_xxb pack(String id) throws Exception {
		for (Ts_xxb x : (List<Ts_xxb>) ClientFactory.createService(XsXxbService.class)
				.queryXxbList(LoginUser.getStudent().getId(), 0, null, null, null, null, 1, 10).get("list")) {
			if (x.getId().equals(id)) {
				return x;
			}
		}
		return null;
	}

	private static int res(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void packNotBoughtShowsCollectsSharesAndStaysLockedWhenPaymentFails() throws Exception {
		ServerRule.login("stu2", "222222");
		Ts_xxb x = pack("xxb3");
		TsXxbDetailActivity a = open(TsXxbDetailActivity.class, new Intent().putExtra("xxb", x).putExtra("ts_xxb_detail", x));
		assertEquals("1人在学", text(a, R.id.tv_ts_xxb_detail_zaizuerenshu));
		assertEquals("29.9", text(a, R.id.tv_ts_xxb_detail_money));
		assertEquals("　　时态与从句两个专题的讲解和限时评测。", text(a, R.id.tv_ts_xxb_detail_jj).trim());
		assertEquals(R.drawable.star2, res(a, R.id.iv_star1));
		assertEquals("0%", text(a, R.id.tv_ts_xxb_detail_baifenbi));
		assertTrue(shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath().contains("/ts/wk/xxb3.mp4"));
		for (int id : new int[] { R.id.tv_ts_xxb_detail_zhishishuli, R.id.iv_download }) {
			a.findViewById(id).performClick();
			assertEquals("请先购买", ShadowToast.getTextOfLatestToast());
		}

		a.findViewById(R.id.iv_collection).performClick();
		ServerRule.await(() -> Xxb.held(rule.server.data, "ts_xxb_sc", "stu2", "xxb3") >= 0);
		ServerRule.await(() -> res(a, R.id.iv_collection) == R.drawable.ts_xxb_collection_allready);
		a.findViewById(R.id.iv_collection).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		ServerRule.await(() -> Xxb.held(rule.server.data, "ts_xxb_sc", "stu2", "xxb3") < 0);

		a.findViewById(R.id.iv_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridView) pop.getContentView().findViewById(R.id.gridView)).performItemClick(null, 4, 4);
		Intent weibo = shadowOf(a).getNextStartedActivity();
		assertEquals(WeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals("英语语法专项", ((ShareEntity) weibo.getSerializableExtra("shareEntity")).getTitle());

		a.findViewById(R.id.ll_tx_xxb_detail_by).performClick();
		TsPayOrderActivity pay = open(TsPayOrderActivity.class, shadowOf(a).getNextStartedActivity());
		pay.findViewById(R.id.btn_zfb_pay).performClick();
		ServerRule.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("29.9", rule.server.data.find("dy_dd", "ksh", "stu2").getString("je"));
		ServerRule.await(() -> Looper.getMainLooper().getQueue().isIdle());
		assertFalse(pay.isFinishing());
		TsUtils.gotoTsDetail(pay, pack("xxb3"), null);
		assertEquals(TsXxbDetailActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void collectedPacksListRefreshLoadMoreAndOpen() throws Exception {
		for (int i = 0; i < 10; i++) {
			JSONObject p = new JSONObject(rule.server.data.seed.getJSONArray("ts_xxb").get(0).toString()).put("id", "p" + i);
			rule.server.data.seed.getJSONArray("ts_xxb").put(p);
			rule.server.data.seed.getJSONArray("ts_xxb_sc").put(new JSONObject().put("ksh", "stu1").put("xxbId", "p" + i));
		}
		final TsCollectionActivity a = open(TsCollectionActivity.class, new Intent().putExtra(TsCollectionActivity.TITLE, "我的收藏"));
		final ListView lv = (ListView) a.findViewById(R.id.lv_xxb);
		ServerRule.await(() -> lv.getAdapter().getCount() == 10);
		assertEquals("一元二次方程", ((Ts_xxb) lv.getAdapter().getItem(0)).getName());
		lv.setSelection(9);
		pull(a.findViewById(R.id.refresh_view), -400);
		ServerRule.await(() -> lv.getAdapter().getCount() == 12);
		rule.server.data.seed.getJSONArray("ts_xxb_sc").remove(0);
		lv.setSelection(0);
		pull(a.findViewById(R.id.refresh_view), 400);
		ServerRule.await(() -> lv.getAdapter().getCount() == 10);
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TsXxbDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("古诗词鉴赏", ((Ts_xxb) next.getSerializableExtra("xxb")).getName());
	}
}
