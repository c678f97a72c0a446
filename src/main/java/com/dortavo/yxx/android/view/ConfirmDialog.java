/*
 * A dialog without a title bar that shows an icon, title, message and two labelled buttons. All of
 * these are fixed in the constructor and applied in onCreate. The buttons forward to an optional
 * ClickListenerInterface.
 */
package com.dortavo.yxx.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.android.R;

/**
 * 带图标的确认对话框
 */
public class ConfirmDialog extends Dialog {

	/**
	 * Callbacks for the two buttons. The buttons never dismiss the dialog, so an implementation
	 * must dismiss it if the dialog should close.
	 */
	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	private final int iconRes;
	private final String title, msg, ok, cancel;
	/**
	 * The listener is read at click time, so it can be set before or after show. While it is null,
	 * both buttons do nothing.
	 */
	private ClickListenerInterface clickListener;

	public ConfirmDialog(Context context, int iconRes, String title, String msg, String ok, String cancel) {
		super(context);
		this.iconRes = iconRes;
		this.title = title;
		this.msg = msg;
		this.ok = ok;
		this.cancel = cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog);
		((ImageView) findViewById(R.id.iv_confirm_icon)).setImageResource(iconRes);
		((TextView) findViewById(R.id.tv_confirm_title)).setText(title);
		((TextView) findViewById(R.id.tv_confirm_msg)).setText(msg);
		Button btnOk = (Button) findViewById(R.id.btn_confirm_ok);
		Button btnCancel = (Button) findViewById(R.id.btn_confirm_cancel);
		btnOk.setText(ok);
		btnCancel.setText(cancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.doConfirm();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.doCancel();
				}
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListener) {
		this.clickListener = clickListener;
	}
}
