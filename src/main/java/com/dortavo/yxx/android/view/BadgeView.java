/*
 * A red, initially hidden TextView badge. The caller sets the count with setText, and show and
 * hide only toggle visibility.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：盖在目标视图的右上角，显示未读数；构造时把目标放进一个FrameLayout
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		setPadding(6, 0, 6, 0);
		setVisibility(GONE);
		// The target must already sit in a ViewGroup. The new FrameLayout takes the target's index
		// and layout params, so the parent lays it out exactly where the target was.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout box = new FrameLayout(context);
		parent.addView(box, index, lp);
		box.addView(target);
		// Added after the target, the badge draws on top of it, in the top right corner.
		box.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
