package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the old Weibo SDK's WeiboShareSDK: its API answers as when the Weibo client is not
 * installed (the sign-in page is left unanswered: onCancel) and keeps the last request in lastRequest.
 */
public class WeiboShareSDK {

	public static SendMultiMessageToWeiboRequest lastRequest;

	/**
	 * context and appKey are ignored; all APIs made here write the one static lastRequest.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return false;
			}

			public boolean isWeiboAppInstalled() {
				return false;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				return false;
			}

			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				lastRequest = request;
				return false;
			}

			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
					String token, WeiboAuthListener listener) {
				lastRequest = request;
				listener.onCancel();
				return false;
			}
		};
	}
}
