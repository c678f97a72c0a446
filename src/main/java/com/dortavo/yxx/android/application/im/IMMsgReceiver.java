/*
 * Decodes the broadcast's msg extra and ignores anything that is not a chat message. It then works
 * out the conversation id and the sender id, which ChatModelImpl uses to save the message locally.
 */
package com.dortavo.yxx.android.application.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.yxx.android.hd.hh.chat.tests.ChatModelImpl;
import com.dortavo.yxx.android.main.LoginUser;

/**
 * IM广播(im_message)的接收者：把收到的聊天消息存入chattable
 */
public class IMMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IMMsg imMsg = new IMMsg();
		// The intent must carry extras that contain msg.
		imMsg.decode(intent.getExtras().getString("msg"));
		if (!imMsg.isMessage()) {
			return;
		}
		String senderId;
		String friendId;
		if (imMsg.isSendStatusMessage()) {
			// 自己发出的消息的回执
			friendId = IMMsg.getAppUserid(imMsg.getTo());
			senderId = LoginUser.getUserid();
		} else if (imMsg.isQunMessage()) {
			// 会话为群(地址"@"前)，发送者在"/"后，与ChatActivity.onMessageReceive相同
			senderId = IMMsg.getUserIdFromQunMessageFrom(imMsg.getFrom());
			friendId = IMMsg.getReceiveId(imMsg.getFrom());
		} else {
			friendId = IMMsg.getAppUserid(imMsg.getFrom());
			// For a plain message from someone else, the conversation and the sender are the same
			// user.
			senderId = friendId;
			if (LoginUser.getUserid().equals(friendId)) {
				// 自己其他终端发出的消息
				senderId = LoginUser.getUserid();
				// The recipient becomes the conversation, so the message is filed under the person
				// it was sent to.
				friendId = IMMsg.getAppUserid(imMsg.getTo());
			}
		}
		ChatModelImpl.saveReceiveMsgToLocal(null, null, imMsg, friendId, senderId);
	}
}
