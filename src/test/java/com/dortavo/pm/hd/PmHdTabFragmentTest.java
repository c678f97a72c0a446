/*
 * Tests the interaction tab with Robolectric against the server that ServerRule runs for each
 * test. The tests check that a pending request opens the tab on its session page, that the
 * notices, sessions and contacts pages fill from the server and open their child screens, and that
 * the title menu starts a group chat and logs out. setUp points the app and IM parameters at that
 * server and logs in stu2 and then stu1, so stu1 is the user the screens act for, while stu2's
 * client is kept for sending messages. open() hosts the fragment in a plain FragmentActivity, and
 * list() waits until a page's adapter has rows before a test reads it.
 */
package com.dortavo.pm.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMService;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imc.service.IMCMsgService;
import com.dortavo.pm.R;
import com.dortavo.pm.login.MyLoginActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatActivity;
import com.dortavo.yxx.android.hd.tz.GroupBean;
import com.dortavo.yxx.android.main.MainActivity;

import eb.android.AppParam;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.http.HttpClient;
import eb.http.HttpClientManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PmHdTabFragmentTest {

	/**
	 * JUnit requires rule fields to be public; tests also read the server's sessions and messages
	 * through rule.server.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * Kept so titleMenuStartsAQunChatAndLogsOut can pause, stop and destroy the first host before
	 * it opens the tab again as another user.
	 */
	private ActivityController<FragmentActivity> host;
	private FragmentActivity activity;
	private PmHdTabFragment tab;

	/**
	 * stu2's client, taken from the first login; sendToStu1 swaps it in briefly and then puts the
	 * current client back.
	 */
	private HttpClient stu2;

	@Before
	public void setUp() throws Exception {
		AppParam.getInstance().setSpecAppUrl("http://server1.example:81/planMe_m");
		ParamProviderFactory.getParamProvider().setImDomain("im.school1.example");
		ParamProviderFactory.getParamProvider().setImAppID("planme");
		stu2 = ServerRule.login("stu2", "222222");
		// stu1 logs in last, so it is the current user when the tab is opened; the expected names
		// and lists in the tests are stu1's.
		ServerRule.login("stu1", "111111");
	}

	/** Hosts the tab as the main screen's pager does: made visible, then added. */
	private void open() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		activity = host.get();
		tab = new PmHdTabFragment();
		// The hint is set before the add, so the fragment already counts as visible when its view
		// is created.
		tab.setUserVisibleHint(true);
		// commitNow runs the transaction at once, so tab.getView() is available as soon as open()
		// returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
	}

	private ViewPager pager() {
		return (ViewPager) tab.getView().findViewById(R.id.hd_pager);
	}

	private static String text(ViewGroup g, int i) {
		return ((TextView) g.getChildAt(i)).getText().toString();
	}

	/** The list of the tab's page, once the page has filled it. */
	@SuppressWarnings("unchecked")
	private <T extends AdapterView<?>> T list(final int id) throws Exception {
		// The pages fill their adapters after the server answers, so this polls until the view
		// exists, has an adapter and holds at least one row.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				AdapterView<?> list = (AdapterView<?>) tab.getView().findViewById(id);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		// The unchecked cast returns whatever AdapterView subtype the caller assigns to; a wrong
		// id type fails at the call site with ClassCastException.
		return (T) tab.getView().findViewById(id);
	}

	private static void click(AdapterView<?> list, int position) {
		// The row view is built by the adapter and the position is passed as both position and id;
		// on an ExpandableListView this position counts flat rows, group headers included.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void pushForASessionOpensTheTabOnItUnderTheUserAndATitleSwitches() throws Exception {
		((ZnpcApplication) RuntimeEnvironment.getApplication()).showTab(ZnpcApplication.HUDONG, 1, true);
		Bundle b = new Bundle();
		b.putBoolean("isMain", true);
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("launchBundle", b))
				.setup().get();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
		// This is the tag FragmentPagerAdapter gives the fragment at position 1 of the pager with
		// this id, so it finds the tab the main screen's pager created.
		tab = (PmHdTabFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":1");
		assertEquals(1, pager().getCurrentItem());
		// The title shows the current user's name, here stu1's from the server data.
		assertEquals("张小明", ((TextView) tab.getView().findViewById(R.id.edTitleText)).getText().toString());
		ViewGroup tabs = (ViewGroup) tab.getView().findViewById(R.id.hd_tabs);
		// The three page headers are read in order; clicking the third one must move the inner
		// pager to page 2.
		assertEquals("通知 会话 联系人", text(tabs, 0) + " " + text(tabs, 1) + " " + text(tabs, 2));
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager().getCurrentItem());
	}

	@Test
	public void noticesListCategoriesAndOneOpensItsNotices() throws Exception {
		open();
		ListView list = list(R.id.lv_hd_tz);
		// The server data gives four categories; row 1 shows its title and a count of 1.
		assertEquals(4, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("公告", ((TextView) row.findViewById(R.id.tv_hd_tz_title)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_hd_tz_num)).getText().toString());
		// Clicking row 1 starts the child notice screen with that row's GroupBean, whose type is
		// 2.
		click(list, 1);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(PmHuDongTongZhiChildActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(2, ((GroupBean) it.getSerializableExtra("groupbean")).getTy());
		// The child screen is built from the captured intent, and its list is polled until it
		// holds the category's two notices.
		PmHuDongTongZhiChildActivity child = Robolectric.buildActivity(PmHuDongTongZhiChildActivity.class, it).setup().get();
		final ListView notices = (ListView) child.findViewById(R.id.lv_main_tz);
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return notices.getAdapter().getCount() == 2;
			}
		});
	}

	/** Sends a text to stu1 as stu2. */
	private void sendToStu1(String text) throws Exception {
		// The current client is stu1's; it is saved here and restored after the send, so the
		// screens keep acting as stu1.
		HttpClient stu1 = HttpClientManager.getInstance().getHttpClient();
		HttpClientManager.getInstance().setHttpClient(stu2);
		MsgParse msg = new MsgParse();
		msg.add(new NrText(text));
		// The message goes to stu1's IM address through whichever client is current, so it arrives
		// as sent by stu2.
		ClientFactory.createService(IMCMsgService.class).sendMessage(IMManager.getImUrl("stu1"), msg.getBody());
		HttpClientManager.getInstance().setHttpClient(stu1);
	}

	@Test
	public void sessionsShowLastMessageTimeAndUnreadAndOpenTheChat() throws Exception {
		sendToStu1("你好");
		open();
		// Before the IM service runs, the session row shows the message but no unread badge, so it
		// reads as 0.
		assertEquals("李小红 你好 0", row((ListView) list(R.id.lv_hd_hh)));
		IMManager.startService();
		// Robolectric does not run a started service by itself, so the service is built from the
		// intent that startService queued, and its command is run by hand.
		ServiceController<IMService> service = Robolectric.buildService(IMService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		try {
			// With the service running, the unread count for the earlier message appears as 1; a
			// second message replaces the text and raises the count to 2.
			awaitRow("李小红 你好 1");
			sendToStu1("在吗");
			awaitRow("李小红 在吗 2");
		} finally {
			// Destroyed in finally, so a failed wait does not leave the service running.
			service.destroy();
		}
		View row = ((ListView) tab.getView().findViewById(R.id.lv_hd_hh)).getAdapter().getView(0, null, null);
		// Index 1 is the second message sent ("在吗"); the row's time must be its send time
		// formatted as HH:mm in the default time zone.
		long sent = rule.server.data.messages.get(1).getLong("send_time");
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(sent)),
				((TextView) row.findViewById(R.id.tv_hudong_xiaoxi_time)).getText().toString());
		click((ListView) tab.getView().findViewById(R.id.lv_hd_hh), 0);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		assertEquals("李小红", ((TextView) chat.findViewById(R.id.tv_hudong_tip)).getText().toString());
		// Opening the chat clears the unread count, so the badge is hidden again and reads as 0.
		assertEquals("李小红 在吗 0", row((ListView) tab.getView().findViewById(R.id.lv_hd_hh)));
	}

	private void awaitRow(final String row) throws Exception {
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				// The row is rebuilt from the adapter on every poll, so later updates to the list
				// are seen.
				return row((ListView) tab.getView().findViewById(R.id.lv_hd_hh)).equals(row);
			}
		});
	}

	/** Name, last message and the unread badge (0 when hidden) of the first session. */
	private static String row(ListView list) {
		View row = list.getAdapter().getView(0, null, list);
		TextView news = (TextView) row.findViewById(R.id.tv_hudong_xiaoxi_news);
		// The badge is read as the second child of the view group that holds
		// tv_hudong_xiaoxi_news.
		TextView badge = (TextView) ((ViewGroup) news.getParent()).getChildAt(1);
		return ((TextView) row.findViewById(R.id.tv_hudong_xiaoxi_title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_hudong_xiaoxi_content)).getText() + " "
				+ (badge.getVisibility() == View.VISIBLE ? badge.getText() : "0");
	}

	@Test
	public void contactsListFriendsAndQunsAndOneOpensTheChat() throws Exception {
		open();
		((ViewGroup) tab.getView().findViewById(R.id.hd_tabs)).getChildAt(2).performClick();
		ExpandableListView list = list(R.id.elv_hd_lxr);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// There are three groups; child (0,0) is a friend and child (2,1) is a group chat.
		assertEquals(3, a.getGroupCount());
		assertEquals("李小红", ((Map<?, ?>) a.getChild(0, 0)).get("name"));
		assertEquals("数学讨论组", ((Map<?, ?>) a.getChild(2, 1)).get("name"));
		// With groups 0 and 1 collapsed, the flat rows are group 0, group 1 and group 2, then
		// group 2's children at 3 and 4, so position 4 is child (2,1), whose qid is d1.
		list.expandGroup(2);
		click(list, 4);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals("d1", ((IM_Qun) it.getBundleExtra(ChatActivity.EXTRA_BUNDLE).getSerializable("im_Qun")).getQid());
	}

	/** Picks an item of the title menu. */
	private void menu(int position) {
		// btchoose opens a popup window; its list's position picks the menu item.
		tab.getView().findViewById(R.id.btchoose).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click((ListView) menu.getContentView().findViewById(R.id.js_pop_list), position);
	}

	@Test
	public void titleMenuStartsAQunChatAndLogsOut() throws Exception {
		open();
		menu(0);
		// Item 0 shows a dialog listing group chats only after the server answers, so the test
		// waits for the dialog.
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		ListView quns = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("初一(1)班", quns.getAdapter().getItem(0));
		quns.performItemClick(null, 0, 0);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals("q1", ((IM_Qun) it.getBundleExtra(ChatActivity.EXTRA_BUNDLE).getSerializable("im_Qun")).getQid());

		menu(1);
		// Item 1 asks for confirmation; confirming starts the login screen, finishes the host,
		// clears the user and leaves one of setUp's two server sessions.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MyLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertNull(ClientLoginUser.user);
		assertEquals(1, rule.server.sessions.size());
		// The old host is torn down before tea1 logs in; the new host then shows tea1's name as
		// the title and stu1's name as the first friend.
		host.pause().stop().destroy();

		ServerRule.login("tea1", "444444");
		open();
		((ViewGroup) tab.getView().findViewById(R.id.hd_tabs)).getChildAt(2).performClick();
		assertEquals("王老师", ((TextView) tab.getView().findViewById(R.id.edTitleText)).getText().toString());
		ExpandableListView friends = list(R.id.elv_hd_lxr);
		assertEquals("张小明", ((Map<?, ?>) friends.getExpandableListAdapter().getChild(0, 0)).get("name"));
	}
}
