/*
 * Robolectric tests of the study-pack screens against the stub server, covering both detail
 * screens, collecting, sharing, rating, a failed payment, taking a test, the answer card, the
 * report, error records, the countdown, the collected list and re-creation. Each test starts
 * logged in as stu1. The helpers build on one another: open runs an activity through setup, and
 * detail opens whichever screen TsUtils.gotoTsDetail starts for a pack. startTest goes on from
 * that screen to the test screen, page flips its pager and returns a page's view, and submit goes
 * through the answer card to the report's intent. Results are checked through the services (pack,
 * answer, XsCtjService) or straight in rule.server.data.
 */
package com.dortavo.yxx.android.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.RatingBar;
import android.widget.VideoView;
import android.webkit.WebView;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.utils.ShareEntity;
import com.dortavo.yxx.android.view.ConfirmDialog;
import com.dortavo.yxx.android.utils.WeiboShareActivity;
import com.dortavo.znpc2.admin.ts.model.Ts_xxb;
import com.dortavo.znpc2.student.ts.service.XsXxbService;
import com.dortavo.zypt2.zzxx.service.ZzxxService;
import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.AppParam;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;
import stubserver.Xxb;

@RunWith(RobolectricTestRunner.class)
public class TsScreensTest {

	/**
	 * The stub server; tests read and seed its data through rule.server.data.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	@Before
	public void setUp() throws Exception {
		// Points the app at the stub server before logging in, so that each test starts as stu1.
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		ServerRule.login("stu1", "111111");
	}

	/**
	 * Runs the activity through setup, so its views and the requests it makes on creation exist
	 * before the test touches them.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** A finger pulls the view by dy and lets go; the screen's handler waits a second. */
	private static void pull(View v, float dy) {
		// Idles a second before the gesture so an earlier refresh's delayed step has run, and a
		// second after so this one's runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// All three events share one time, and a negative dy pulls up while a positive dy pulls
		// down; the collected-list test uses -400 to load more and 400 to refresh.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 500 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 500 + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The pack as the server lists it to the user logged in. */
	@SuppressWarnings("unchecked")
	private static Ts_xxb pack(String id) throws Exception {
		// Searches only the first page of 10 packs for the student logged in, and returns null
		// when the id is not on it.
		for (Ts_xxb x : (List<Ts_xxb>) ClientFactory.createService(XsXxbService.class)
				.queryXxbList(LoginUser.getStudent().getId(), 0, null, null, null, null, 1, 10).get("list")) {
			if (x.getId().equals(id)) {
				return x;
			}
		}
		return null;
	}

	private static int res(Activity a, int id) {
		// Returns the resource id the image's drawable was made from, so it can be compared with
		// R.drawable values.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void packNotBoughtShowsCollectsSharesAndStaysLockedWhenPaymentFails() throws Exception {
		// stu2 has not bought xxb3, so detail opens the unpaid TsXxbDetailActivity.
		ServerRule.login("stu2", "222222");
		TsXxbDetailActivity a = detail("xxb3");
		assertEquals("1人在学", text(a, R.id.tv_ts_xxb_detail_zaizuerenshu));
		assertEquals("29.9", text(a, R.id.tv_ts_xxb_detail_money));
		assertEquals("　　时态与从句两个专题的讲解和限时评测。", text(a, R.id.tv_ts_xxb_detail_jj).trim());
		assertEquals(R.drawable.star2, res(a, R.id.iv_star1));
		assertEquals("0%", text(a, R.id.tv_ts_xxb_detail_baifenbi));
		assertTrue(shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath().contains("/ts/wk/xxb3.mp4"));
		// Before buying, both the knowledge tab and the download button only answer with a toast.
		for (int id : new int[] { R.id.tv_ts_xxb_detail_zhishishuli, R.id.iv_download }) {
			a.findViewById(id).performClick();
			assertEquals("请先购买", ShadowToast.getTextOfLatestToast());
		}

		a.findViewById(R.id.iv_collection).performClick();
		// The test reads a result of held that is 0 or more as a collect row for stu2 and xxb3
		// being stored, and a negative one as the row being gone.
		ServerRule.await(() -> Xxb.held(rule.server.data, "ts_xxb_sc", "stu2", "xxb3") >= 0);
		// The icon changes only after the server replies, so it is awaited separately.
		ServerRule.await(() -> res(a, R.id.iv_collection) == R.drawable.ts_xxb_collection_allready);
		a.findViewById(R.id.iv_collection).performClick();
		// Uncollecting asks first, and the row is removed only after the confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		ServerRule.await(() -> Xxb.held(rule.server.data, "ts_xxb_sc", "stu2", "xxb3") < 0);

		assertEquals("英语语法专项", weibo(a).getTitle());

		a.findViewById(R.id.ll_tx_xxb_detail_by).performClick();
		// Buying starts the pay-order screen, which is opened with the intent the detail screen
		// started.
		TsPayOrderActivity pay = open(TsPayOrderActivity.class, shadowOf(a).getNextStartedActivity());
		pay.findViewById(R.id.btn_zfb_pay).performClick();
		ServerRule.await(ServerRule.toast("支付失败"));
		// The failed payment still left an order for stu2 with the amount 29.9 in dy_dd.
		assertEquals("29.9", rule.server.data.find("dy_dd", "ksh", "stu2").getString("je"));
		// Waits until the main queue is empty, so a finish posted after the failure would already
		// have run.
		ServerRule.await(() -> Looper.getMainLooper().getQueue().isIdle());
		assertFalse(pay.isFinishing());
		assertTrue(detail("xxb3") instanceof TsXxbDetailActivity);
	}

	/** Shares the screen's pack to Weibo, the grid's fifth cell; what the Weibo screen is given. */
	private static ShareEntity weibo(Activity a) throws Exception {
		a.findViewById(R.id.iv_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridView) pop.getContentView().findViewById(R.id.gridView)).performItemClick(null, 4, 4);
		return (ShareEntity) ServerRule.started(a, WeiboShareActivity.class).getSerializableExtra("shareEntity");
	}

