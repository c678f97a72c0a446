package com.dortavo.znpc.android.fx.qq;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import eb.android.DialogUtils;

/** The answer to a QQ or Qzone share, told with a toast. */
public class BaseUIListener implements IUiListener {

	private final Activity activity;

	public BaseUIListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object response) {
		DialogUtils.showShortToast(activity, "分享成功");
	}

	@Override
	public void onError(UiError e) {
		DialogUtils.showShortToast(activity, "分享失败：" + e.errorMessage);
	}

	@Override
	public void onCancel() {
		DialogUtils.showShortToast(activity, "取消分享");
	}
}
