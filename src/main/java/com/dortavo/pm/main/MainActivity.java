/*
 * Runs the main screen: three tabs paged by a ViewPager, showing the home web page, the
 * interaction tab and WdFragment. onCreate registers with PmApplication and ZnpcApplication and
 * starts an update check. It then builds the indicators, the adapter and the page listener, in
 * that order. The pager and the indicator list are stored in PmApplication so other code, such as
 * HomeFragment's handler, can switch tabs. Indicator alpha follows both taps and swipes. Back
 * opens a confirm dialog that stops IM and exits the app.
 */
package com.dortavo.pm.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.pm.R;
import com.dortavo.pm.hd.PmHdTabFragment;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.main.ChangeColorIconWithText;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.UpdateManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Static, so it holds the application reference set by the most recent onCreate.
	 */
	private static PmApplication myApp;
	protected ViewPager mViewPager;
	/**
	 * Index order must match mTabIndicators: 0 home, 1 interaction, 2 WdFragment. clickTab and
	 * onPageScrolled address both lists by the same index.
	 */
	protected List<Fragment> mTabs = new ArrayList<Fragment>();
	protected FragmentPagerAdapter mAdapter;
	private List<ChangeColorIconWithText> mTabIndicators = new ArrayList<ChangeColorIconWithText>();
	private int currentPosition = 0;
	private int one = 0;
	private int two = 0;
	public static String iconId;

	public static byte[] b = null;
	/**
	 * Static, so onDestroy dismisses the last exit dialog shown by any instance.
	 */
	private static Dialog dlg;
	public final static String SZ = "设置";
	public final static String EXIT = "安全退出";
	public final static String XGMM = "修改密码";
	public final static String TITLE_KM_CHANGE = "android.intent.action.CART_BROADCAST";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (PmApplication) this.getApplication();
		myApp.addActivity(this);
		ZnpcApplication.setMainActivity(this);
		setContentView(R.layout.activity_main);
		UpdateManager.check(this, R.drawable.progress_bar_loading);
		// initView must run first because initDatas sets the adapter on mViewPager and initEvent
		// registers its listener.
		initView();
		initDatas();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initEvent() {
		mViewPager.addOnPageChangeListener(this);
	}

	protected void initDatas() {
		HomeFragment mainTabFrament = new HomeFragment();
		mTabs.add(mainTabFrament);
		PmHdTabFragment hxzyFragment = new PmHdTabFragment();
		mTabs.add(hxzyFragment);
		WdFragment settingTabFrament = new WdFragment();
		mTabs.add(settingTabFrament);

		// The adapter only returns the prebuilt fragments. FragmentPagerAdapter calls getItem only
		// for a position that has no fragment yet in the FragmentManager.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		// Other code reads the pager and indicators from PmApplication to change tabs, so both
		// must be stored before any of it runs.
		myApp.setmViewPager(mViewPager);

		ChangeColorIconWithText one = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_one);
		mTabIndicators.add(one);


		// The layout ids skip "two". List index 1 holds indicator three and index 2 holds
		// indicator four, matching pages 1 and 2.
		ChangeColorIconWithText three = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_three);
		mTabIndicators.add(three);

		ChangeColorIconWithText four = (ChangeColorIconWithText) findViewById(R.id.ccit_indicator_four);
		mTabIndicators.add(four);
		myApp.setmTabIndicators(mTabIndicators);
		one.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		// Tab 0 starts lit to match page 0, which the pager shows first.
		one.setIconAlpha(1.0f);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false. Any error
	 * is printed, and the value is left as it was.
	 */
	private void setOverflowButtonAlways() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For action-bar menus whose class is MenuBuilder, calls the hidden
	 * setOptionalIconsVisible(true) by reflection so item icons show in the overflow. If this
	 * fails, the error is printed and the menu still opens.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method method = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					method.setAccessible(true);
					method.invoke(menu, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onClick(View v) {
		clickTab(v);
	}

	/**
	 * Dims every indicator, lights the tapped one, and jumps to its page without animation. An id
	 * matching no indicator leaves all of them dim.
	 */
	private void clickTab(View v) {
		resetOtherTabs();

		if (v.getId() == R.id.ccit_indicator_one) {
			mTabIndicators.get(0).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(0, false);
		}


		else if (v.getId() == R.id.ccit_indicator_three) {
			mTabIndicators.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);

		} else if (v.getId() == R.id.ccit_indicator_four) {
			mTabIndicators.get(2).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(2, false);
		}
	}

	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicators.size(); i++) {
			mTabIndicators.get(i).setIconAlpha(0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		// While swiping from page position to position+1, the offset runs from 0 to 1. The left
		// alpha is 1-offset and the right alpha is offset; for example, 0.25 between pages 0 and 1
		// gives 0.75 and 0.25. The offset>0 guard keeps position+1 within the three indicators.
		currentPosition = position;
		if (positionOffset > 0) {
			ChangeColorIconWithText left = mTabIndicators.get(position);
			ChangeColorIconWithText right = mTabIndicators.get(position + 1);
			left.setIconAlpha(1 - positionOffset);
			right.setIconAlpha(positionOffset);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int arg0) {
	}

	/**
	 * A first back press, with repeat count 0, opens the exit confirmation and is consumed. Held
	 * repeats and other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			dlg = DialogUtils.showConfirmDialog(this, "退出", "确实要退出系统吗?",
					new DialogAction() {
						@Override
						public boolean action() {
							try {
								IMManager.stopService();
								ZnpcApplication.getInstance().exit();
							} catch (Exception e) {
								DialogUtils.showShortToast(MainActivity.this,
										"异常：" + e);
							}
							return true;
						}
					});
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}
}
