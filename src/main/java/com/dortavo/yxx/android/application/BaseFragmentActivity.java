/*
 * Serves as a FragmentActivity base that adds every created instance to the ZnpcApplication
 * singleton through addActivity during onCreate.
 */
package com.dortavo.yxx.android.application;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

/**
 * 
 * @Description:
 * FragmentActivity 基类
 */
@SuppressLint("NewApi")
public class BaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		// 添加此Activity到ZnpcApplication
		ZnpcApplication.getInstance().addActivity(this);
	}

	/**
	 * The body is empty, so this does nothing unless a subclass overrides it.
	 */
	public void initVideo(String url, boolean isStart) {
	}
}
