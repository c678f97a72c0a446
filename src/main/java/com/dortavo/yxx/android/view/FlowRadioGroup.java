/*
 * A RadioGroup that lays its buttons out left to right and wraps to a new row when the next button
 * would pass the content width. onMeasure and onLayout share flow: the first call only sizes the
 * rows, and the second also places each child.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 单选组：按钮依次横排，一行放不下时换行
 */
public class FlowRadioGroup extends RadioGroup {

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit, every button stays in one row.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		int[] size = flow(width - getPaddingLeft() - getPaddingRight(), false);
		setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** 把可见的按钮排成宽不超过maxWidth的行(layout时并布局)，返回{宽, 高} */
	private int[] flow(int maxWidth, boolean layout) {
		int x = 0, y = 0, rowHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x > 0 test puts a button wider than the whole row at the start of its own row,
			// without an empty row above it. For example, with maxWidth 300, widths 120, 120, 120
			// and heights 40, 50, 40, the third button wraps to y 50 and flow returns {240, 90}.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout) {
				int left = getPaddingLeft() + x;
				int top = getPaddingTop() + y;
				child.layout(left, top, left + w, top + h);
			}
			x += w;
			rowHeight = Math.max(rowHeight, h);
			width = Math.max(width, x);
		}
		return new int[] { width, y + rowHeight };
	}
}
