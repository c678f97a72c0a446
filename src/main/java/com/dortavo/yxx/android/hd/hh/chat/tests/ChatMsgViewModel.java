/*
 * Lists the display and transfer operations a presenter supplies for chat messages. The adapter
 * calls one show method per row, chosen by the message's content type, and passes the row's
 * holder. Image display also receives the adapter's shared cache, view map and set.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.widget.ImageView;

import com.dortavo.yxx.android.utils.MemoryCache;

import java.util.Map;
import java.util.Set;

/**
 * 该类及其所有实现类可以封装各类消息的处理
 * 
 */
public interface ChatMsgViewModel {

	void showNrSound(final ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder viewHolder,ChatPresent present);

	void showNrText(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder viewHolder,ChatPresent present);

	void showNrImage(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder viewHolder,
			MemoryCache memoryCache, Map<ImageView, String> imageViews,
			Set<String> set,ChatPresent present);

	void showNrFile(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder viewHolder,ChatPresent present);

	void showNrSys(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder viewHolder);

	void showNrDm(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder viewHolder);

	void showNrAt(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder viewHolder);

	/**
	 * The adapter calls this after a voice or image upload succeeds.
	 */
	void sendMsg(ChatMsgEntity entity,ChatMsgViewAdapter.ViewHolder holder);
	void upload(ChatMsgEntity entity,String upOrDown,ChatMsgViewAdapter.ViewHolder holder);
	void download(ChatMsgEntity entity,String upOrDown,ChatMsgViewAdapter.ViewHolder holder);
	void SendMsgFailure(ChatMsgEntity entity,ChatMsgViewAdapter.ViewHolder holder,String upOrDown,ChatPresent present);
}
