/*
 * Turns a broadcast's "msg" extra into an IMMsg and hands it to the listener. Receipt is reported
 * back through IMManager.fireReceived only when the listener exists, is not destroyed, accepts the
 * message and is not stopped.
 */
package com.dortavo.jsxx.imc.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * IMAndroid用平台后台服务接收者
 *
 */
public class IMReceiver extends BroadcastReceiver {

	private static final String TAG = "IMReceiver";
	private ReceiveListener listener;
	
	public IMReceiver(ReceiveListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Intent.getExtras returns null for an intent without extras, which would throw here.
		String msgBody = intent.getExtras().getString("msg");

		IMMsg msg = new IMMsg();
		msg.decode(msgBody);

		boolean received = false;
		
		if(listener != null && !listener.isDestroy()){			//监听器不为空，并且没有销毁
			received = listener.onMessageReceive(msg);
			if (received && !listener.isStop()) {		//消息已收到，并且监听没有停止
				try {
					// A failure while acknowledging is logged and not rethrown, so the broadcast
					// still completes.
					IMManager.fireReceived(context, msg.getId());
				} catch (Exception e) {
					Log.d(TAG, "通知消息已收到", e);
				}
			} 
		}
		
		Log.d(TAG, "TEST");
	}
	
}
