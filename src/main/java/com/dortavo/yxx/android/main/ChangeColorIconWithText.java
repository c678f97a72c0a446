/*
 * Draws a tab item, an icon square above a centred label, that cross-fades from gray to its colour
 * as setIconAlpha moves from 0 to 1. The constructor reads icon, text, colour and text size from
 * XML attributes and measures the text once. onSizeChanged places the icon square, and onDraw
 * paints each part twice, gray then coloured, with complementary alphas.
 */
package com.dortavo.yxx.android.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dortavo.yxx.android.R;

/**
 * 底部选项卡：图标在上、文字在下；setIconAlpha(0..1)使图标与文字由灰渐变为选中色
 */
public class ChangeColorIconWithText extends View {
	private static final int GRAY = 0xff888888;
	private Bitmap icon;
	private String text = "";
	private int color = 0xff2e9bd8;
	private float alpha;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Rect textBound = new Rect();
	private final Rect iconRect = new Rect();

	public ChangeColorIconWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconWithText);
		int iconRes = a.getResourceId(R.styleable.ChangeColorIconWithText_ccit_icon, 0);
		if (iconRes != 0) {
			icon = BitmapFactory.decodeResource(getResources(), iconRes);
		}
		// A missing text attribute keeps the empty default, so the measuring below never meets
		// null.
		if (a.getString(R.styleable.ChangeColorIconWithText_ccit_text) != null) {
			text = a.getString(R.styleable.ChangeColorIconWithText_ccit_text);
		}
		color = a.getColor(R.styleable.ChangeColorIconWithText_ccit_color, color);
		// Without ccit_text_size the label is 12sp, converted to pixels for this screen.
		textPaint.setTextSize(a.getDimension(R.styleable.ChangeColorIconWithText_ccit_text_size,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		a.recycle();
		// Measured once here, so textBound stays fixed for the view's life and sizes the layout
		// below.
		textPaint.getTextBounds(text, 0, text.length(), textBound);
		setContentDescription(text);
	}

	public void setIconAlpha(float alpha) {
		this.alpha = alpha;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The icon is the largest square fitting the padded width and the height left above the
		// text. Example: a 100 by 120 view with no padding and text 20 high gives side 100, left 0
		// and top 0.
		int side = Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom() - textBound.height());
		int left = (w - side) / 2;
		int top = (h - textBound.height() - side) / 2;
		iconRect.set(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: alpha 0.5 gives a = 128, so the gray layer draws at 127 and the coloured one at
		// 128; the two always sum to 255.
		int a = (int) Math.ceil(255 * alpha);
		if (icon != null) {
			// SRC_IN keeps the icon's shape and replaces its colours with the filter's single
			// colour.
			iconPaint.setColorFilter(new PorterDuffColorFilter(GRAY, PorterDuff.Mode.SRC_IN));
			iconPaint.setAlpha(255 - a);
			canvas.drawBitmap(icon, null, iconRect, iconPaint);
			iconPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			iconPaint.setAlpha(a);
			canvas.drawBitmap(icon, null, iconRect, iconPaint);
		}
		float x = (getWidth() - textBound.width()) / 2f;
		float y = iconRect.bottom + textBound.height();
		textPaint.setColor(GRAY);
		// setColor also sets the alpha, so setAlpha must come after it.
		textPaint.setAlpha(255 - a);
		canvas.drawText(text, x, y, textPaint);
		textPaint.setColor(color);
		textPaint.setAlpha(a);
		canvas.drawText(text, x, y, textPaint);
	}
}
