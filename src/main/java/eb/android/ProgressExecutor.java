/*
 * Runs execute() on a new plain thread and posts the outcome to the main looper, where doResult or
 * doException runs. A progress dialog is shown only when both a Context and a non-zero drawable
 * resource are given, and it is dismissed before either callback. Subclasses supply execute and
 * doResult; each start() call spawns a fresh thread.
 */
package eb.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 后台执行execute()，在界面线程返回doResult或doException；有Context与图片时显示进度框
 */
public abstract class ProgressExecutor<T> {

	private final Context context;
	private final boolean cancelable;
	private final int drawableRes;

	public ProgressExecutor(Context context, int drawableRes) {
		this(context, true, drawableRes);
	}

	public ProgressExecutor(Context context, boolean cancelable, int drawableRes) {
		this.context = context;
		this.cancelable = cancelable;
		this.drawableRes = drawableRes;
	}

	public abstract T execute() throws Exception;

	public abstract void doResult(T result);

	/**
	 * Without a Context the failure is dropped silently; subclasses override this to handle it
	 * otherwise.
	 */
	public void doException(Exception e) {
		if (context != null) {
			DialogUtils.showMessageDialog(context, "执行出错", e);
		}
	}

	public Context getContext() {
		return context;
	}

	public void start() {
		final ProgressDialog dialog;
		// A drawableRes of 0 means no progress dialog, even when a Context is given.
		if (context != null && drawableRes != 0) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("请稍候...");
			dialog.setIndeterminateDrawable(context.getResources().getDrawable(drawableRes));
			dialog.setCancelable(cancelable);
			dialog.show();
		} else {
			dialog = null;
		}
		// Bound to the main looper, so the callbacks reach the UI thread wherever start() is
		// called from.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				T result = null;
				Exception error = null;
				try {
					result = execute();
				} catch (Exception e) {
					error = e;
				}
				final T r = result;
				final Exception ex = error;
				handler.post(new Runnable() {
					public void run() {
						// The user may already have cancelled the dialog; cancelling does not stop
						// the worker, and doResult or doException still runs.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (ex == null) {
							doResult(r);
						} else {
							doException(ex);
						}
					}
				});
			}
		}.start();
	}
}
