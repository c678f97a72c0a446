/*
 * Serves as a WebActivity base that adds each created instance to the ZnpcApplication singleton
 * during onCreate.
 */
package com.dortavo.yxx.android.application;

import android.os.Bundle;

import eb.android.view.WebActivity;

/**
 * 
 * @Description:
 * WebActivity 基类
 *
 */
public class BaseWebActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加此Activity到ZnpcApplication
		ZnpcApplication.getInstance().addActivity(this);
	}
}
