/*
 * Shows an about screen for the app. onCreate inflates the layout and then runs four steps in
 * order. It reads the screen width and builds a version label, binds the views and sets the title,
 * fills in the version and company texts, and wires two rows. One row opens InitAppActivity with
 * an about-type extra. The other runs an update check and passes UpdateManager.check a callback
 * that shows a toast. The order matters because initViewData reads both the views and the version
 * string set by the earlier steps.
 */
package com.dortavo.pm.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.pm.R;
import com.dortavo.pm.login.AppEntry;
import com.dortavo.pm.login.InitAppActivity;
import com.dortavo.pm.utils.BaseActivity;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.UpdateManager;

public class GuangyuActivity extends BaseActivity{
	protected LinearLayout layoutRjjs;
	protected LinearLayout layoutJcgx;
	private TextView tvBbxx;
	private TextView tvBqgs;
	private ImageView imgLogo;
	private int width;
	private String Bbhxx;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanyu);
		initData();
		initView();
		initViewData();
		initListener();
	}
	private void initData(){
		// Index 0 of the array returned by getWidthandHeight is the display width in pixels.
		width=GuangyuActivity.getWidthandHeight(this)[0];
		Bbhxx = getVersion();
	}
	protected void initView(){
		layoutRjjs = (LinearLayout)findViewById(R.id.layout_guanyu_rjjs);
		layoutJcgx = (LinearLayout)findViewById(R.id.layout_guanyu_jcgx);
		tvBbxx = (TextView)findViewById(R.id.tv_guanyu_bb);
		tvBqgs = (TextView)findViewById(R.id.tv_guanyu_bqgs);
		imgLogo = (ImageView) findViewById(R.id.img_guanyu_logo);
		TextView edTitle = (TextView)findViewById(R.id.tv_top_title);
		
		edTitle.setText("关于"+getString(R.string.app_name));
	}
	public void setAppLogo(ImageView imgLogo){
	}
	private void initViewData(){
		tvBbxx.setText(Bbhxx);
		tvBqgs.setText(getString(R.string.company_name));
	}
	
	public void goTorjjs(){
		Intent intent = new Intent(this,InitAppActivity.class);
		// The "type" extra carries AppEntry.ABOUT_TYPE, so InitAppActivity receives the about type
		// rather than its default entry.
		intent.putExtra("type", AppEntry.ABOUT_TYPE);
		startActivity(intent);
	}
	private void initListener(){
		layoutRjjs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goTorjjs();
			}
		});
		layoutJcgx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogAction dialogAction = new DialogAction(){
					@Override
					public boolean action() {
						// This callback shows the no-new-version-or-cancelled toast and returns
						// true; UpdateManager decides when to call it.
						DialogUtils.showShortToast(GuangyuActivity.this, "没有检测到新版本或者更新已被取消");
						return true;
					}
				};
				UpdateManager.check(GuangyuActivity.this, dialogAction, R.drawable.progress_bar_loading);
			}
		});
	}
	/**
	 * Builds the label as app name + "V" + versionName. For example, name "PM" and version "1.2"
	 * give "PMV1.2". Any exception from the package lookup is printed, and the fallback string
	 * resource is returned instead.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String appVersionName = info.versionName;
			String name = getString(R.string.app_name);
			return name+"V" + appVersionName;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return getString(R.string.can_not_find_version_name);
	}
/**
 * Returns a new two-element array {widthPixels, heightPixels} read from the activity's default
 * display metrics at call time. For example, a 1080x1920 display gives {1080, 1920}.
 */
public static int[] getWidthandHeight(Activity activity){
	int[] sizes = new int[2];
	DisplayMetrics dm = new DisplayMetrics();
	Display display = activity.getWindowManager().getDefaultDisplay();
	display.getMetrics(dm);
	
	int width = dm.widthPixels;
	int height = dm.heightPixels;
	
	sizes[0] = width;
	sizes[1] = height;
	
	return sizes;
}

	
}
