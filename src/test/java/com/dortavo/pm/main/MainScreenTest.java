/*
 * Tests the main screen: switching tabs, the home web page and its JavaScript bridge, a failed
 * load, the mine page with its user data and the avatar change by camera and clipping, the
 * settings screens, and the WdZt page. setUp recreates the state the login screen leaves behind:
 * the school URL, a logged-in stu1, the remembered account, the qd URL and code, and the token.
 * Only then does it build MainActivity, which reads all of these. next() checks and consumes the
 * activity that main started next, and setting() opens the settings through the mine tab.
 */
package com.dortavo.pm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dortavo.pm.R;
import com.dortavo.pm.certificate.AddCertificate;
import com.dortavo.pm.certificate.UpdateCertificate;
import com.dortavo.pm.login.InitAppActivity;
import com.dortavo.pm.login.MyLoginActivity;
import com.dortavo.pm.utils.JavaInterface;
import com.dortavo.pm.video.MovieActivity;
import com.dortavo.pm.wd.WdZtActivity;
import com.dortavo.yxx.android.main.LoginUser;

import com.nostra13.universalimageloader.core.ImageLoader;

import eb.android.AppParam;
import eb.android.utils.PictureUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

/** The main screen as the login screen leaves it: logged in, the school's addresses and token kept. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * JUnit requires rule fields to be public; the avatar test adds server data through
	 * rule.server.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	private MainActivity main;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		// The order matters: the login must come before LoginUser.getToken() is read, and main is
		// built last so it sees every value set above.
		AppParam.getInstance().setSpecAppUrl("http://school1.example/planMe_m");
		ServerRule.login("stu1", "111111");
		AppParam.getInstance().setRememberAccount("stu1");
		PmApplication.putQdUrlAndCode("http://school1.example/planMe_qd", "S001", "http://school1.example/planMe_m");
		((PmApplication) RuntimeEnvironment.getApplication()).setToken(LoginUser.getToken());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pager = (ViewPager) main.findViewById(R.id.main_viewpager);
	}

	@Test
	public void tabsSwitchByTapAndSwipeAndBackAsksToLeave() throws Exception {
		// The indicator ids do not follow the page order: indicator four selects page 2 and
		// indicator one selects page 0.
		main.findViewById(R.id.ccit_indicator_four).performClick();
		assertEquals(2, pager.getCurrentItem());
		main.findViewById(R.id.ccit_indicator_one).performClick();
		assertEquals(0, pager.getCurrentItem());
		swipeLeft();
		assertEquals(1, pager.getCurrentItem());
		// Back brings up an exit confirmation; its positive button is pressed inside
		// ServerRule.exits, which must return true.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确实要退出系统吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(ServerRule.exits(new Runnable() {
			public void run() {
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}));
		assertTrue(main.isFinishing()); // the running application's exit closes its screens
	}

	@Test
	public void homeLoadsSchoolPageWithBridge() throws Exception {
		WebView web = (WebView) main.findViewById(R.id.webview_home);
		assertEquals("http://school1.example/planMe_qd", shadowOf(web).getLastLoadedUrl());
		// The bridge is registered on the WebView under JavaInterface.FLAG, so the tests call its
		// methods directly, as the page's script would.
		JavaInterface js = (JavaInterface) shadowOf(web).getJavascriptInterface(JavaInterface.FLAG);
		String token = js.getAndroidToken();
		// The token string is checked by substrings, so these checks depend on its exact spacing:
		// "token" and "code" have a space around the colon, while "userId" has none.
		assertTrue(token, token.contains("\"token\" : \"" + LoginUser.getToken() + "\"") && token.contains("\"code\" : \"S001\"")
				&& token.contains("\"userId\":\"stu1\""));
		// "my" opens WdZtActivity with the path as its url; "doc1" parses the JSON and opens
		// ZixunActivity with its url and title.
		js.toActivity("my", "/#!/state");
		assertEquals("/#!/state", next(WdZtActivity.class).getStringExtra("url"));
		js.toActivity("doc1", "{\"imgurl\":\"i.png\",\"title\":\"通知\",\"url\":\"http://school1.example/a\"}");
		Intent zx = next(ZixunActivity.class);
		assertEquals("http://school1.example/a", zx.getStringExtra("url"));
		assertEquals("通知", zx.getStringExtra("title"));
		js.addCertificate();
		next(AddCertificate.class);
		js.updateCertificate("i1");
		assertEquals("i1", next(UpdateCertificate.class).getStringExtra("iconid"));
		js.MovieRecorderActivity();
		next(MovieActivity.class);
		js.goBackWebView();
		assertTrue(((PmApplication) main.getApplication()).isWebViewGoBack());
		js.goToTz();
		// goToTz posts the page switch to the main looper, so the looper is idled before the pager
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		js.closeWebView();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeLoadFailureShowsReload() {
		WebView web = (WebView) main.findViewById(R.id.webview_home);
		View reload = main.findViewById(R.id.ibtn_load_failure_gkzy);
		// The load error is reported through the WebView's own client; it must show the reload
		// button and the failure toast.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "http://school1.example/planMe_qd");
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		// A different URL is loaded first, so the reload click is seen to load the school page
		// again.
		web.loadUrl("about:blank");
		reload.performClick();
		assertEquals("http://school1.example/planMe_qd", shadowOf(web).getLastLoadedUrl());
		// A start followed by a finish for the school page hides the reload button again.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://school1.example/planMe_qd", null);
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://school1.example/planMe_qd");
		assertEquals(View.GONE, reload.getVisibility());
	}

	@Test
	public void mineShowsUserFromServerAndOpensItsScreens() throws Exception {
		main.findViewById(R.id.ccit_indicator_four).performClick();
		final TextView name = (TextView) main.findViewById(R.id.tv_username);
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				// The user's name arrives from the server after the tab opens, so the test waits
				// for non-empty text.
				return name.length() > 0;
			}
		});
		assertEquals("张小明", name.getText().toString());
		assertEquals("A", ((TextView) main.findViewById(R.id.tv_zhnlzs_value)).getText().toString());
		GridView grid = (GridView) main.findViewById(R.id.gv_item);
		// Six grid items are shown; item 0 opens WdZtActivity on the state path and item 2 opens
		// MovieActivity.
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("/#!/state", next(WdZtActivity.class).getStringExtra("url"));
		grid.performItemClick(null, 2, 2);
		next(MovieActivity.class);
		main.findViewById(R.id.btn_setting).performClick();
		next(SettingActivity.class);
	}

	/** The colour drawn at the middle of the view. */
	private static int middle(View v) {
		// The view is drawn into a bitmap of its own size, and the pixel at the centre is read, so
		// a check sees what is actually drawn.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mineShowsAvatarFromServerAndChangesItByCameraAndClip() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 red PNG is added to the server's icons for stu1 as Base64, so the mine tab has
		// an avatar to download.
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		rule.server.data.seed.getJSONArray("icons").put(new JSONObject().put("iconid", "s1").put("userid", "stu1")
				.put("mc", "stu1.png").put("img", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
		main.findViewById(R.id.ccit_indicator_four).performClick();
		final File head = new File(PictureUtils.getHeadPhotoPath("stu1", "s1", main));
		// The avatar is first saved to the head photo path and then shown, so the test waits for
		// the file and then for red in the middle of the view.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return head.exists();
			}
		});
		View tx = main.findViewById(R.id.iv_tx);
		ServerRule.await(() -> middle(tx) == Color.RED);
		tx.performClick();
		// Item 1 of the avatar dialog starts the camera, with EXTRA_OUTPUT naming the file the
		// photo must be written to.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// No camera runs, so a 20 by 10 image is written to that file with ServerRule.png before
		// the result is delivered.
		ServerRule.png(new File(photo), 20, 10);
		// The result carries no data, so the screen has to read the photo from the output file; it
		// then starts clipping with that path and the type touxiang.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult clip = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(photo, clip.intent.getStringExtra("path"));
		assertEquals("touxiang", clip.intent.getStringExtra("type"));
		ClipPictureActivity c = Robolectric.buildActivity(ClipPictureActivity.class, clip.intent).setup().get();
		c.findViewById(R.id.btn_clip_ok).performClick();
		// The clip screen's result goes back to main. Its path must be the head photo file, and
		// the file's length must equal the byte array it returned.
		shadowOf(main).receiveResult(clip.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals(head.getPath(), shadowOf(c).getResultIntent().getStringExtra("path"));
		assertEquals(shadowOf(c).getResultIntent().getByteArrayExtra("data").length, head.length());
		// The view then shows the new image, whose middle is black instead of the seeded red.
		ServerRule.await(() -> middle(tx) == Color.BLACK);
	}

	@Test
	public void settingChangesPasswordOnServer() throws Exception {
		setting().findViewById(R.id.layout_setting_xgmm).performClick();
		ModifyPwdActivity m = Robolectric.buildActivity(ModifyPwdActivity.class, next(ModifyPwdActivity.class)).setup().get();
		// With the old password empty, then the new one empty, each press only shows a toast; the
		// request is sent only once both are filled in.
		m.findViewById(R.id.bt_change_pwd_ok).performClick();
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		((EditText) m.findViewById(R.id.ed_old_pwd)).setText("111111");
		m.findViewById(R.id.bt_change_pwd_ok).performClick();
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		((EditText) m.findViewById(R.id.ed_new_pwd)).setText("654321");
		m.findViewById(R.id.bt_change_pwd_ok).performClick();
		ServerRule.await(ServerRule.toast("修改密码成功"));
		// The new password must log in on the server and the old one must be refused, with the
		// reason in the exception message.
		ServerRule.login("stu1", "654321");
		try {
			ServerRule.login("stu1", "111111");
			fail("the old password must be refused");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("密码错误"));
		}
	}

	@Test
	public void settingClearsImageCaches() throws Exception {
		ImageLoader loader = PmApplication.getImageLoader();
		// One entry is put into the memory cache and one into the disk cache, so the clear can be
		// seen to empty both.
		loader.getMemoryCache().put("k", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		loader.getDiskCache().save("http://school1.example/a.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		setting().findViewById(R.id.layout_setting_qlhh).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.await(ServerRule.toast("清理完成"));
		assertTrue(loader.getMemoryCache().keys().isEmpty());
		assertFalse(loader.getDiskCache().get("http://school1.example/a.png").exists());
	}

	@Test
	public void settingAboutShowsVersionIntroAndUpdateCheck() throws Exception {
		setting().findViewById(R.id.layout_setting_gy).performClick();
		GuangyuActivity g = Robolectric.buildActivity(GuangyuActivity.class, next(GuangyuActivity.class)).setup().get();
		String version = g.getPackageManager().getPackageInfo(g.getPackageName(), 0).versionName;
		// The version line is the app name, then "V", then the package's versionName.
		assertEquals(g.getString(R.string.app_name) + "V" + version, ((TextView) g.findViewById(R.id.tv_guanyu_bb)).getText().toString());
		g.findViewById(R.id.layout_guanyu_rjjs).performClick();
		Intent intro = shadowOf(g).getNextStartedActivity();
		assertEquals(InitAppActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("about", intro.getStringExtra("type"));
		g.findViewById(R.id.layout_guanyu_jcgx).performClick();
		// The update check may end in either a dialog or a toast, so the test only requires that
		// one of them appears.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	@Test
	public void settingExitLogsOutToLogin() throws Exception {
		// Confirming exit must start the login screen, set the logout flag and finish main.
		setting().findViewById(R.id.btnexit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MyLoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppParam.getInstance().isLogout());
		assertTrue(main.isFinishing());
	}

	@Test
	public void wdZtShowsItsPage() {
		Intent i = new Intent(main, WdZtActivity.class).putExtra("url", "/#!/state");
		WdZtActivity w = Robolectric.buildActivity(WdZtActivity.class, i).setup().get();
		WebView web = (WebView) w.findViewById(R.id.webview_wdzt);
		// The loaded URL starts with the qd URL followed by the state path and a further "/", so
		// only that prefix is fixed.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://school1.example/planMe_qd/#!/state/"));
		// the school's pages open here, beside the app's bridge; another site's go to the browser
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://school1.example/planMe_qd/zt/2"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/"));
		// Another site's URL is handed to an activity started with that URL as its data.
		assertEquals("http://www.example.org/", shadowOf(w).getNextStartedActivity().getDataString());
	}

	private SettingActivity setting() {
		main.findViewById(R.id.ccit_indicator_four).performClick();
		main.findViewById(R.id.btn_setting).performClick();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup().get();
		// Every opening of settings also requires that its title fits, as ServerRule.titleFits
		// judges it.
		assertTrue(ServerRule.titleFits(s));
		return s;
	}

	private Intent next(Class<?> c) {
		// Each call consumes one recorded start, so calls must follow the order in which main
		// started its activities.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private void swipeLeft() {
		// The swipe presses at 90% of the width, makes eight moves 30 ms apart of 10% each, and
		// lifts at 10% after 300 ms, which drags 80% of the width to the left.
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
	}
}
