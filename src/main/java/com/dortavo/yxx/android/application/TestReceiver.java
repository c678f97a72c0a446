/*
 * Handles three cases of broadcast. Boot completion starts TestService. A connectivity change
 * looks up the active network, where both network branches are empty. Any other intent is read as
 * an IMMsg under "msg" and saved locally.
 */
package com.dortavo.yxx.android.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatModelImpl;
import com.dortavo.yxx.android.main.LoginUser;

public class TestReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 判断是否是开机自动完成
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {// 开机自动启动service
			Intent it = new Intent(context, TestService.class);
			context.startService(it);
		} else {// 网络变化时判断是否连接了网络
			// The action must be non-null here, or this comparison throws.
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获得网络连接管理器
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {// 网络已连接
					if ("WIFI".equalsIgnoreCase(activeNetworkInfo
							.getTypeName())) {// WIFI

					} else {// 移动网络

					}
				}
			} else {
				// 保存接收到的消息
				IMMsg imMsg = (IMMsg) intent.getExtras().getSerializable("msg");
				// Only IMMsg objects that report isMessage are stored; all others are dropped.
				if (imMsg.isMessage()) {
					String senderId;
					String friendId;
					// friendId names the conversation the message is filed under, and senderId
					// names who sent it.
					if (imMsg.isSendStatusMessage()) {
						// 消息的发送者是自己手机(可能是客户端发送消息给服务端的反馈)
						friendId = IMMsg.getAppUserid(imMsg.getTo());
						senderId = LoginUser.getUserid();
					} else if (imMsg.isQunMessage()) {// 群消息
						senderId = IMMsg.getUserIdFromQunMessageFrom(imMsg
								.getFrom());
						friendId = IMMsg.getAppUserid(imMsg.getFrom());
					} else {// 系统消息/朋友的消息
						friendId = IMMsg.getAppUserid(imMsg.getFrom());
						senderId = friendId;
						// If a message comes from the logged-in user's own id, for example sent
						// from another device, it is filed under its recipient with the user as
						// sender.
						if (LoginUser.getUserid().equals(friendId)) {
							// 消息的发送者是自己手机的其他终端设备发送的消息
							senderId = LoginUser.getUserid();
							friendId = IMMsg.getAppUserid(imMsg.getTo());
						}
					}
					ChatModelImpl.saveReceiveMsgToLocal(null, null, imMsg,
							friendId, senderId);
				}
			}
		}
	}
}
