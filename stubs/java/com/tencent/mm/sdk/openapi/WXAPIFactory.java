package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the old WeChat SDK's WXAPIFactory: its API answers as when WeChat is not
 * installed (nothing registers or is sent) and keeps the last request in lastReq.
 */
public class WXAPIFactory {

	public static SendMessageToWX.Req lastReq;

	/**
	 * Ignores context and appId; all APIs made here share the static lastReq.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return false;
			}
		};
	}
}
