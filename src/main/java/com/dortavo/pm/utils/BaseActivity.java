/*
 * Gives subclasses a shared custom title bar: onCreate requests the custom title feature, sets a
 * placeholder layout, installs the top-bar layout, then fills in the title, hides OK and makes
 * back finish the activity.
 */
package com.dortavo.pm.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.pm.R;

public abstract class BaseActivity extends Activity {

	private TextView tvTitle;
	private Button btnBack;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any content is set, or Android throws;
		// setFeatureInt then needs content in place, hence the placeholder layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.login); // 虚拟activity,后面会自行setContentView();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.biaozhun_top);
		// initView must run first, because initData dereferences the three views it looks up.
		initView();
		initData();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnOk = (Button) findViewById(R.id.btn_top_ok);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Every subclass gets this fixed title text and no OK button unless it changes them after
		// super.onCreate.
		tvTitle.setText("设置");
		btnOk.setVisibility(View.GONE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
