/*
 * Exercises Login against the stub server, whose sessions map the tests inspect. A full login
 * stores the user and account. autoLogin restores a dropped session with the remembered password.
 * A second login for the same account asks before it ends the first session, and logout clears
 * both the user and the server session. The activity form of login completes asynchronously, so
 * loginedOrDialog polls until the action runs or a dialog appears.
 */
package eb.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import eb.android.AppParam;
import eb.android.DialogAction;
import eb.client.ClientLoginUser;
import eb.http.HttpClient;
import eb.http.HttpClientManager;
import eb.user.UserService;
import eb.client.ClientFactory;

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
public class LoginTest {

	@Rule
	public ServerRule rule = new ServerRule();

	private Activity activity;
	/**
	 * A one-element array lets the anonymous action record a completed login for the assertions.
	 */
	private final boolean[] logined = new boolean[1];
	private final DialogAction action = new DialogAction() {
		public boolean action() {
			logined[0] = true;
			return true;
		}
	};
	private final Callable<Boolean> loginedOrDialog = new Callable<Boolean>() {
		public Boolean call() {
			return logined[0] || ShadowAlertDialog.getLatestAlertDialog() != null;
		}
	};

	@Before
	public void setUp() throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void loginKeepsUserAndAccount() throws Exception {
		Login.login("stu1", "111111", false, activity, action, true, 0);
		ServerRule.await(loginedOrDialog);
		assertTrue(logined[0]);
		assertEquals("stu1", ClientLoginUser.user.getUser().getUserid());
		assertEquals("张小明", ClientLoginUser.user.getUser().getUserName());
		assertEquals("stu1", RuntimeEnvironment.getApplication().getSharedPreferences("AppParam", Context.MODE_PRIVATE)
				.getString("loginAccount", null));
		assertFalse(Login.isSessionInvidate());
	}

	@Test
	public void autoLoginAfterServerDroppedSession() throws Exception {
		// The short overload, with no activity or action, sets up a session before the test
		// begins.
		Login.login("stu1", "111111", null, null, null, null, false, true);
		AppParam.getInstance().setRememberPassword("111111");
		// Clearing the server's sessions leaves the client holding a session the server no longer
		// knows, which isSessionInvidate then reports.
		rule.server.sessions.clear();
		assertTrue(Login.isSessionInvidate());
		assertTrue(Login.autoLogin());
		assertFalse(Login.isSessionInvidate());
		assertEquals(1, rule.server.sessions.size());
	}

	@Test
	public void loginElsewhereIsForcedOutAfterConfirm() throws Exception {
		Login.login("stu1", "111111", null, null, null, null, false, true);
		// The first login's client is set aside and replaced with a fresh one, and the user is
		// cleared, so the next login comes as if from another device.
		HttpClient elsewhere = HttpClientManager.getInstance().getHttpClient();
		HttpClientManager.getInstance().resetHttpClient();
		ClientLoginUser.user = null;

		Login.login("stu1", "111111", false, activity, action, true, 0);
		ServerRule.await(loginedOrDialog);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(logined[0]);
		assertNull(ClientLoginUser.user);
		// Confirming the dialog lets the login go ahead and run the action.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return logined[0];
			}
		});
		assertEquals("stu1", ClientLoginUser.user.getUser().getUserid());
		assertTrue(AppParam.getInstance().isLoginUseAccount());
		// After confirming, exactly one server session remains, and it belongs to the new login.
		assertEquals(1, rule.server.sessions.size());
		// Putting the old client back shows that its session was ended: any call made through it
		// fails with the session-lost message.
		HttpClientManager.getInstance().setHttpClient(elsewhere);
		try {
			ClientFactory.createService(UserService.class).getValueFromSession("check");
			fail("the earlier session must be ended");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("会话丢失"));
		}
	}

	@Test
	public void logoutEndsServerSession() throws Exception {
		Login.login("stu1", "111111", null, null, null, null, false, true);
		Login.logout();
		assertNull(ClientLoginUser.user);
		assertTrue(AppParam.getInstance().isLogout());
		// Logout removes the session on the server as well as the local user.
		assertTrue(rule.server.sessions.isEmpty());
	}
}
