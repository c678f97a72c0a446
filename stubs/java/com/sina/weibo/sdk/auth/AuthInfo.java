package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the old Weibo SDK's AuthInfo: the app key, redirect url and scope of a sign-in. */
public class AuthInfo {

	/**
	 * Drops all four arguments, which the SDK's AuthInfo keeps.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
