package com.dortavo.znpc.android.fx.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Keeps the Weibo sign-in token in the SharedPreferences file "weibo_token". */
public class AccessTokenKeeper {

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE).edit().putString("uid", token.getUid())
				.putString("access_token", token.getToken()).putLong("expires_in", token.getExpiresTime()).commit();
	}
}
