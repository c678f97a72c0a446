/*
 * Fragment that hosts a three-page ViewPager with tabs and a title bar whose buttons open the
 * settings screen and a pop-up menu. The root view is inflated once and reused, and the pager,
 * tabs and title are built only by lazyLoad. lazyLoad builds them once the view exists and the
 * inherited isVisible flag is set, so it is called from both onCreateView and onVisible. When a
 * page is selected, the new index is stored and, in a task posted to the pager, every
 * ReceiveFragment child is marked hidden except the current one. onResume repeats this marking and
 * hands the pager to the application object.
 */
package com.dortavo.yxx.android.hd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.hh.HuDongHuihuaFragment;
import com.dortavo.yxx.android.hd.lxr.HuDongLianXiRenFragment;
import com.dortavo.yxx.android.hd.tz.HuDongTongZhiFragment;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.setting.SettingActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.PagerSlidingTabStrip;
import com.dortavo.yxx.android.view.TitleMenuBean;
import com.dortavo.yxx.android.view.TitltPopMenu;

import java.util.ArrayList;
import java.util.List;

/***
 * 互动的tab页面，有通知，会话，联系人三个子页面
 */
public class HdTabFrament extends BaseFragment{

	private static final String ARG_POSITION = "position";
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private hdPagerAdapter adapter;
	private SharedPreferences spZyse;
	private TitltPopMenu menu;
	/**
	 * Set after the first lazyLoad that builds the views, so initView, the adapter and the three
	 * child fragments are created only once per fragment instance.
	 */
	private boolean mHasLoadedOnce;

	/**
	 * True once mFragmentView has been inflated; lazyLoad refuses to build views before that.
	 */
	private boolean isPrepared;
	/**
	 * Position of the page whose ReceiveFragment is shown; starts at the first tab and is updated
	 * from onPageSelected.
	 */
	private int mCurrentChildFragmentIndex=0;

