/*
 * Login screen that either signs in silently or shows a username and password form with a school
 * picker. When AppParam reports no logout, onCreate runs Login.autoLogin through a
 * ProgressExecutor and falls back to the form when it returns false or throws; otherwise the form
 * is shown at once. The form fetches the school list, preselects the first entry and lets the user
 * pick another from a PopMenu, and each choice saves the school name and server URL into AppParam.
 * Both sign-in paths meet in gotoMain, which configures IM, fills empty caches, fetches the user's
 * school details and opens MainActivity.
 */
package com.dortavo.pm.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.pm.R;
import com.dortavo.pm.main.MainActivity;
import com.dortavo.pm.main.PmApplication;
import com.dortavo.pm.pub.service.PubService;
import com.dortavo.pm.user.service.UserService;
import com.dortavo.pm.utils.PopMenu;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.cache.KmClientCache;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.utils.AppMethod;

import eb.android.AndroidUtils;
import eb.android.AppParam;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.user.Login;
import eb.cache.android.SysparamCache;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MyLoginActivity extends Activity {
	private EditText tvUserName;
	private EditText tvPwd;
	private Button btLogin;
	private Button btnPwd;
	private Button btnReg;
	private Button btnDq;
	private ImageView imgDq;
	/**
	 * School entries from PubService.getXxList, each a map read for "name", "url" and "appid"; it
	 * stays null until getData's result arrives, and the popup and item clicks index into it by
	 * position.
	 */
	private List<Map<String, Object>> listXx;

	private boolean flag;
	/**
	 * Inner result of UserService.getUserXx on success, read for "qdurl", "url" and "code".
	 */
	private Map<String, Object> curUserIno;
	/**
	 * Assigned only in initLoginForm; onTouchEvent uses it to hide the soft keyboard.
	 */
	private InputMethodManager manager;
	/**
	 * Holds the last validation dialog from login so onDestroy can dismiss it before the window
	 * goes away.
	 */
	private Dialog dlg;
	private static final Logger log = Logger.getLogger(MyLoginActivity.class);
	/**
	 * Recreated on every school-button click; the item listener closes whichever menu was created
	 * last.
	 */
	private PopMenu menu;
	private PmApplication pm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pm = (PmApplication) getApplication();
		ZnpcApplication.getInstance().addActivity(this);
		// A true value means the user signed out, so auto-login is skipped and the form shown
		// directly.
		boolean logout = AppParam.getInstance().isLogout();
		if (!logout) {
			// This layout is shown while the background attempt runs and holds the exit button
			// wired below.
			setContentView(R.layout.auto_login);
			ProgressExecutor<Boolean> pe = new ProgressExecutor<Boolean>(this,
					R.drawable.progress_bar_loading) {
				public Boolean execute() throws Exception {
					return Login.autoLogin();
				}

				@Override
				public void doException(Exception ex) {
					initLoginForm();
				}

				public void doResult(Boolean t) {
					if (t) {
						gotoMain();
					} else {
						initLoginForm();
					}
				}
			};
			pe.start();
			Button btnExit = (Button) findViewById(R.id.btn_exit);
			btnExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// The IM service is stopped before exiting; if either call throws, the
						// application exit is forced and the exception shown in a toast.
						IMManager.stopService();
						AppMethod.exit(MyLoginActivity.this,
								MyLoginActivity.class);
					} catch (Exception e) {
						ZnpcApplication.getInstance().exit();
						DialogUtils.showShortToast(MyLoginActivity.this, "异常：" + e);
					}
				}
			});
		} else {
			initLoginForm();
		}
	}

	/**
	 * Shared by auto-login and manual login once credentials are accepted. Returns true once the
	 * user-info request has been started, or false when setup threw, after a long toast with the
	 * message. The login token is copied into PmApplication before anything else.
	 */
	protected boolean gotoMain() {
		try {
			pm.setToken(LoginUser.getToken());
			// IM domain and app id prefix from the system parameters
			String domain = SysparamCache.cache.getValue("im", "app", "domain");
			String appid_ = SysparamCache.cache.getValue("im", "app", "prefix");
			// The IM domain is written only when the system parameter exists and differs from the
			// current one.
			if (domain != null) {
				String dm = ParamProviderFactory.getParamProvider()
						.getImDomain();
				if (!domain.equals(dm))
					ParamProviderFactory.getParamProvider().setImDomain(domain);
			}
			// The prefix loses its last character, e.g. "pm_" becomes "pm"; without the parameter
			// a fixed app id is used.
			if (appid_ != null)
				ParamProviderFactory.getParamProvider().setImAppID(
						appid_.substring(0, appid_.length() - 1));
			else {

				ParamProviderFactory.getParamProvider().setImAppID("planmedev");
			}
			// Started only after the domain and app id above have been set.
			IMManager.startService();
			ProgressExecutor<Map<String, Object>> getUserInfo = new ProgressExecutor<Map<String, Object>>(
					this, R.drawable.progress_bar_loading) {
				public Map<String, Object> execute() throws Exception {
					try {

						// Each cache is refreshed only when it returns a key set that is empty; a
						// populated cache or a null key set skips the refresh. A failure here only
						// shows a toast, and the user-info request still runs.
						if (IMFriendCache.cache.keys() != null
								&& IMFriendCache.cache.keys().size() <= 0)
							IMFriendCache.cache.refresh();
						if (KmClientCache.cache.keys() != null
								&& KmClientCache.cache.keys().size() <= 0)
							KmClientCache.cache.refresh();
						if (IMQunAndDiscusCache.cache.keys() != null
								&& IMQunAndDiscusCache.cache.keys().size() <= 0) {
							IMQunAndDiscusCache.cache.refresh();
						}

					} catch (Exception e) {
						DialogUtils.showShortToast(MyLoginActivity.this, e.getMessage());
					}
					UserService service = ClientFactory
							.createService(UserService.class);
					return service.getUserXx();

				}

				@Override
				public void doResult(Map<String, Object> result) {
					// Code 0 means success: the school's qdurl, code and url go into
					// PmApplication, then MainActivity opens and this activity finishes. Any other
					// code leaves the user on this screen with a toast.
					if (Integer.parseInt(result.get("code").toString()) == 0) {
						curUserIno = (Map<String, Object>) result.get("result");
						String qdUrl = curUserIno.get("qdurl").toString();
						String url = curUserIno.get("url").toString();
						String code = curUserIno.get("code").toString();
						PmApplication.putQdUrlAndCode(qdUrl, code, url);
						Intent i = new Intent(MyLoginActivity.this,
								MainActivity.class);
						startActivity(i);
						MyLoginActivity.this.finish();
					} else {
						Toast.makeText(MyLoginActivity.this.getBaseContext(),
								"获取学校信息失败", Toast.LENGTH_SHORT).show();
					}
				}
			};
			getUserInfo.start();
			return true;
		} catch (Exception e) {
			DialogUtils.showLongToast(this, "系统错误！发生异常=" + e.getMessage());
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		if (dlg != null)
			dlg.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Swaps in the login layout; getData starts the school request before initView looks up the
	 * views, and its result later fills the school button.
	 */
	private void initLoginForm() {
		setContentView(R.layout.login);
		getData();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		initListener();
	}

	private void initView() {
		tvUserName = (EditText) findViewById(R.id.edUserId);
		tvPwd = (EditText) findViewById(R.id.edPwd);
		btLogin = (Button) findViewById(R.id.btLogin);
		btnPwd = (Button) findViewById(R.id.btnPwd);
		btnReg = (Button) findViewById(R.id.btReg);
		btnDq = (Button) findViewById(R.id.btn_dq);
		imgDq = (ImageView) findViewById(R.id.img_dq);
		// Prefills the account saved by the last manual login.
		String userID = AppParam.getInstance().getRememberAccount();
		if (!Utils.isEmpty(userID)) {
			tvUserName.setText(userID);
		}

	}

	public void initListener() {
		btLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				login();
			}

		});

		// Wired before the school list arrives; initQyData sets a fresh DqPop again once it has
		// the list.
		btnDq.setOnClickListener(new DqPop());
	}

	/**
	 * Checks the network first, then requires a non-empty username and password, each missing
	 * field showing a warning dialog whose action moves focus to it. With both present,
	 * Login.login runs with a DialogAction that saves account and password into AppParam and then
	 * calls gotoMain.
	 */
	public void login() {
		if (!AndroidUtils.isNetworkConnect(this.getBaseContext())) {
			Toast.makeText(getBaseContext(), "网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			final String userid = tvUserName.getText().toString();
			final String pwd = tvPwd.getText().toString();
			if (Utils.isEmpty(userid)) {
				dlg = DialogUtils.showMessageDialog(this, "警告", "请输入用户名", new DialogAction() {

					@Override
					public boolean action() {
						tvUserName.requestFocus();
						return true;
					}
				});
			} else if (Utils.isEmpty(pwd)) {
				dlg = DialogUtils.showMessageDialog(this, "警告", "请输入密码", new DialogAction() {

					@Override
					public boolean action() {
						tvPwd.requestFocus();
						return true;
					}
				});
			} else {
				// Marks this session as an account login before the request starts.
				AppParam.getInstance().setLoginUseAccount(true);
				DialogAction action = new DialogAction() {

					@Override
					public boolean action() {
						AppParam.getInstance().setRememberAccount(userid);
						AppParam.getInstance().setRememberPassword(pwd);
						try {
							AppParam.getInstance().save();
						} catch (Exception e) {
							e.printStackTrace();
						}
						gotoMain();
						return flag;
					}
				};
				Login.login(userid, pwd, false, this, action, true,
						R.drawable.progress_bar_loading);

			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down that reaches the activity hides the soft keyboard of whichever view has
		// focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the school list; code 0 stores it in listXx and passes it to initQyData, and any
	 * other code shows a toast.
	 */
	protected void getData() {
		ProgressExecutor<Map<String, Object>> getXxList = new ProgressExecutor<Map<String, Object>>(
				this, R.drawable.progress_bar_loading) {
			public Map<String, Object> execute() throws Exception {
				PubService service = ClientFactory
						.createService(PubService.class);
				return service.getXxList();
			}

			@Override
			public void doResult(Map<String, Object> result) {
				int code = Integer.parseInt(result.get("code").toString());
				if (code == 0) {
					listXx = (List<Map<String, Object>>) result.get("result");
					initQyData(listXx);
				} else {
					Toast.makeText(MyLoginActivity.this.getBaseContext(),
							"获取学校失败", Toast.LENGTH_SHORT).show();
				}

			}

		};
		getXxList.start();
	}

	/**
	 * A non-empty list selects its first school by default through changeDq; an empty list shows a
	 * toast telling the user to contact the administrator.
	 */
	protected void initQyData(List<Map<String, Object>> listMapXx) {
		if (!Utils.isEmpty(listMapXx)) {
			Map<String, Object> map = listMapXx.get(0);
			changeDq(map);
			int[] location = new int[2];
			if (location != null && btnDq != null) {
				btnDq.getLocationOnScreen(location);
			}
			btnDq.setOnClickListener(new DqPop());
		} else {
			DialogUtils.showShortToast(this, "无法获取学校，请与管理员联系！");
		}
	}

	/**
	 * Applies a school: its appid becomes the IM app id, its name goes on the button, and name and
	 * URL are saved into AppParam. A failed save or a null AppParam only shows a toast, and the
	 * app id and button text stay changed.
	 */
	protected void changeDq(Map<String, Object> mapXx) {
		String name = mapXx.get("name").toString();
		String url = mapXx.get("url").toString();
		String appid = mapXx.get("appid").toString();
		ParamProviderFactory.getParamProvider().setImAppID(appid);
		btnDq.setText(name);
		AppParam appParam = AppParam.getInstance();
		if (appParam != null) {
			AppParam.getInstance().setQy(name);
			AppParam.getInstance().setSpecAppUrl(url);
			try {
				AppParam.getInstance().save();
			} catch (Exception e) {
				DialogUtils.showShortToast(this, "学校保存失败");
			}
		} else {
			DialogUtils.showShortToast(this, "学校保存失败");
		}
	}

	/**
	 * Points AppParam and PmApplication at fixed demo servers, paired with the given code.
	 */
	private void setTestUrl(String code) {
		String qdUrl = "http://demo.example:3012";

		String url = "http://demo.example:8001/planMe";
		AppParam.getInstance().setSpecAppUrl(url);
		PmApplication.putQdUrlAndCode(qdUrl, code, url);
	}

	/**
	 * Opens the school popup at half the screen width, e.g. 1080 px gives 540, listing listXx with
	 * ListClickListenerDq as the item handler; any error is only logged.
	 */
	class DqPop implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				int width = (AppMethod.getWidthandHeight(MyLoginActivity.this))[0];
				width = (int) (width * 0.5);
				MyLoginActivity.this.menu = new PopMenu(v,
						MyLoginActivity.this, listXx, new ListClickListenerDq(),
						width);
				MyLoginActivity.this.menu.changPopState(imgDq);
			} catch (Exception e) {
				Log.i("TAG", "E=" + e);
			}
		}
	}

	/**
	 * Maps the clicked position back into listXx, applies that school and closes the popup.
	 */
	class ListClickListenerDq implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String, Object> map = listXx.get(position);
			MyLoginActivity.this.changeDq(map);
			menu.closeMenu();
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the whole application is exited rather than returning
		// to an earlier screen.
		super.onBackPressed();
		ZnpcApplication.getInstance().exit();
	}

}
