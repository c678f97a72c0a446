package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's Tencent: a share answers onError as when QQ is not installed; the
 * last share's parameters are kept in lastShare (with lastTarget "qq" or "qzone").
 */
public class Tencent {

	public static Bundle lastShare;
	public static String lastTarget;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("qq", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("qzone", params, listener);
	}

	private void share(String target, Bundle params, IUiListener listener) {
		lastTarget = target;
		lastShare = params;
		listener.onError(new UiError("未安装QQ"));
	}

	/**
	 * Empty, so nothing reaches a listener here, while the SDK hands QQ's result to it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
