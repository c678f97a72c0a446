/*
 * Shows the settings screen and wires its four entries: change password and about open their own
 * activities, clear cache asks for confirmation and then empties the image loader's memory and
 * disk caches through a ProgressExecutor, and exit asks for confirmation, stops the IM service and
 * returns to the login screen. onCreate must inflate the layout before initView looks up the
 * views, and initView must run before initListener, which attaches listeners to those fields.
 */
package com.dortavo.pm.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.pm.R;
import com.dortavo.pm.login.MyLoginActivity;
import com.dortavo.pm.utils.BaseActivity;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;

public class SettingActivity extends BaseActivity {

	private Button btnExit;
	private LinearLayout llXgmm;
	private Dialog dlg;
	private LinearLayout llQlhc,llGy;
	private PmApplication pm;
	
	private void initView(){
		btnExit = (Button) findViewById(R.id.btnexit);
		llXgmm = (LinearLayout) findViewById(R.id.layout_setting_xgmm);
		llQlhc = (LinearLayout) findViewById(R.id.layout_setting_qlhh);
		llGy = (LinearLayout) findViewById(R.id.layout_setting_gy);
		// The cast requires the application object to be a PmApplication, otherwise it throws
		// ClassCastException; addActivity then registers this screen with it.
		pm = (PmApplication) getApplication(); 
		pm.addActivity(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initView();
		initListener();
	}
	
	private void initListener(){
		llXgmm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this, ModifyPwdActivity.class);
				startActivity(intent);
			}
		});
		
		llQlhc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogAction okAction = new DialogAction(){
					@Override
					public boolean action() {
						// Both caches are cleared inside execute, memory first; an exception from
						// either call skips the rest and reaches doException, whose toast carries
						// its message.
						ProgressExecutor<Void> clientCache = new ProgressExecutor<Void>(SettingActivity.this,R.drawable.progress_bar_loading){
							@SuppressLint("SdCardPath")
							@Override
							public Void execute() throws Exception {
								ZnpcApplication.getImageLoader().clearMemoryCache();
								ZnpcApplication.getImageLoader().clearDiskCache();
								return null;
							}
							@Override
							public void doResult(Void t) {
								DialogUtils.showShortToast(SettingActivity.this, "清理完成");
							}
							@Override
			                public void doException(Exception ex) {
								DialogUtils.showShortToast(SettingActivity.this, "清理失败："+ex.getMessage());
			                }
						};
						// The executor is created and started only after the user confirms the
						// dialog.
						clientCache.start();
						return true;
					}
				};
				dlg = DialogUtils.showConfirmDialog(SettingActivity.this, "提示", "确实要清理缓存吗?", okAction);
			}
		});
		
		llGy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, GuangyuActivity.class);
				startActivity(intent);
			}
		});
		
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogAction okAction = new DialogAction(){

					@Override
					public boolean action() {
						// Steps run in order: stop the IM service, let AppMethod.exit move to
						// MyLoginActivity, then finish the main activity held by ZnpcApplication;
						// if any step throws, the later ones are skipped and the application's
						// exit is called instead, followed by a toast showing the exception.
						try{
							IMManager.stopService();
							AppMethod.exit(SettingActivity.this, MyLoginActivity.class);
							ZnpcApplication.getMainActivity().finish();
						}catch(Exception ex){
							ZnpcApplication.getInstance().exit();
							DialogUtils.showShortToast(SettingActivity.this, "异常："+ex);
						}
						
						return true;
					}
					
				};
				dlg = DialogUtils.showConfirmDialog(SettingActivity.this, "退出", "确实要退出系统吗?\n注意退出系统后将接收不到系统推送的信息", okAction);
			}
		});
		
		
	}
}
