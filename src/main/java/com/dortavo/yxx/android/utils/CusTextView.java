/*
 * Builds a focusable copy popup for one chat TextView. Clicking the copy item puts the text on the
 * clipboard, shows a toast and dismisses the popup. Dismissing by any route restores the colors
 * captured in the constructor, so a caller can recolor the text while the popup is showing.
 */
package com.dortavo.yxx.android.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.yxx.android.R;

/**
 * 长按聊天文字弹出的复制菜单；菜单关闭时文字恢复原来的颜色
 */
public class CusTextView {

	private final Context ctx;
	private final TextView tv;
	private final ColorStateList color;

	public CusTextView(Context ctx, TextView tv) {
		this.ctx = ctx;
		this.tv = tv;
		// The colors are captured once, here, and onDismiss always restores them.
		this.color = tv.getTextColors();
	}

	public PopupWindow getPopupWindowsInstance(boolean isSend) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.cus_textview_pop, null);
		((LinearLayout) view).setGravity(isSend ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
		// The popup takes the TextView's current width, which is 0 if the view has not been laid
		// out yet.
		final PopupWindow pop = new PopupWindow(view, tv.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// The transparent background is what lets touches outside the popup dismiss it.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		view.findViewById(R.id.tv_cus_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(tv.getText().toString());
				Toast.makeText(ctx, "已复制", Toast.LENGTH_SHORT).show();
				pop.dismiss();
			}
		});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tv.setTextColor(color);
			}
		});
		return pop;
	}
}
