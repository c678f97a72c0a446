/*
 * Holds the page addresses the app's WebViews load and builds a loading dialog. Most addresses
 * join a route to the base URL from PmApplication, read once at class initialization, so a base
 * changed afterwards is not reflected unless these fields are reassigned.
 */
package com.dortavo.pm.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.pm.R;
import com.dortavo.pm.main.PmApplication;

public class URLUtils {
	public static String HOMEURL =getQdAppUrl();
	public static String ZNTBURL =getQdAppUrl()+"/voluAssesse";
	public static String HXZYURL =getQdAppUrl()+"/voluAlternative";
	/**
	 * Routes after #! are client-side pages, e.g. base plus /#!/state.
	 */
	public static String WDZT =getQdAppUrl()+"/#!/state";
	public static String WDJL =getQdAppUrl()+"/#!/checkresume";
	public static String WD = getQdAppUrl()+"/#!/mine";
	public static String WDQY="http://10.0.2.254:3088/#!/state";
	public static String WDTS="http://10.0.2.254:3088/#!/state";
	public static String WDSC="http://10.0.2.254:3088/#!/state";
	public static String WDYJ="http://10.0.2.254:3088/#!/state";
	/**
	 * Every call re-reads the current base, unlike the fields above.
	 */
	public static String getQdAppUrl() {
		return PmApplication.getQdUrl();
	}

	public static Dialog createLoadingDialog(Context context, String msg) {

		View v = LayoutInflater.from(context).inflate(
				R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.rotating);

		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		// The spinning image animation starts before the dialog is shown and runs with it.
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		// FILL_PARENT is the older name for MATCH_PARENT, so the content fills the dialog window.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		// Returned unshown: the caller must call show(), and since it is not cancelable, must also
		// dismiss it.
		return loadingDialog;

	}
}