	public static HdTabFrament newInstance(int position) {
		HdTabFrament f = new HdTabFrament();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	@Override
	protected void onVisible() {
		// lazyLoad still returns early if the view has not been inflated yet, so this call can be
		// a no-op and onCreateView then does the build.
		if(!mHasLoadedOnce){
			lazyLoad();
		}
		super.onVisible();
	}
	/**
	 * Inflated only while this field is null and reused after that.
	 */
	public View mFragmentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls return the same view, so the pager, adapter and listeners set up by initView
		// survive re-creation of the fragment's view.
		if(mFragmentView==null){
			mFragmentView=inflater.inflate(R.layout.hd_tab_main, container, false);
			isPrepared=true;
			lazyLoad();
		}
		//将视图从父类中移除。
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		// A reused view may still be attached to its old container, and adding a view that already
		// has a parent throws IllegalStateException.
		if(parent != null) {
			parent.removeView(mFragmentView);
		}
		
		return mFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// pager is null until lazyLoad has run initView, so a resume before the first visible
		// build skips this step.
		if(pager!=null){
			ZnpcApplication myApp=(ZnpcApplication) getActivity().getApplication();
			myApp.showHuDongTab(pager);
		}
		setChildFragmentUiHidden();
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Hides every ReceiveFragment child, then unhides only the one at mCurrentChildFragmentIndex;
	 * with index 1, the first and third end hidden and the second shown.
	 */
	private void setChildFragmentUiHidden(){
		if(adapter!=null){
			int itemCount=adapter.getCount();
			for (int i = 0; i < itemCount; i++) {
				Fragment fragment=adapter.getItem(i);
				if(fragment instanceof ReceiveFragment){
					((ReceiveFragment) fragment).setUiHidden(true);
				}
			}
			Fragment fragment=adapter.getItem(mCurrentChildFragmentIndex);
			if(fragment!=null && fragment instanceof ReceiveFragment){
				((ReceiveFragment) fragment).setUiHidden(false);
			}
		}
	}

	private void initView(){
		initTitle();
		//tabs
		tabs = (PagerSlidingTabStrip) mFragmentView.findViewById(R.id.hd_tabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) mFragmentView.findViewById(R.id.hd_pager);
		pager.setOffscreenPageLimit(1);//设置1.实际上是要缓存当前的屏两边的页，
		adapter = new hdPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(pagerChangeListener);
		// Converts 4 dp to pixels for the screen density, e.g. 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// Runs after setAdapter, so the pager already has its three pages when it is bound to the
		// strip.
		tabs.setViewPager(pager);

	}
	/***
	 * 设置用户按钮的点击事件，跳转到设置页面
	 */
	public void initTxTitle() {

		Button btnTx = (Button) mFragmentView
				.findViewById(R.id.bt_user_mes);
		btnTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(getActivity(), SettingActivity.class);
				startActivity(i);
			}
		});

	}
	private void initTitle() {
		// Kept in a field because the menu item handler passes these preferences on to
		// MainActivity.menuSettingListener.
		spZyse=getActivity().getSharedPreferences(AppMethod.SP, Context.MODE_PRIVATE);
		initTxTitle();
		TextView userName=(TextView) mFragmentView.findViewById(R.id.edTitleText);
		// With no logged-in user, the title keeps the text from the layout.
		if (LoginUser.user!=null) {
			userName.setText(LoginUser.user.getUserName());
		}
		Button btKm=(Button) mFragmentView.findViewById(R.id.btKm);
		btKm.setVisibility(View.GONE);
		ImageButton btChoose=(ImageButton) mFragmentView.findViewById(R.id.btchoose);
		btChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new list and pop-up are built on each tap, and menu holds only the latest
				// pop-up, which the item handler and onStop dismiss.
				List<TitleMenuBean> datas=new ArrayList<TitleMenuBean>();
				menuSettingList(datas);
				//初始化窗口
				int popwidth =AppMethod.getWidthandHeight(getActivity())[0];
				// The pop-up width is half of the first value from getWidthandHeight; for example,
				// 1080 becomes 540.
				popwidth=(int) (popwidth*0.5);
				menu=new TitltPopMenu(v, getActivity(), datas,chooseClickListener,popwidth);
			}
		});
	}
	
	/**
	 * Fills datas in display order: the child-switch entry comes first, but only when a non-empty
	 * first child name is stored, and five fixed entries always follow.
	 */
	protected void menuSettingList(List<TitleMenuBean> datas) {
		String[] childName=null;
		// A detached fragment has no activity, so childName stays null and the child-switch entry
		// is left out.
		if(this.getActivity()!=null && this.getActivity().getBaseContext()!=null){
			childName=AppMethod.getChildPreference(this.getActivity().getBaseContext());
		}
		if(childName!=null && !childName[0].equals("") && childName!=null){
			TitleMenuBean qhhz=TitleMenuBean.setBean(R.drawable.icon_titlemenu_qhhz, "切换孩子");
			datas.add(qhhz);
		}
		TitleMenuBean ewmsl=TitleMenuBean.setBean(R.drawable.icon_titlemenu_ewm, "二维码登录");
		datas.add(ewmsl);

		TitleMenuBean fqql=TitleMenuBean.setBean(R.drawable.icon_titlemenu_cjq, "发起群聊");
		datas.add(fqql);

		TitleMenuBean jrqz=TitleMenuBean.setBean(R.drawable.icon_titlemenu_czq, "加入群组");
		datas.add(jrqz);

		TitleMenuBean jhy=TitleMenuBean.setBean(R.drawable.icon_titlemenu_jhy, "加好友");
		datas.add(jhy);
		
		TitleMenuBean exit=TitleMenuBean.setBean(R.drawable.icon_titlemenu_exit, "安全退出");
		datas.add(exit);


	}
	AdapterView.OnItemClickListener chooseClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The chosen entry is handed to MainActivity.menuSettingListener with the stored
			// preferences, and then the pop-up is closed.
			TitleMenuBean bean=(TitleMenuBean) parent.getItemAtPosition(position);
			MainActivity.menuSettingListener(bean,getActivity(),spZyse);
			if (menu!=null) {
				menu.window.dismiss();
			}
		}
	};
	/**
	 * The order must match the children created in hdPagerAdapter, because getCount uses this
	 * array's length and getItem indexes the fragment list with the same positions.
	 */
	public String[] getTtitles(){
		return new String[]{"通知","会话","联系人"};
	}

	ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(final int position) {

			// Posting defers the index update and the hiding until after the current page-change
			// callback returns, on the UI thread.
			pager.post(new Runnable() {
				@Override
				public void run() {
					mCurrentChildFragmentIndex =position;
					setChildFragmentUiHidden();
				}
			});
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public class hdPagerAdapter extends FragmentPagerAdapter{

		String TITLES[]=getTtitles();
		List<Fragment> fragments=new ArrayList<Fragment>();

		/**
		 * All three children are created up front and kept in fragments, so getItem returns the
		 * same instance for a position every time.
		 */
		public hdPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(0,HuDongTongZhiFragment.newInstance(0));
			fragments.add(1,HuDongHuihuaFragment.newInstance(1));
			fragments.add(2,HuDongLianXiRenFragment.newInstance(2));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

	@Override
	protected void lazyLoad() {
		// Marks the fragment prepared when its view exists but its pager is not built yet.
		if (!isPrepared&&pager==null&&mFragmentView!=null) {
			isPrepared=true;
		}
		// Proceeds only when the view is inflated, the fragment is visible and no earlier build
		// has happened.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		initView();
		mHasLoadedOnce = true;
	}
	@Override
	public void onStop() {
		// Closes any open pop-up so it does not outlive the stopped fragment.
		if (menu!=null) {
			menu.window.dismiss();
		}
		super.onStop();
	}
}
