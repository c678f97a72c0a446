/*
 * Stores IM messages in the message table and then moves each row through status 0 (saved), 1
 * (received by the app) and 2 (notification shown), matching rows by packet id. saveMessage must
 * run first, because the two update methods only change rows already present and otherwise affect
 * nothing.
 */
package com.dortavo.jsxx.imc.android;

import android.content.ContentValues;
import android.content.Context;

import com.dortavo.jsxx.imc.android.IMDatabaseHelper.MessageTable;

import java.util.Date;

public class IMDatabaseManger {

	private IMDatabaseHelper mIMDBHelper;

	public IMDatabaseManger(Context context) {
		mIMDBHelper = new IMDatabaseHelper(context);
	}

	/**
	 * Works out the sender and receiver from the message direction. Sent messages go from the
	 * current user to the user in getTo. Group messages take the sender from the group "from"
	 * address and the receiver (the group) from getReceiveId of that same address. When isMessage is false,
	 * both ids stay empty strings.
	 */
	public void saveMessage(IMMsg imMessage, String currentUserId, String appId) {
		// Empty strings, not null, so a message for which isMessage is false is stored with blank
		// sender and receiver columns.
		String senderId = "";
		String receivedId = "";

		if (imMessage.isMessage()) {
			if (imMessage.isSendStatusMessage()) {
				receivedId = IMMsg.getAppUserid(imMessage.getTo());
				senderId = currentUserId;
			} else {
                if (imMessage.isQunMessage()) {
                    senderId = IMMsg.getUserIdFromQunMessageFrom(imMessage.getFrom());
                    receivedId = IMMsg.getReceiveId(imMessage.getFrom());
                } else {
                    String userId = IMMsg.getAppUserid(imMessage.getFrom());
					if (currentUserId.equals(userId)) {
						//给自己的消息
						senderId = currentUserId;
						receivedId = currentUserId;
					} else {
						receivedId = currentUserId;
						senderId = userId;
					}
                }
            }
		}

		int messageType = imMessage.getType();
		String content = imMessage.getContent();
		// Every new row starts at status 0; the update methods later set it to 1 or 2.
		int messageStatus = 0;
		// 服务器发送时间
		long serverSendTime = 0;
		// A message without a send time is stored with 0, the same value the table uses for times
		// not yet reached.
		if (imMessage.getSendTime() != null) {
			serverSendTime = imMessage.getSendTime().getTime();
		}
		// 当前时间
		long createTime = new Date().getTime();

		// 数据封装
		ContentValues values = new ContentValues();
		// APP_RECEIVE_TIME and SHOW_NOTIFICATION_TIME are left out so their column defaults of 0
		// apply.
		values.put(MessageTable.Columnns.PACKET_ID, imMessage.getId());
		values.put(MessageTable.Columnns.SERVER_SEND_TIME, serverSendTime);
		values.put(MessageTable.Columnns.CONTENT, content);
		values.put(MessageTable.Columnns.SENDER_ID, senderId);
		values.put(MessageTable.Columnns.RECEIVER_ID, receivedId);
		values.put(MessageTable.Columnns.LOGIN_USER_ID, currentUserId);
		values.put(MessageTable.Columnns.MESSAGE_TYPE, messageType);
		values.put(MessageTable.Columnns.MESSAGE_STATUS, messageStatus);
		values.put(MessageTable.Columnns.CREATE_TIME, createTime);
		values.put(MessageTable.Columnns.APP_ID, appId);

		// insert
		mIMDBHelper.insert(MessageTable.TABLE_NAME, values);

	}

	/**
	 * 修改状态-应用已接收消息
	 *
	 * @param packetId
	 *            消息ID
	 */
	public void updateMessageToReceivedStatus(String packetId) {
		// The WHERE clause matches on packetId alone, so every row with that id is updated,
		// including rows saved for different logged-in users.
		String sql = "UPDATE " + MessageTable.TABLE_NAME + " SET " + MessageTable.Columnns.MESSAGE_STATUS + " =?, "
				+ MessageTable.Columnns.APP_RECEIVE_TIME + " =?" + " WHERE " + MessageTable.Columnns.PACKET_ID
				+ " =? ";

		int messageStatus = 1;
		long receiveTime = new Date().getTime();

		mIMDBHelper.execSQL(sql, new Object[] { messageStatus, receiveTime, packetId });
	}

	/**
	 * 修改状态-客户端已显示
	 *
	 * @param packetId
	 *            消息ID
	 */
	public void updateMessageToNotifyStatus(String packetId) {
		String sql = "UPDATE " + MessageTable.TABLE_NAME + " SET " + MessageTable.Columnns.MESSAGE_STATUS + " =?, "
				+ MessageTable.Columnns.SHOW_NOTIFICATION_TIME + " =?" + " WHERE " + MessageTable.Columnns.PACKET_ID
				+ " =? ";
		// The current status is not checked, so calling this before the receive update still sets
		// status 2 and leaves APP_RECEIVE_TIME at 0.
		int messageStatus = 2;
		long notifyTime = new Date().getTime();

		mIMDBHelper.execSQL(sql, new Object[] { messageStatus, notifyTime, packetId });
	}
}
