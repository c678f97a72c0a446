/*
 * Hosts a three-page tab pager of notice, session and contact child fragments below a title bar
 * that shows the logged-in user's name and a button that opens a popup menu. The view is inflated
 * once and reused, while initView builds the title, pager and adapter at most once, from lazyLoad,
 * when the view is prepared and the inherited isVisible flag is set. Selecting a page stores its
 * index and then calls setChildFragmentUiHidden, which hides the UI of every ReceiveFragment page
 * and shows the selected one's again. onResume repeats this and passes the pager to the
 * application's showHuDongTab.
 */
package com.dortavo.pm.hd;

import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.pm.R;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hd.hh.HuDongHuihuaFragment;
import com.dortavo.yxx.android.hd.lxr.HuDongLianXiRenFragment;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.main.MainActivity;
import com.dortavo.yxx.android.utils.AppMethod;
import com.dortavo.yxx.android.view.PagerSlidingTabStrip;
import com.dortavo.yxx.android.view.TitleMenuBean;
import com.dortavo.yxx.android.view.TitltPopMenu;

import java.util.ArrayList;
import java.util.List;

public class PmHdTabFragment extends BaseFragment {
	private ViewPager pager;
	/**
	 * Inflated only while this field is null and reused after that.
	 */
	public View mFragmentView;
	private hdPagerAdapter adapter;
	private static final String ARG_POSITION = "position";
	private PagerSlidingTabStrip tabs;
	
	/**
	 * Selected page index, starting at the first tab; written only in the runnable posted by
	 * onPageSelected and read by setChildFragmentUiHidden.
	 */
	private int mCurrentChildFragmentIndex=0;
	/**
	 * lazyLoad builds the pager only when this flag and isVisible are both true.
	 */
	private boolean isPrepared;
	/**
	 * Keeps initView to a single run, so the pager, adapter and page listener are not created
	 * twice; onVisible stops calling lazyLoad once it is set.
	 */
	private boolean mHasLoadedOnce;
	
	/**
	 * The position is stored in the arguments under ARG_POSITION; nothing in this class reads it
	 * back.
	 */
	public static PmHdTabFragment newInstance(int position) {
		PmHdTabFragment f = new PmHdTabFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
	
	/**
	 * 可见
	 */
	@Override
	protected void onVisible() {
		if (!mHasLoadedOnce) {
			lazyLoad();
		}
		super.onVisible();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// isPrepared is set before lazyLoad so that, if the fragment is already visible, the pager
		// is built right away; otherwise building waits for onVisible.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.hd_tab_main, container, false);
			isPrepared = true;
			lazyLoad();
		}
		// A reused view can still be attached to the container it was returned to earlier, and
		// Android throws IllegalStateException when a view that already has a parent is added
		// again, so it is detached first.
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		// 把当前Fragment从其父组件中移除
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// pager stays null until the first lazy load runs initView, so the application is not
		// given it before then.
		if(pager!=null){
			ZnpcApplication myApp = (ZnpcApplication) getActivity().getApplication();
			myApp.showHuDongTab(pager);
		}
		setChildFragmentUiHidden();
	}
	

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private SharedPreferences spZyse;
	private TitltPopMenu menu;
	/**
	 * 隐藏其他子Fragment自带的title，只显示当前子Fragment的
	 */
	private void setChildFragmentUiHidden(){
		
		// Nothing happens before initView creates the adapter. getItem returns the instances held
		// in the adapter's own list, so these calls reach the live pages. All pages are hidden
		// first and then only the selected one is shown again; with index 1 selected, pages 0 and
		// 2 end up hidden.
		if(adapter!=null){
			int itemCount = adapter.getCount();
			for(int i=0;i<itemCount;i++){
				Fragment fragment = adapter.getItem(i);
				if(fragment instanceof ReceiveFragment){
					((ReceiveFragment)fragment).setUiHidden(true);
				}
			}
			Fragment fragment = adapter.getItem(mCurrentChildFragmentIndex);
			if(fragment!=null){
				if(fragment instanceof ReceiveFragment){
					((ReceiveFragment)fragment).setUiHidden(false);
				}
			}
		}
		
	}

