/*
 * Pages through answer-card images, with one fragment per image path from the intent and a "答题卡
 * n/total" title. onCreate runs initData, initView and initListener in that order. initView needs
 * the path list and extras that initData reads, and initListener needs the pager that initView
 * looks up. Every fragment is built up front and kept in mTabs, and the FragmentPagerAdapter only
 * indexes into that list.
 */
package com.dortavo.yxx.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ListPhotoShowActivity extends BaseFragmentActivity
{

	private TextView tvTitl;
	/**
	 * One fragment per image, in the same order as imgAllDatas; the adapter's count and positions
	 * come from this list.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private List<String> imgAllDatas;
	private String ksh;
	private String kmhh;
	private String xth;
	private int testh; 

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the top layout
		// is set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.photo_list_show_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top);

		initData();
		initView();
		initViewData();
		initListener();
	}


	private void initData()
	{
		Bundle bundle = this.getIntent().getExtras();
		imgAllDatas = bundle.getStringArrayList("imgAllDatas");
		
		for (String string : imgAllDatas)
		{
			
		}
		ksh = bundle.getString("ksh");
		kmhh = bundle.getString("kmhh");
		xth = bundle.getString("xth");
		testh = bundle.getInt("testh");

	}

	private void initView()
	{
		Button btnBack = (Button) this.findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ListPhotoShowActivity.this.onBackPressed();
			}
		});

		tvTitl = (TextView) this.findViewById(R.id.tv_top_title);
		Button btnOK = (Button) this.findViewById(R.id.btn_top_ok);
		btnOK.setVisibility(View.GONE);

		
		mViewPager = (ViewPager) findViewById(R.id.pic_viewpager);	
		for (int i = 0; i < imgAllDatas.size(); i++)
		{
			// Each fragment gets its own position and path plus the same four extras that all
			// pages share.
			PictureTabFrament myFragment = PictureTabFrament.newInstance(i,imgAllDatas.get(i),ksh,kmhh,xth,testh);
			mTabs.add(myFragment);
		}
		// The pager opens on the first page, so the title starts at 1, e.g. "答题卡1/4" for four
		// images.
		tvTitl.setText("答题卡1/" + mTabs.size());
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public int getCount()
			{
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position)
			{
				return mTabs.get(position);
			}
		};

		mViewPager.setAdapter(mAdapter);

	}

	private void initViewData()
	{

	}

	private void initListener()
	{
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(int arg0)
			{
				// Zero-based position to one-based label, e.g. position 3 of 4 pages gives
				// "答题卡4/4".
				tvTitl.setText("答题卡" + (arg0 + 1) + "/" + mTabs.size());

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});

	}

}
