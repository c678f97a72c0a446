/*
 * Forwards every broadcast it receives, whatever the intent holds, to the one registered callback.
 * With none set, broadcasts are dropped.
 */
package com.dortavo.yxx.android.ts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 学习包交卷、批改等广播的接收者：收到时通知注册它的界面
 */
public class TsFinishReceiver extends BroadcastReceiver {

	public interface TsFinishCallBack {
		void isFinish();
	}

	private TsFinishCallBack callBack;

	/**
	 * A later call replaces the earlier callback.
	 */
	public void setCallBack(TsFinishCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callBack != null) {
			callBack.isFinish();
		}
	}
}
