package com.dortavo.yxx.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabViewsTest {

	@Test
	public void titlesFollowThePagerAndSwitchItOnTap() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] titles = { "通知", "会话", "联系人" };
		ViewPager pager = new ViewPager(a);
		pager.setId(1);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return titles.length;
			}

			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				TextView v = new TextView(container.getContext());
				container.addView(v);
				return v;
			}

			public void destroyItem(ViewGroup container, int position, Object o) {
				container.removeView((View) o);
			}
		});
		PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(a, null);
		LinearLayout root = new LinearLayout(a);
		root.addView(tabs);
		root.addView(pager);
		a.setContentView(root);
		tabs.setShouldExpand(true);
		tabs.setViewPager(pager);

		assertEquals(3, tabs.getChildCount());
		assertEquals("联系人", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		pager.setCurrentItem(1);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertTrue(!tabs.getChildAt(2).isSelected());
	}

	@Test
	public void badgeShowsOverItsTargetAndHides() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout row = new LinearLayout(a);
		TextView target = new TextView(a);
		row.addView(target);
		BadgeView badge = new BadgeView(a, target);
		badge.setText("5");
		assertEquals(View.GONE, badge.getVisibility());
		badge.show();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(badge.getParent(), target.getParent());
		assertEquals(row, ((View) target.getParent()).getParent());
		badge.hide();
		assertEquals(View.GONE, badge.getVisibility());
	}
}