	private void initView() {

		initTitle();

		// 初始化PagerSlidingTabStrip控件
		tabs = (PagerSlidingTabStrip) mFragmentView.findViewById(R.id.hd_tabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) mFragmentView.findViewById(R.id.hd_pager);
		// One page is kept alive on each side of the current one, so selecting the middle of the
		// three pages keeps all three.
		pager.setOffscreenPageLimit(1);
		adapter = new hdPagerAdapter(getActivity().getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(pagerChangeListener);
		// 设置Page之间的间距
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// 将ViewPager和PageSlidingTabStrip绑定
		tabs.setViewPager(pager);
	}
	
	private void initTitle(){
		// Kept in a field because the menu item click passes it on to
		// MainActivity.menuSettingListener.
		spZyse = getActivity().getSharedPreferences(AppMethod.SP, Context.MODE_PRIVATE);
		TextView editext = (TextView) mFragmentView.findViewById(R.id.edTitleText);
		if (LoginUser.user != null) {
			editext.setText(LoginUser.user.getUserName());
		}
		final ImageButton btChoose = (ImageButton) mFragmentView.findViewById(R.id.btchoose);
	
		btChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				  List<TitleMenuBean> datas = new ArrayList<TitleMenuBean>();
			        
				  menuSettingList(datas);

		        	// The first value from getWidthandHeight is halved and truncated, e.g. 1081
		        	// becomes 540.
		        	int popwidth = AppMethod.getWidthandHeight(getActivity())[0];
		        	popwidth = (int) (popwidth * 0.5);
		            // The latest popup is kept in menu so that an item click and onStop can
		            // dismiss its window; each click replaces the reference.
		            menu=new TitltPopMenu(v, getActivity(), datas ,chooseClickListener,popwidth);
				
			}
			
			AdapterView.OnItemClickListener chooseClickListener=new AdapterView.OnItemClickListener() 
	        {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TitleMenuBean bean =(TitleMenuBean) parent.getItemAtPosition(position);
         MainActivity.menuSettingListener(bean, getActivity(),spZyse);
		        if(menu!=null)menu.window.dismiss();
				}	
	        };
			
		});
	}
	
	/**
	 * Fills datas in display order with two entries, group chat first and exit second; it is
	 * protected, so a subclass can change the items.
	 */
	protected void menuSettingList(List<TitleMenuBean> datas) {
				TitleMenuBean  fqql=TitleMenuBean.setBean(R.drawable.icon_titlemenu_cjq, "发起群聊");
				datas.add(fqql);

				TitleMenuBean  exit=TitleMenuBean.setBean(R.drawable.icon_titlemenu_exit,"安全退出");
				datas.add(exit);
	}	
	/**
	 * 各页面的标题名字
	 * @return
	 */
	public String[] getTtitles() {
		// The number of titles is the page count, and their order must match the fragments added
		// in the adapter constructor.
		return new String[] {"通知", "会话","联系人"};
	}

	/**
	 * 懒加载
	 */
	@Override
	protected void lazyLoad() {
		// Marks the fragment prepared when a view exists but the pager has not been built yet.
		if (!isPrepared) {
			// 当视图初始化完成并且pager为null时
			if (pager==null&&mFragmentView != null) {
				isPrepared = true;
			}
		}

		// isVisible is inherited; until it is true, building waits for a later call such as the
		// one from onVisible.
		if (isPrepared && isVisible) {
			if (!mHasLoadedOnce) {
				initView();
				mHasLoadedOnce = true;
			}
		}
	}
	
	
	/**
	 * Creates all three page fragments up front in its constructor and returns those same
	 * instances from getItem, which setChildFragmentUiHidden relies on.
	 */
	public class hdPagerAdapter extends FragmentPagerAdapter {

		/**
		 * getCount is taken from TITLES, so TITLES and fragments must stay the same length or
		 * getItem throws IndexOutOfBoundsException.
		 */
		String[] TITLES = getTtitles();
		List<Fragment> fragments = new ArrayList<Fragment>();


		public hdPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(PmHuDongTongZhiFragment.newInstance_2(0));
			fragments.add(HuDongHuihuaFragment.newInstance(1));
			fragments.add(HuDongLianXiRenFragment.newInstance(2));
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

	private ViewPager.OnPageChangeListener pagerChangeListener=new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int status) {
		}

		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(final int position) {
			// The index update and the UI toggle are posted to the pager's message queue, so they
			// run after the current selection callback returns.
			pager.post(new Runnable() {
				
				@Override
				public void run() {
					mCurrentChildFragmentIndex = position; 
					setChildFragmentUiHidden();
					
				}
			});
			
		}
	};

	@Override
	public void onStop() {
		// Dismisses the last popup, if one was ever opened, before the fragment stops.
		if(menu!=null)menu.window.dismiss();
		super.onStop();
	}
}
