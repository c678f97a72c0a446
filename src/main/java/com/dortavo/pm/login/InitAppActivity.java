/*
 * Shows the three guide images in a ViewPager, stretched to fill the screen, with one button that
 * appears only on the last page. The button opens the login activity by class name and then closes
 * the guide, or just closes it, depending on the intent's "type".
 */
package com.dortavo.pm.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dortavo.pm.R;

/**
 * 引导页：滑动翻看；最后一页的按钮在"firstlogin"时进入登录界面，在"about"时返回
 */
public class InitAppActivity extends Activity {
	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_app);
		// Any type other than AppEntry.FIRST_TYPE, including a missing one, takes the return path.
		final boolean first = AppEntry.FIRST_TYPE.equals(getIntent().getStringExtra("type"));
		final Button btnStart = (Button) findViewById(R.id.btn_init_app_start);
		btnStart.setText(first ? "立即体验" : "返回");
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (first) {
					startActivity(new Intent().setClassName(InitAppActivity.this,
							"com.dortavo.pm.login.MyLoginActivity"));
				}
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.vp_init_app);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so comparing
				// identities is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(InitAppActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(PAGES[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view added in instantiateItem is removed, so the pager holds only the pages
				// near the current one.
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				btnStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		// onPageSelected is not called for the first page, so the button starts hidden here. With
		// three pages it becomes visible only on index 2.
		btnStart.setVisibility(View.GONE);
	}
}
