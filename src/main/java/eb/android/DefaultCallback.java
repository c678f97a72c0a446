/*
 * Ignores successful results and reports failures: with a Context it toasts the exception message,
 * otherwise it logs the throwable to the Android log.
 */
package eb.android;

import android.content.Context;
import android.util.Log;

import eb.pub.Callback;

/**
 * 默认回调：成功时不做事，失败时有Context则提示，否则记日志
 */
public class DefaultCallback<T> implements Callback<T> {

	private final Context context;

	public DefaultCallback(Context context) {
		this.context = context;
	}

	public void onSuccess(T result) {
	}

	public void onFailure(Throwable caught) {
		if (context != null) {
			// String.valueOf turns a null message into the text "null", so the toast still shows.
			DialogUtils.showShortToast(context, String.valueOf(caught.getMessage()));
		} else {
			Log.e("DefaultCallback", "调用失败", caught);
		}
	}
}
