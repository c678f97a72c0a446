/*
 * Toast and AlertDialog helpers. Every dialog overload funnels into show(), which always adds a
 * positive button and, for confirmations, a negative one, then wires the DialogAction callbacks to
 * them.
 */
package eb.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/**
 * 提示与对话框
 */
public class DialogUtils {

	public static void showShortToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static Dialog showMessageDialog(Context ctx, String msg) {
		return showMessageDialog(ctx, "提示", msg, null);
	}

	public static Dialog showMessageDialog(Context ctx, String msg, Exception e) {
		// A non-null exception message is appended after a full-width colon, e.g. msg "保存失败" with
		// message "timeout" gives "保存失败：timeout"; a null message leaves msg alone.
		return showMessageDialog(ctx, "提示", e.getMessage() == null ? msg : msg + "：" + e.getMessage(), null);
	}

	public static Dialog showMessageDialog(Context ctx, Exception e) {
		// String.valueOf shows a null message as the text "null" instead of failing.
		return showMessageDialog(ctx, "提示", String.valueOf(e.getMessage()), null);
	}

	public static Dialog showMessageDialog(Context ctx, String title, String msg, DialogAction action) {
		return show(ctx, title, msg, action, null, false);
	}

	public static Dialog showConfirmDialog(Context ctx, String title, String msg, DialogAction ok) {
		return show(ctx, title, msg, ok, null, true);
	}

	public static Dialog showConfirmDialog(Context ctx, String title, String msg, DialogAction ok,
			DialogAction cancel) {
		return show(ctx, title, msg, ok, cancel, true);
	}

	private static Dialog show(Context ctx, String title, String msg, final DialogAction ok,
			final DialogAction cancel, boolean confirm) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null);
		if (confirm) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (cancel != null) {
						// The returned flag is ignored; the negative button always closes the
						// dialog.
						cancel.action();
					}
				}
			});
		}
		// getButton only returns the button once the dialog is shown, so the listener swap must
		// come after show().
		final AlertDialog dialog = builder.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null action closes the dialog at once; otherwise the dialog stays open while
				// the action returns false.
				if (ok == null || ok.action()) {
					dialog.dismiss();
				}
			}
		});
		return dialog;
	}
}
