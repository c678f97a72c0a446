/*
 * A ViewPager that asks a TouchImageView whether it is zoomed before turning the page. Dragging a
 * zoomed picture therefore pans it instead of paging.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页器：当前图片放大时把横向拖动留给图片
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			// ViewPager also calls canScroll on nested children, so a TouchImageView inside a page
			// container is found as well.
			return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
