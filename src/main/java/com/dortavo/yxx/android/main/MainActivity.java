/*
 * Extends the library's main screen to handle a launch from a push and to act on title-menu items.
 * When the intent carries "launchBundle", onCreate calls showMainTab on the application with its
 * indicators and pager. It then starts the Intent stored under the map's "intent" key, unless the
 * bundle is flagged isMain. menuSettingListener is a static dispatcher keyed by the item's display
 * name; it needs the calling activity and, for child switching, the preferences to write.
 */
package com.dortavo.yxx.android.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.pm.login.MyLoginActivity;
import com.dortavo.pm.main.PmApplication;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.hd.hh.HuDongHuihuaFragment;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.TitleMenuBean;
import com.dortavo.znpc.userParam.shared.model.Student;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;

import java.util.List;
import java.util.Map;

/**
 * 库所称的主界面，即应用的主界面；由推送打开时先到互动页，推送带来的目标界面随后打开。另有标题菜单的处理
 */
public class MainActivity extends com.dortavo.pm.main.MainActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getBundleExtra("launchBundle");
		// A normal start without the bundle keeps the library's default behaviour.
		if (b == null) {
			return;
		}
		PmApplication app = (PmApplication) getApplication();
		app.showMainTab(app.getmTabIndicators(), app.getmViewPager());
		Map<String, Object> map = (Map<String, Object>) b.getSerializable("map");
		// Each check guards a step: no map, no intent, or isMain true leaves the user on the main
		// tab only.
		if (map != null && map.get("intent") != null && !b.getBoolean("isMain")) {
			startActivity((Intent) map.get("intent"));
		}
	}

	/**
	 * 标题菜单项的动作，按菜单项名称
	 */
	public static void menuSettingListener(TitleMenuBean bean, final Activity activity, final SharedPreferences sp) {
		// Names are compared by exact text, so a renamed menu item falls through to the final
		// toast.
		if ("安全退出".equals(bean.getName())) {
			DialogUtils.showConfirmDialog(activity, "退出", "确实要退出系统吗?\n注意退出系统后将接收不到系统推送的信息",
					new DialogAction() {
						@Override
						public boolean action() {
							// Stops the IM service first, then leaves for the login screen and
							// closes the main activity if one is registered. Any exception falls
							// back to exiting the whole application and showing the error.
							try {
								IMManager.stopService();
								AppMethod.exit(activity, MyLoginActivity.class);
								Activity main = ZnpcApplication.getMainActivity();
								if (main != null) {
									main.finish();
								}
							} catch (Exception ex) {
								ZnpcApplication.getInstance().exit();
								DialogUtils.showShortToast(activity, "异常：" + ex);
							}
							return true;
						}
					});
		} else if ("发起群聊".equals(bean.getName())) {
			// 选一个所在的群或讨论组，进入其群聊
			new ProgressExecutor<List<IM_Qun>>(activity, 0) {
				@Override
				public List<IM_Qun> execute() throws Exception {
					return IMQunAndDiscusCache.cache.values();
				}

				@Override
				public void doResult(final List<IM_Qun> quns) {
					// names[i] and quns.get(i) share an index, so the tapped row which maps
					// straight back to its group. An empty list gives a dialog with no rows.
					String[] names = new String[quns.size()];
					for (int i = 0; i < names.length; i++) {
						names[i] = quns.get(i).getMc();
					}
					new AlertDialog.Builder(activity).setTitle("发起群聊")
							.setItems(names, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									HuDongHuihuaFragment.openChat(activity, null, quns.get(which));
								}
							}).show();
				}
			}.start();
		} else if ("切换孩子".equals(bean.getName())) {
			// 选一个孩子，记为当前孩子(AppMethod.getChildPreference)
			List<Student> students = LoginUser.getParent().getStudents();
			// Needs a logged-in parent. The dialog lists the students' ids, and the chosen id is
			// written under both keys with commit(), which writes before returning.
			final String[] ids = new String[students.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = students.get(i).getId();
			}
			new AlertDialog.Builder(activity).setTitle("切换孩子")
					.setItems(ids, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sp.edit().putString("childName", ids[which]).putString("childId", ids[which]).commit();
						}
					}).show();
		} else {
			// Any other name only reports, in a toast, that the item has no action here.
			DialogUtils.showShortToast(activity, bean.getName() + "：本应用没有此功能");
		}
	}
}