	/** The pack's screen as a pack list opens it: the paid one for a pack the server holds as bought. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T detail(String id) throws Exception {
		// A plain activity launches the detail, so the started intent shows which screen
		// gotoTsDetail picked for the pack.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		TsUtils.gotoTsDetail(list, pack(id), null);
		Intent i = shadowOf(list).getNextStartedActivity();
		// The cast is unchecked, so the caller's T must match the screen picked; otherwise the
		// assignment fails with ClassCastException.
		return (T) open((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
	}

	@Test
	public void boughtPackTabsVideoRatingCollectShareAndTest() throws Exception {
		// stu1 holds xxb1 as bought, so the paid screen with tabs opens.
		TsXxbDetailPayOffActivity a = detail("xxb1");
		ViewPager pager = (ViewPager) a.findViewById(R.id.ts_pager);
		assertEquals("简介", pager.getAdapter().getPageTitle(0));
		assertEquals("知识梳理", pager.getAdapter().getPageTitle(1));
		// The intro tab's views appear only after its data loads, so the test waits for them.
		ServerRule.await(() -> a.findViewById(R.id.tv_ts_xxb_detail_jj_zaizuerenshu) != null);
		assertEquals("2人在学", text(a, R.id.tv_ts_xxb_detail_jj_zaizuerenshu));
		// Moves to the second tab and idles so its fragment is made and its web view loads.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl().contains("/ts/zssl/xxb1.html"));
		assertTrue(shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath().contains("/ts/wk/xxb1.mp4"));

		// The first click shows the rating bar and the second sends the three stars.
		a.findViewById(R.id.ll_tx_xxb_detail_pf).performClick();
		((RatingBar) a.findViewById(R.id.rb_tx_xxb_detail_pf)).setRating(3);
		a.findViewById(R.id.ll_tx_xxb_detail_pf).performClick();
		ServerRule.await(() -> Xxb.held(rule.server.data, "ts_xxb_pj", "stu1", "xxb1") >= 0);
		// The pack's average as the server now lists it.
		assertEquals(3.5, pack("xxb1").getAvgPj(), 0);

		// stu1 already collects xxb1, so this click asks to remove it.
		a.findViewById(R.id.iv_collection).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		ServerRule.await(() -> Xxb.held(rule.server.data, "ts_xxb_sc", "stu1", "xxb1") < 0);
		assertEquals("一元二次方程", weibo(a).getTitle());

		// Calls the test button's handler directly with a null view.
		a.testonclick(null);
		ServerRule.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent test = shadowOf(a).getNextStartedActivity();
		assertEquals(TsXxbCePingActivity.class.getName(), test.getComponent().getClassName());
		// The test screen gets the paper's 5 questions in "lxdata".
		assertEquals(5, ((List<?>) test.getSerializableExtra("lxdata")).size());
	}

	/** The test screen as 开始测试 on stu1's bought pack opens it. */
	private TsXxbCePingActivity startTest(String id) throws Exception {
		TsXxbDetailPayOffActivity p = detail(id);
		p.testonclick(null);
		// Either the test screen starts at once or a ConfirmDialog comes first; in that case its
		// OK button is clicked before the started intent is taken.
		ServerRule.await(() -> shadowOf(p).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		if (shadowOf(p).peekNextStartedActivity() == null) {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		}
		return open(TsXxbCePingActivity.class, shadowOf(p).getNextStartedActivity());
	}

	private static View page(TsXxbCePingActivity a, int i) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_ts_cp);
		// Idling after the page change lets the pager make that page's fragment, so its view is
		// not null.
		vp.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		return ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(i).getView();
	}

	/** The view under v that shows this text, or null. */
	private static View byText(View v, String text) {
		// Searches depth first and returns the first match in child order.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> answer(String sth) throws Exception {
		for (Map<String, Object> st : (List<Map<String, Object>>) ClientFactory.createService(ZzxxService.class)
				.getLxjByLxj(null, sth.startsWith("st_3") ? "sj_xxb3_stu1" : "sj_xxb1_stu1").get("stList")) {
			if (st.get("sth").equals(sth)) {
				return st;
			}
		}
		return null;
	}

	/** Answers page 1 (B), page 4 (text) and page 5 (handwriting) of xxb1, jumps by the card, submits; the report's intent. */
	private Intent submitted() throws Exception {
		TsXxbCePingActivity a = startTest("xxb1");
		assertEquals("1/5", text(a, R.id.tv_top_title));
		// The choices on page 1 load asynchronously.
		ServerRule.await(() -> byText(page(a, 0), "B") != null);
		byText(page(a, 0), "B").performClick();
		View zgt = page(a, 3);
		((EditText) zgt.findViewById(R.id.edt_ts_cp_zizhu_shouxie)).setText("x=2或x=3");
		zgt.findViewById(R.id.btn_ts_cp_zizhu_uoload).performClick();
		assertEquals("x=2或x=3", ((TextView) zgt.findViewById(R.id.tv_ts_cp_zizhu_srda)).getText().toString());
		page(a, 4).findViewById(R.id.iv_ts_cp_zizhu_write).performClick();
		ViewGroup pad = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The handwriting dialog is given a 480 by 400 size and laid out before its confirm button
		// is clicked.
		pad.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 480, 400);
		byText(pad, "确定").performClick();
		assertEquals(View.VISIBLE, page(a, 4).findViewById(R.id.fl_ts_cp_zizhu_show_answer1).getVisibility());

		a.findViewById(R.id.btn_top_jiaojuan).performClick();
		// The answer card is started for a result; tapping its cell 3 and passing the result back
		// moves the pager to page 4 (index 3).
		Intent card = shadowOf(a).getNextStartedActivityForResult().intent;
		TsXxbDaTiKaActivity k = open(TsXxbDaTiKaActivity.class, card);
		((GridView) k.findViewById(R.id.gv_ts_datika)).performItemClick(null, 3, 3);
		// Robolectric does not return the result by itself, so the test delivers it.
		shadowOf(a).receiveResult(card, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
		assertEquals(3, ((ViewPager) a.findViewById(R.id.vp_ts_cp)).getCurrentItem());
		return submit(a);
	}

	/** Opens the answer card and submits there; the report's intent. */
	private static Intent submit(TsXxbCePingActivity a) throws Exception {
		a.findViewById(R.id.btn_top_jiaojuan).performClick();
		TsXxbDaTiKaActivity k = open(TsXxbDaTiKaActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
		k.findViewById(R.id.tv_ts_ddk_upload).performClick();
		// Submitting from the card starts the report, and its intent is returned.
		return ServerRule.started(k, TsXxbDaTiBaoGaoActivity.class);
	}

	/** Takes a photo as the answer of page i, the camera writing its file. */
	private static void photo(TsXxbCePingActivity a, int i) throws Exception {
		page(a, i).findViewById(R.id.iv_ts_cp_zizhu_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The camera's shadow writes nothing, so the file is made at the EXTRA_OUTPUT path before
		// the result comes back OK.
		ServerRule.file(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Records a voice answer on the page, holding the button two seconds. */
	private static void record(View zgt) throws Exception {
		zgt.findViewById(R.id.iv_ts_cp_zizhu_vioce).performClick();
		View rcd = zgt.findViewById(R.id.btn_rcd);
		// Pressing the button starts recording and releasing it after two seconds ends it.
		rcd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// the microphone's shadow records nothing: put the recording where the page names it
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// Names go to the second, so both the previous second and the current one are written;
		// this covers a tick between the press and the loop.
		for (long t = System.currentTimeMillis() - 1000; t <= System.currentTimeMillis(); t += 1000) {
			ServerRule.file(new File(PictureUtils.getSaveTemp(LoginUser.userDir, "voice"), f.format(new Date(t)) + ".amr"));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		rcd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void photoAfterTextAndGalleryAnswersAndTheClock() throws Exception {
		TsXxbCePingActivity a = startTest("xxb1");
		// Moving the start 65 seconds back makes the next tick of the untimed clock show 01:05.
		a.startTime = new Date(System.currentTimeMillis() - 65000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("01:05", text(a, R.id.tv_top_time));
		View zgt = page(a, 3);
		((EditText) zgt.findViewById(R.id.edt_ts_cp_zizhu_shouxie)).setText("x=1");
		zgt.findViewById(R.id.btn_ts_cp_zizhu_uoload).performClick();
		// The photo is taken after the text answer on the same page, and the submitted file for
		// st_204 is the .jpg.
		photo(a, 3);

		// Adds a gallery row, reads the path it was given and creates that file, so the page can
		// read the picture chosen.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "g.png");
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		ServerRule.file(new File(c.getString(0)));
		page(a, 4).findViewById(R.id.iv_ts_cp_zizhu_photo).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		// About 65 seconds have passed, so the time sent to the report starts with "01:".
		assertTrue(submit(a).getStringExtra("xhTime").startsWith("01:"));
		assertTrue(((String) answer("st_204").get("wjlj")).endsWith(".jpg"));
		assertTrue(((String) answer("st_205").get("wjlj")).endsWith(".png"));
	}

	/** A deleted photo or voice answer is not submitted; a photo after a voice answer is. */
	@Test
	public void deletedAnswersStayOutAndAPhotoReplacesAVoice() throws Exception {
		TsXxbCePingActivity a = startTest("xxb1");
		photo(a, 3);
		// The photo is deleted again, and so is the voice recorded on page 5; neither answer has a
		// file once submitted.
		page(a, 3).findViewById(R.id.iv_ts_cp_zizhu_pic_delete1).performClick();
		record(page(a, 4));
		page(a, 4).findViewById(R.id.iv_ts_cp_zizhu_voice_delete).performClick();
		submit(a);
		assertEquals(null, answer("st_204").get("wjlj"));
		assertEquals(null, answer("st_205").get("wjlj"));
		// A second attempt records a voice and then takes a photo on page 5, and the photo is what
		// is submitted.
		TsXxbCePingActivity b = startTest("xxb1");
		record(page(b, 4));
		photo(b, 4);
		submit(b);
		assertTrue(((String) answer("st_205").get("wjlj")).endsWith(".jpg"));
	}

	/** Paging to and fro past a photo answer and back to it: it shows no recycled picture. */
	@Test
	public void pagingAwayAndBackKeepsNoRecycledPicture() throws Exception {
		TsXxbCePingActivity a = startTest("xxb1");
		// Visits every page first so each fragment exists before the photo and the paging to and
		// fro.
		for (int i : new int[] { 1, 2, 3, 4 }) {
			page(a, i);
		}
		photo(a, 4);
		for (int i : new int[] { 3, 4, 3, 2, 1, 2, 3 }) {
			page(a, i);
		}
		assertFalse(recycled(page(a, 4)));
	}

	private static boolean recycled(View page) {
		Drawable d = ((ImageView) page.findViewById(R.id.iv_ts_cp_zizhu_show_pic1)).getDrawable();
		// A missing or non-bitmap drawable counts as not recycled.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().isRecycled();
	}

	/** Back on a paper without a time limit leaves it, and its clock stops with it. */
	@Test
	public void leavingAnUntimedPaperStopsItsClock() throws Exception {
		TsXxbDetailPayOffActivity p = detail("xxb1");
		p.testonclick(null);
		// The controller is kept so the test can end the screen's lifecycle after Back.
		ActivityController<TsXxbCePingActivity> c = Robolectric.buildActivity(TsXxbCePingActivity.class, ServerRule.started(p, TsXxbCePingActivity.class)).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		// After destroy, the start is moved back and a second idled; the clock still reads 0:0:0,
		// so no tick updated it.
		c.get().startTime = new Date(System.currentTimeMillis() - 65000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("0:0:0", text(c.get(), R.id.tv_top_time));
	}

	@Test
	public void takeTestAnswersAnswerCardJumpsAndSubmits() throws Exception {
		submitted();
		// The choice and the text answers are stored as zdda, and the handwriting as a .jpg file.
		assertEquals("B", answer("st_201").get("zdda"));
		assertEquals("x=2或x=3", answer("st_204").get("zdda"));
		assertTrue(((String) answer("st_205").get("wjlj")).endsWith(".jpg"));
		// The unanswered st_202 got an error record of level 4.
		assertEquals(4, ClientFactory.createService(XsCtjService.class).getLxCj("stu1", "sj_xxb1_stu1", "st_202").getCwjb());
	}

	@Test
	public void reportScoresTeacherGradingAndErrorRecord() throws Exception {
		TsXxbDaTiBaoGaoActivity r = open(TsXxbDaTiBaoGaoActivity.class, submitted());
		// The report counts 5 questions and shows 33 for the tms and zql fields.
		assertEquals("5", text(r, R.id.tv_ts_dtbg_tms));
		assertEquals("33", text(r, R.id.tv_ts_dtbg_zql));
		ListView lv = (ListView) r.findViewById(R.id.lv_dtbg);
		// The button on row 4 of the report (index 3) sets st_204's pgfs to 2.
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.btn_ts_dtbg_item_ls).performClick();
		ServerRule.await(() -> Short.valueOf((short) 2).equals(answer("st_204").get("pgfs")));

		// Row 0, a choice question, opens XztCtglActivity with the standard answer B.
		lv.performItemClick(null, 0, 0);
		XztCtglActivity x = open(XztCtglActivity.class, ServerRule.started(r, XztCtglActivity.class));
		assertEquals("标准答案：B", text(x, R.id.tv_bzda));
		ServerRule.await(() -> shadowOf((WebView) x.findViewById(R.id.webview_tm)).getLastLoadDataWithBaseURL() != null);
		x.findViewById(R.id.iv_ts_cp_select_button_bianji).performClick();
		// Editing the error record is a screen started for a result; its result is passed back
		// before the save toast is awaited.
		Intent gl = shadowOf(x).getNextStartedActivityForResult().intent;
		TsCtGlActivity g = open(TsCtGlActivity.class, gl);
		g.findViewById(R.id.rb_ctb_alert_dialog_cwjb_yz).performClick();
		((ViewGroup) g.findViewById(R.id.rg_ctb_alert_dialog_cwlx)).getChildAt(0).performClick();
		((EditText) g.findViewById(R.id.edt_beizhu)).setText("审题不清");
		g.findViewById(R.id.btn_cuotiben_xgbs).performClick();
		shadowOf(x).receiveResult(gl, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		ServerRule.await(ServerRule.toast("保存成功！"));
		Ts_Ctj ct = ClientFactory.createService(XsCtjService.class).getLxCj("stu1", "sj_xxb1_stu1", "st_201");
		// The edited record holds level 3 and the memo typed.
		assertEquals(3, ct.getCwjb());
		assertEquals("审题不清", ct.getMemo());

		// Row 5 (index 4), a subjective question, opens ZgtCtglActivity; its right button and then
		// Back set st_205's pgfs to 1.
		lv.performItemClick(null, 4, 4);
		Intent zg = shadowOf(r).getNextStartedActivityForResult().intent;
		ZgtCtglActivity z = open(ZgtCtglActivity.class, zg);
		z.findViewById(R.id.btn_ts_cp_zizhu_button_right).performClick();
		z.onBackPressed();
		shadowOf(r).receiveResult(zg, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
		ServerRule.await(() -> Short.valueOf((short) 1).equals(answer("st_205").get("pgfs")));
	}

	/** A parent opens the child's report and a subjective question: the error record shown is the child's. */
	@Test
	public void parentOpensTheChildsErrorRecord() throws Exception {
		Intent report = submitted();
		// Adds a record for stu1's st_205, with cwjb 3 and zwzt 1, before the parent logs in; the
		// parent's screen must show these values.
		rule.server.data.array("ts_ctj").put(new JSONObject("{'id':'ct9','ksh':'stu1','lyh':'sj_xxb1_stu1','sth':'st_205','cwjb':3,'zwzt':1}"));
		ServerRule.login("par1", "333333");
		TsXxbDaTiBaoGaoActivity r = open(TsXxbDaTiBaoGaoActivity.class, report);
		((ListView) r.findViewById(R.id.lv_dtbg)).performItemClick(null, 4, 4);
		ZgtCtglActivity z = open(ZgtCtglActivity.class, shadowOf(r).getNextStartedActivityForResult().intent);
		ServerRule.await(() -> "严重".equals(text(z, R.id.tv_ts_cp_zizhu_cuowujibie)));
		assertEquals("已掌握", text(z, R.id.tv_ts_cp_zizhu_zhangwozhuangtai));
	}

	@Test
	public void testActivityOpensItsPaperAndPackContentsOpenAKnowledgePoint() throws Exception {
		Activity t = Robolectric.buildActivity(TestActivity.class).setup().get();
		// TestActivity starts a three-question paper on its own.
		TsXxbCePingActivity cp = open(TsXxbCePingActivity.class, ServerRule.started(t, TsXxbCePingActivity.class));
		assertEquals("1/3", text(cp, R.id.tv_top_title));
		// XxbDetailActivity is opened with an empty intent, and its first group is the
		// knowledge-point list.
		XxbDetailActivity d = open(XxbDetailActivity.class, new Intent());
		ExpandableListView lv = (ExpandableListView) d.findViewById(R.id.ts_expandableListView);
		assertEquals("知识点梳理", lv.getExpandableListAdapter().getGroup(0));
		shadowOf(Looper.getMainLooper()).idle();
		// Loading starts nothing, and only the click on position 1 opens XxbDjActivity.
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		lv.performItemClick(null, 1, 1);
		ServerRule.started(d, XxbDjActivity.class);
	}

	@Test
	public void timeLimitCountsDownAndSubmitsAVoiceAnswerAtZero() throws Exception {
		TsXxbCePingActivity a = startTest("xxb3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// xxb3 is timed: one second after start it shows 0:19:59, that is 20 minutes less one
		// second.
		assertEquals("0:19:59", text(a, R.id.tv_top_time));
		record(page(a, 1));
		// Idling 21 minutes runs past zero; the screen shows the time-up toast and submits, and
		// the recorded voice answer is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
		assertEquals("做题时间到", ShadowToast.getTextOfLatestToast());
		assertEquals("03", ServerRule.started(a, TsXxbDaTiBaoGaoActivity.class).getStringExtra("kmh"));
		assertTrue(((String) answer("st_302").get("wjlj")).endsWith(".amr"));
		assertEquals("03", ClientFactory.createService(XsCtjService.class).getLxCj("stu1", "sj_xxb3_stu1", "st_301").getKmh());
	}

	private static int secondsLeft(TsXxbCePingActivity a) {
		String[] t = text(a, R.id.tv_top_time).split(":");
		// Converts "h:m:s" to seconds; for example "0:19:59" gives (0*60+19)*60+59 = 1199.
		return (Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1])) * 60 + Integer.parseInt(t[2]);
	}

	/** Back's submit stops the countdown: a try that fails (no network) leaves one clock running, a good one none. */
	@Test
	public void timedPaperSubmittedByBackStopsItsCountdown() throws Exception {
		TsXxbCePingActivity a = startTest("xxb3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String port = System.getProperty("http.proxyPort");
		// Proxy port 1 makes the submit fail; the saved port is put back before the second try.
		System.setProperty("http.proxyPort", "1");
		a.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		ServerRule.await(ServerRule.toast("提交出错，请重新提交或联系管理员"));
		int left = secondsLeft(a);
		// 10.5 seconds hold ten ticks, so a drop of exactly 10 shows that one countdown is
		// running, not two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals(left - 10, secondsLeft(a));
		System.setProperty("http.proxyPort", port);
		a.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		ServerRule.started(a, TsXxbDaTiBaoGaoActivity.class);
		// After the submit that succeeds, 21 minutes pass with no time-up toast, so no countdown
		// is left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
		assertFalse(ShadowToast.showedToast("做题时间到"));
	}

	@Test
	public void timedPaperSubmittedByTheAnswerCardStopsItsCountdown() throws Exception {
		submit(startTest("xxb3"));
		// Submitting through the answer card also leaves no countdown to end at zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
		assertFalse(ShadowToast.showedToast("做题时间到"));
	}

	@Test
	public void collectedPacksListRefreshLoadMoreAndOpen() throws Exception {
		// Seeds ten copies of the first pack as p0 to p9, each collected by stu1; the first page
		// shows 10 and loading more brings 12 in all.
		for (int i = 0; i < 10; i++) {
			JSONObject p = new JSONObject(rule.server.data.seed.getJSONArray("ts_xxb").get(0).toString()).put("id", "p" + i);
			rule.server.data.seed.getJSONArray("ts_xxb").put(p);
			rule.server.data.seed.getJSONArray("ts_xxb_sc").put(new JSONObject().put("ksh", "stu1").put("xxbId", "p" + i));
		}
		final TsCollectionActivity a = open(TsCollectionActivity.class, new Intent().putExtra(TsCollectionActivity.TITLE, "我的收藏"));
		final ListView lv = (ListView) a.findViewById(R.id.lv_xxb);
		ServerRule.await(() -> lv.getAdapter().getCount() == 10);
		assertEquals("一元二次方程", ((Ts_xxb) lv.getAdapter().getItem(0)).getName());
		// Scrolls to the last row so the pull up loads the next page.
		lv.setSelection(9);
		pull(a.findViewById(R.id.refresh_view), -400);
		ServerRule.await(() -> lv.getAdapter().getCount() == 12);
		// Drops the first collect row, so the pull-down refresh shows a first page of 10 again,
		// now led by 古诗词鉴赏.
		rule.server.data.seed.getJSONArray("ts_xxb_sc").remove(0);
		lv.setSelection(0);
		pull(a.findViewById(R.id.refresh_view), 400);
		ServerRule.await(() -> lv.getAdapter().getCount() == 10);
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TsXxbDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("古诗词鉴赏", ((Ts_xxb) next.getSerializableExtra("xxb")).getName());
	}

	/** The bought pack's screen is made again (the device turned), then rated: the intro redraws its stars. */
	@Test
	public void rateAfterThePaidScreenIsRecreated() throws Exception {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		TsUtils.gotoTsDetail(list, pack("xxb1"), null);
		// recreate after setup makes the screen again, as a turned device would.
		TsXxbDetailPayOffActivity a = Robolectric.buildActivity(TsXxbDetailPayOffActivity.class, shadowOf(list).getNextStartedActivity()).setup().recreate().get();
		// The intro shows 80% before the rating and 70% after three stars, so the redrawn intro
		// updates.
		ServerRule.await(() -> "80%".equals(text(a, R.id.tv_ts_xxb_detail_jj_baifenbi)));
		a.findViewById(R.id.ll_tx_xxb_detail_pf).performClick();
		((RatingBar) a.findViewById(R.id.rb_tx_xxb_detail_pf)).setRating(3);
		a.findViewById(R.id.ll_tx_xxb_detail_pf).performClick();
		ServerRule.await(ServerRule.toast("评价成功"));
		assertEquals("70%", text(a, R.id.tv_ts_xxb_detail_jj_baifenbi));
	}

	/** The system ends the app behind the bought pack's screen and makes it again in a new process: no session, no shared pack. */
	@Test
	public void paidScreenMadeAgainInANewProcess() throws Exception {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		TsUtils.gotoTsDetail(list, pack("xxb1"), null);
		Intent i = shadowOf(list).getNextStartedActivity();
		Bundle state = new Bundle();
		// Saves the screen's state and destroys it; clearing the session and both fragments'
		// static ts_xxb then leaves what a new process would start with.
		Robolectric.buildActivity(TsXxbDetailPayOffActivity.class, i).setup().saveInstanceState(state).pause().stop().destroy();
		ClientLoginUser.user = null;
		for (Class<?> c : new Class<?>[] { TsXxbDetailJjFragment.class, TsXxbDetailZsslFragment.class }) {
			Field f = c.getDeclaredField("ts_xxb");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Restoring from the saved bundle in that state shows the session-lost toast.
		Robolectric.buildActivity(TsXxbDetailPayOffActivity.class, i).setup(state);
		assertTrue(ShadowToast.showedToast("会话丢失，请重新登录"));
	}
}
