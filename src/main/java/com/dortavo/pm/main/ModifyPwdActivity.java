/*
 * Changes the user's password. Both fields must be non-empty and the network available before
 * UserService.changePassword is called through a ProgressExecutor. A result of "0" stores the new
 * password as the remembered one and closes the screen. Any other result string is shown to the
 * user. An exception asks the user to log in again, then clears the remembered password, stops IM
 * and exits to MyLoginActivity.
 */
package com.dortavo.pm.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.pm.R;
import com.dortavo.pm.login.MyLoginActivity;
import com.dortavo.pm.user.service.UserService;
import com.dortavo.pm.utils.BaseActivity;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.AndroidUtils;
import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;

public class ModifyPwdActivity extends BaseActivity{
	private EditText edOldPwd;
	private EditText edNewPwd;
	private Button btOk;
	private PmApplication gkzy;
	private TextView tvTitle;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_msg);
		initView();
		initListener();
	}
	private void initView(){
		gkzy = (PmApplication)getApplication();
		edOldPwd = (EditText)findViewById(R.id.ed_old_pwd);
		edNewPwd = (EditText)findViewById(R.id.ed_new_pwd);
		btOk = (Button)findViewById(R.id.bt_change_pwd_ok);
		tvTitle = (TextView)findViewById(R.id.tv_top_title);
		tvTitle.setText("修改密码");
	}
	private void initListener(){
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strOldPwd = edOldPwd.getText().toString();
				String strNewPwd = edNewPwd.getText().toString();
				// The old password is checked first, so at most one toast appears per tap.
				if(Utils.isEmpty(strOldPwd)){
					Toast.makeText(getBaseContext(), "请输入旧密码", Toast.LENGTH_SHORT).show();
					return ;
				}
				if(Utils.isEmpty(strNewPwd)){
					Toast.makeText(getBaseContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
					return ;
				}
				changePsw(strOldPwd, strNewPwd);
			}
		});
	}
	private void changePsw(final String strOldPwd,final String strNewPwd){
		// Without a network connection no request is made and the fields are kept as entered.
		if(!AndroidUtils.isNetworkConnect(getBaseContext())){
			Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		ProgressExecutor<String> changePsw = new ProgressExecutor<String>(null,R.drawable.progress_bar_loading) {
			@Override public String execute() throws Exception {
				UserService service = ClientFactory.createService(UserService.class);
				return service.changePassword(strOldPwd, strNewPwd);
			}
			@Override public void doResult(String success) {
				// TextUtils.equals accepts null, so a null result falls to the else branch like
				// any other non-"0" answer.
				if(TextUtils.equals(success, "0")){
					AppParam.getInstance().setRememberPassword(strNewPwd);
					// A failed save is ignored. The new password is still set in AppParam for this
					// process, and the screen closes.
					try{AppParam.getInstance().save();}catch(Exception e){}
					Toast.makeText(getBaseContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(getBaseContext(), success, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void doException(Exception ex) {
				DialogUtils.showConfirmDialog(ModifyPwdActivity.this, "异常", "请退出重新登录", new DialogAction() {
					@Override public boolean action() {
						// The remembered password is cleared and saved before exiting, so the
						// now-uncertain old password is not kept.
						AppParam.getInstance().setRememberPassword("");
						try{AppParam.getInstance().save();}catch(Exception e){}
						
						IMManager.stopService();
						AppMethod.exit(ModifyPwdActivity.this,MyLoginActivity.class);

						return false;
					}
				});
				// The dialog is shown first, then the executor's own exception handling runs as
				// well.
				super.doException(ex);
			}
		};
		changePsw.start();
	}
	/**
	 * A dialog-button listener that closes this activity when any button is pressed.
	 */
	class btDialogOkListener implements android.content.DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
		
	}
}
