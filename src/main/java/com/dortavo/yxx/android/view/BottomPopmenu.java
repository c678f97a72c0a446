/*
 * A full-width, focusable bottom popup. Its phone and text buttons both go to the caller's
 * listener, which tells them apart by view id; the cancel button closes the popup.
 */
package com.dortavo.yxx.android.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dortavo.yxx.android.R;

/**
 * 底部弹出菜单：打电话、发短信、取消
 */
public class BottomPopmenu extends PopupWindow {

	public BottomPopmenu(Activity context, View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.bottom_popmenu, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.btn_bottomdialog_phone).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_bottomdialog_text).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_bottomdialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// closePopupWindow checks isShowing, so a cancel tap does no harm if the popup was
				// already dismissed.
				closePopupWindow();
			}
		});
		// The transparent background is what lets touches outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public void closePopupWindow() {
		if (isShowing()) {
			dismiss();
		}
	}
}
