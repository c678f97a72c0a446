package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** Stand-in for the old Weibo SDK's Oauth2AccessToken: uid, token and expiry from a sign-in's answer. */
public class Oauth2AccessToken {

	private String uid = "", token = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		// A null bundle gives an empty token here; the Weibo SDK returns null.
		if (values != null) {
			t.uid = values.getString("uid", "");
			t.token = values.getString("access_token", "");
			String expires = values.getString("expires_in");
			t.expiresTime = TextUtils.isEmpty(expires) ? 0 : System.currentTimeMillis() + Long.parseLong(expires) * 1000;
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
