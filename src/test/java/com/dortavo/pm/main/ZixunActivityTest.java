/*
 * Opens an article in ZixunActivity from a page's JavaScript bridge, logged in as stu1 against the
 * stub server, and then works through the share menu. Entry 0 collects the article, entries 1 to 4
 * go to the Tencent and WeChat SDK classes, whose static last-call fields the test reads, and
 * entry 5 starts WeiboShareActivity. Each share check joins title, summary and link with spaces
 * and compares them to the same article. Work that finishes off the test thread is waited for with
 * ServerRule.await. The test ends by closing the application and checking that the article screen
 * finishes with it.
 */
package com.dortavo.pm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.dortavo.pm.R;
import com.dortavo.pm.share.WeiboShareActivity;
import com.dortavo.pm.utils.JavaInterface;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ZixunActivityTest {

	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * The article address: it must come back as the web view's last loaded URL and as the link in
	 * every share.
	 */
	private static final String URL = "http://server1.example:81/planMe_m/zx/a1.html";

	@Test
	public void articleLoadsIsCollectedAndShared() throws Exception {
		// Logged in before the bridge is built, so that collecting can store the article under
		// stu1 on the server.
		ServerRule.loginApp("stu1", "111111");
		// A bare Activity stands as the page the bridge belongs to; toActivity starts the article
		// screen from it, and the next intent that page started is what ZixunActivity is built
		// from.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// The title given here also comes back as the summary in every share check below, which is
		// why each expected string holds it twice.
		new JavaInterface(page, (PmApplication) RuntimeEnvironment.getApplication(), "", null).toActivity("doc1",
				"{\"url\":\"" + URL + "\",\"imgurl\":\"\",\"title\":\"校运会\"}");
		Activity zx = Robolectric.buildActivity(ZixunActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		WebView web = (WebView) zx.findViewById(R.id.webview_zixun_show_detail);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		// Robolectric loads no page, so the client's onPageFinished is called by hand, and the web
		// view is only checked as visible after it.
		shadowOf(web).getWebViewClient().onPageFinished(web, URL);
		assertEquals(View.VISIBLE, web.getVisibility());

		zx.findViewById(R.id.btn_top_ok).performClick();
		// The grid is taken once from the latest popup and reused; every later click first reopens
		// the menu with btn_top_ok.
		final GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0);
		ServerRule.await(ServerRule.toast("收藏成功"));
		// Collecting stores the document id passed to toActivity, so "doc1" is first in the user's
		// "sc" array on the server.
		assertEquals("doc1", rule.server.data.user("stu1").getJSONArray("sc").getString(0));

		// Menu entries 1 to 4 are the QQ, Qzone and two WeChat targets, each checked after its own
		// reopening of the menu.
		for (int i = 1; i <= 4; i++) {
			zx.findViewById(R.id.btn_top_ok).performClick();
			grid.performItemClick(null, i, i);
			// A final copy of i, because the anonymous Callable can only capture final locals.
			final int shared = i;
			ServerRule.await(new Callable<Boolean>() {
				public Boolean call() {
					// Example: shared 1 waits for target "qq" and shared 2 for "qzone"; shared 3
					// waits for a WeChat request with scene 0 and shared 4 for scene 1, that is
					// shared minus 3.
					return shared <= 2 ? (shared == 1 ? "qq" : "qzone").equals(Tencent.lastTarget)
							: WXAPIFactory.lastReq != null && WXAPIFactory.lastReq.scene == shared - 3;
				}
			});
			if (i <= 2) {
				Bundle qq = Tencent.lastShare;
				assertEquals("校运会 校运会 " + URL, qq.getString(QQShare.SHARE_TO_QQ_TITLE) + " "
						+ qq.getString(QQShare.SHARE_TO_QQ_SUMMARY) + " " + qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
			} else {
				SendMessageToWX.Req wx = WXAPIFactory.lastReq;
				assertEquals("校运会 校运会 " + URL, wx.message.title + " " + wx.message.description + " "
						+ wx.message.mediaObject.webpageUrl);
			}
		}

		// Entry 5 sends nothing by itself: it starts WeiboShareActivity, which has to be built
		// before its request reaches WeiboShareSDK.
		zx.findViewById(R.id.btn_top_ok).performClick();
		grid.performItemClick(null, 5, 5);
		Intent weibo = shadowOf(zx).getNextStartedActivity();
		assertEquals(WeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
		Robolectric.buildActivity(WeiboShareActivity.class, weibo).setup();
		ServerRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return WeiboShareSDK.lastRequest != null;
			}
		});
		// The Weibo message carries its article as a WebpageObject, whose actionUrl plays the part
		// of the link.
		WebpageObject wb = WeiboShareSDK.lastRequest.multiMessage.mediaObject;
		assertEquals("校运会 校运会 " + URL, wb.title + " " + wb.description + " " + wb.actionUrl);

		// the article registered with the running application, whose exit closes it
		assertTrue(ServerRule.exits(() -> ((PmApplication) RuntimeEnvironment.getApplication()).exit()));
		assertTrue(zx.isFinishing());
	}
}
