/*
 * Tests the login path with Robolectric against the server that ServerRule runs: the intro on
 * first start, school choice, form checks, right and wrong logins, and starting from a kept login.
 * form() opens the login form with the logout flag set and waits until the school list has loaded;
 * login() fills that form and submits it. keepLogin() leaves a live server session and a
 * remembered password but no user in memory, which is the state a restart after a kept login
 * begins from. started() and message() read what Robolectric recorded for the application and the
 * latest dialog.
 */
package com.dortavo.pm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dortavo.pm.R;
import com.dortavo.pm.main.MainActivity;
import com.dortavo.pm.main.PmApplication;

import eb.android.AppParam;
import eb.client.ClientLoginUser;
import eb.http.HttpClientManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Rule
	public ServerRule rule = new ServerRule();

	@Before
	public void setUp() {
		// Every test starts from school1's address; formListsSchoolsAndChoosingOneSetsTheServer
		// shows that choosing a school replaces it.
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
	}

	@Test
	public void firstStartShowsIntroThenLoginLaterStartsGoStraightToLogin() {
		// The first start opens the intro with type firstlogin. Once its start button is pressed,
		// a second AppEntry goes straight to the login screen, so the first-start mark persists
		// between activities.
		Robolectric.buildActivity(AppEntry.class).setup();
		Intent next = started();
		assertEquals(InitAppActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("firstlogin", next.getStringExtra("type"));
		Activity intro = Robolectric.buildActivity(InitAppActivity.class, next).setup().get();
		intro.findViewById(R.id.btn_init_app_start).performClick();
		assertEquals(MyLoginActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(intro.isFinishing());
		Robolectric.buildActivity(AppEntry.class).setup();
		assertEquals(MyLoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void formListsSchoolsAndChoosingOneSetsTheServer() throws Exception {
		MyLoginActivity a = form();
		Button school = (Button) a.findViewById(R.id.btn_dq);
		assertEquals("第一中学", school.getText().toString());
		school.performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.js_pop_list);
		// Two schools are listed; choosing item 1 changes both the button text and the app's URL.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("实验学校", school.getText().toString());
		assertEquals("http://school2.example/planMe_m", AppParam.getInstance().getSpecAppUrl());
	}

	@Test
	public void emptyUserOrPasswordIsRefused() throws Exception {
		MyLoginActivity a = form();
		// The user name is checked first, and the password only once a user name is set; neither
		// empty case logs in.
		a.findViewById(R.id.btLogin).performClick();
		assertEquals("请输入用户名", message());
		((EditText) a.findViewById(R.id.edUserId)).setText("stu1");
		a.findViewById(R.id.btLogin).performClick();
		assertEquals("请输入密码", message());
		assertNull(ClientLoginUser.user);
	}

	@Test
	public void rightLoginOpensMainKeepingSchoolAddresses() throws Exception {
		login("stu1", "111111");
		// The test waits for MainActivity to start, then checks the addresses and code that the
		// login stored in PmApplication.
		ServerRule.started(RuntimeEnvironment.getApplication(), MainActivity.class);
		assertEquals("http://school1.example/planMe_qd", PmApplication.getQdUrl());
		assertEquals("http://school1.example/planMe_m", PmApplication.getUrl());
		assertEquals("S001", PmApplication.getCode());
	}

	@Test
	public void wrongLoginShowsTheReason() throws Exception {
		login("stu1", "bad");
		// The error dialog appears only after the server replies, so the test polls for both the
		// dialog and its message.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && "密码错误".equals(message());
			}
		});
	}

	@Test
	public void keptLoginStartsWithoutForm() throws Exception {
		keepLogin();
		Activity a = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
		ServerRule.started(RuntimeEnvironment.getApplication(), MainActivity.class);
		// The login button is absent because the form is never built; the server still holds
		// exactly one session after the automatic login.
		assertNull(a.findViewById(R.id.btLogin));
		assertEquals("stu1", ClientLoginUser.user.getUser().getUserid());
		assertEquals(1, rule.server.sessions.size());
	}

	@Test
	public void autoLoginExitLogsOutToTheForm() throws Exception {
		keepLogin();
		Activity a = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
		// Exiting from the automatic-login screen sets the logout flag and starts the login screen
		// again.
		a.findViewById(R.id.btn_exit).performClick();
		assertEquals(MyLoginActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(AppParam.getInstance().isLogout());
	}

	/** Logs in, then ends the app as its own exit does: the server keeps the session, the app's memory goes. */
	private static void keepLogin() throws Exception {
		ServerRule.login("stu1", "111111");
		AppParam.getInstance().setRememberPassword("111111");
		// Clearing the user and resetting the HTTP client removes the app's memory of the login,
		// while the session stays on the server.
		ClientLoginUser.user = null;
		HttpClientManager.getInstance().resetHttpClient();
	}

	private MyLoginActivity form() throws Exception {
		// With the logout flag set, the login screen shows its form instead of logging in
		// automatically, as autoLoginExitLogsOutToTheForm shows.
		AppParam.getInstance().setLogout(true);
		final MyLoginActivity a = Robolectric.buildActivity(MyLoginActivity.class).setup().get();
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				// The school button keeps its placeholder text until the school list arrives, so a
				// changed text means the form is ready.
				return !"选择学校".equals(((Button) a.findViewById(R.id.btn_dq)).getText().toString());
			}
		});
		return a;
	}

	private void login(String user, String pwd) throws Exception {
		MyLoginActivity a = form();
		((EditText) a.findViewById(R.id.edUserId)).setText(user);
		((EditText) a.findViewById(R.id.edPwd)).setText(pwd);
		a.findViewById(R.id.btLogin).performClick();
	}

	private static Intent started() {
		// The application's shadow records activities started from any context, not just one
		// activity's own starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
