/*
 * Reacts to page changes in the emoji pager by moving the page-indicator dot to the selected page.
 * The first time page 1 or page 2 is shown, it fills that page's grid by passing its text array,
 * text resource, image resources, grid and input box to ChatUntils.TextToFace. Page 0 gets only
 * its dot here.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.Expressions;

public class Expression implements ViewPager.OnPageChangeListener {

	public static final int DEFAULT_SMILEY_TEXTS1 = R.array.default_smiley_texts1;
	public static final int DEFAULT_SMILEY_TEXTS2 = R.array.default_smiley_texts2;
	public static final int DEFAULT_SMILEY_TEXTS3 = R.array.default_smiley_texts3;
	/**
	 * Static text arrays handed to TextToFace along with their resource ids; this class never
	 * assigns them itself.
	 */
	public static String[] mSmileyTexts1;
	public static String[] mSmileyTexts2;
	public static String[] mSmileyTexts3;

	private GridView gView2;
	private GridView gView3;
	/**
	 * Set on first selection so each grid is filled at most once per Expression instance; later
	 * visits only move the dot.
	 */
	private boolean view2Chaged = false;
	private boolean view3Chaged = false;
	private EditText editText;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;

	private Context context;

	public Expression(Context context, EditText editText, ImageView page0,
			ImageView page1, ImageView page2, GridView gView2, GridView gView3) {
		this.context = context;
		this.editText = editText;
		this.page0 = page0;
		this.page1 = page1;
		this.page2 = page2;
		this.gView2 = gView2;
		this.gView3 = gView3;
	}

	@Override
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 0:
			// In each case the selected page's dot is passed first and the other two after it.
			ChatUntils.setDottedBg(page0, page1, page2, context);
			break;
		case 1:
			ChatUntils.setDottedBg(page1, page0, page2, context);
			if (!view2Chaged) {
				view2Chaged = true;
				ChatUntils.TextToFace(mSmileyTexts2, DEFAULT_SMILEY_TEXTS2,
						Expressions.DEFAULT_SMILEY_RES_IDS2, gView2, editText,
						context);
			}
			break;
		case 2:
			ChatUntils.setDottedBg(page2, page1, page0, context);
			if (!view3Chaged) {
				view3Chaged = true;
				ChatUntils.TextToFace(mSmileyTexts3, DEFAULT_SMILEY_TEXTS3,
						Expressions.DEFAULT_SMILEY_RES_IDS3, gView3, editText,
						context);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

}
