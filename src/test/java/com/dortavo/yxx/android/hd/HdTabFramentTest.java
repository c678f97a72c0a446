/*
 * Shows HdTabFrament in a bare FragmentActivity after a stub-server login and checks its pages, a
 * tab hosted a second time, and the title menu. show logs in and builds the host; put replaces the
 * host's content with a new tab and makes it visible; menu opens the popup from btchoose and taps
 * a row. Views are found through the host, so each check sees whichever tab put installed last.
 */
package com.dortavo.yxx.android.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.pm.login.MyLoginActivity;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.tz.HuDongTongZhiFragment;
import com.dortavo.yxx.android.setting.SettingActivity;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.AppParam;
import eb.client.ClientLoginUser;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class HdTabFramentTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * Set by show and used by put and menu, so show must run before either of them.
	 */
	private FragmentActivity host;

	/** Logs in and shows the tab as the main screen does, made visible. */
	private void show(String user, String pwd) throws Exception {
		// The server URL is set before the login, so the session and the tab's loads use the stub
		// server.
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		ServerRule.login(user, pwd);
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		put();
	}

	/** Puts a new tab in the host's content, in place of any tab there, made visible; returns its pager. */
	private ViewPager put() {
		HdTabFrament tab = HdTabFrament.newInstance(1);
		// commitNow attaches the tab at once, so its view exists when the pager is read.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow();
		// The visible hint is set by hand, as a pager would do for a selected page.
		tab.setUserVisibleHint(true);
		// Idling runs the work the tab posted on being shown.
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewPager) tab.getView().findViewById(R.id.hd_pager);
	}

	/** Opens the title menu and taps the entry at the position. */
	private void menu(int position) {
		host.findViewById(R.id.btchoose).performClick();
		// The popup is not held by the host: it is read back from the application's shadow as the
		// latest shown.
		PopupWindow w = shadowOf(host.getApplication()).getLatestPopupWindow();
		((ListView) w.getContentView().findViewById(R.id.js_pop_list)).performItemClick(null, position, 0);
	}

	@Test
	public void pagesShowTheNoticesOfTheUser() throws Exception {
		show("stu1", "111111");
		// The title shows the logged-in student's name.
		assertEquals("张小明", ((TextView) host.findViewById(R.id.edTitleText)).getText().toString());
		ViewPager pager = (ViewPager) host.findViewById(R.id.hd_pager);
		assertEquals("联系人", pager.getAdapter().getPageTitle(2));
		// Page 0 is the notice page, and page 2 is titled 联系人.
		assertTrue(((HdTabFrament.hdPagerAdapter) pager.getAdapter()).getItem(0) instanceof HuDongTongZhiFragment);
		final ListView notices = (ListView) host.findViewById(R.id.lv_hd_tz);
		// The notice list only gets its adapter once the notices have loaded, so the check waits
		// for it.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return notices.getAdapter() != null;
			}
		});
		assertTrue(notices.getAdapter().getCount() > 0);
		// The user button opens SettingActivity.
		host.findViewById(R.id.bt_user_mes).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/** A tab hosted again, by a new screen (as after rotation) or in place of the first, shows its pages in its own views. */
	@Test
	public void tabHostedAgainBuildsItsOwnPages() throws Exception {
		// The second show builds a new host, and the pager must belong to that host, not to the
		// first one.
		show("stu1", "111111");
		show("stu1", "111111");
		assertSame(host, host.findViewById(R.id.hd_pager).getContext());
		// A third tab put in place of the second still builds its own pages, notice list included.
		assertNotNull(put().findViewById(R.id.lv_hd_tz));
	}

	@Test
	public void menuSwitchesChildAndLogsOut() throws Exception {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(AppMethod.SP, 0);
		// The stored child is stu9, which is not one of par1's students, so the switch below can
		// be seen.
		sp.edit().putString("childName", "stu9").putString("childId", "stu9").commit();
		show("par1", "333333");
		// Row 0 opens a dialog listing par1's students; picking the first one stores stu1 as the
		// child.
		menu(0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("stu1", AppMethod.getChildPreference(host)[1]);

		// Row 4 only shows a toast.
		menu(4);
		assertEquals("加好友：本应用没有此功能", ShadowToast.getTextOfLatestToast());

		// Row 5 asks for confirmation; confirming clears the logged-in user and starts
		// MyLoginActivity.
		menu(5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNull(ClientLoginUser.user);
		assertEquals(MyLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
