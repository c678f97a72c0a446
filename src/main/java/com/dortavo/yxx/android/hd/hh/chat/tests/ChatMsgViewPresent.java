/*
 * Forwards every ChatMsgViewModel call unchanged to one ChatMsgViewModelImpl built in the
 * constructor, so this class holds no logic or state of its own. The per-type show methods, the
 * upload and download calls and the send paths all run in that implementation, using the context,
 * entity, holder, database helper and listener given at construction.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.content.Context;
import android.widget.ImageView;

import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.utils.MemoryCache;

import java.util.Map;
import java.util.Set;

public class ChatMsgViewPresent implements ChatMsgViewModel{
	/**
	 * Set once by the constructor and never replaced, so every call on this object reaches the
	 * same implementation, which was built for one message and its row.
	 */
	private ChatMsgViewModelImpl chatMsgViewModelImpl;
	

	/**
	 * All five arguments go only to the implementation; ChatService builds one of these on each
	 * start command and passes its static activity as the context, which may be null.
	 */
	public ChatMsgViewPresent(Context context, ChatMsgEntity cme, ChatMsgViewAdapter.ViewHolder holder, DBHelperChat dbHelperChat, ChatMsgViewAdapterListener listener) {
		chatMsgViewModelImpl = new ChatMsgViewModelImpl(context, cme, holder, dbHelperChat, listener);
	}
	@Override
	public void showNrSys(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder holder) {
		chatMsgViewModelImpl.showNrSys(entity, holder);
	}
	@Override
	public void showNrText(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder holder,
			ChatPresent mChatPresent) {
		chatMsgViewModelImpl.showNrText(entity, holder, mChatPresent);
	}
	@Override
	public void showNrSound(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder holder,
			ChatPresent mChatPresent) {
		chatMsgViewModelImpl.showNrSound(entity, holder, mChatPresent);
		
	}
	@Override
	public void showNrFile(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder holder,
			ChatPresent mChatPresent) {
		chatMsgViewModelImpl.showNrFile(entity, holder, mChatPresent);
		
	}
	@Override
	public void showNrImage(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder holder,
			MemoryCache mCache, Map<ImageView, String> imgCache,
			Set<String> viewSet, ChatPresent mChatPresent) {
		chatMsgViewModelImpl.showNrImage(entity, holder, mCache, imgCache, viewSet, mChatPresent);
		
	}
	@Override
	public void upload(ChatMsgEntity ent, String type,
			ChatMsgViewAdapter.ViewHolder holder) {
		chatMsgViewModelImpl.upload(ent, type, holder);
	}
	@Override
	public void download(ChatMsgEntity ent, String type, ChatMsgViewAdapter.ViewHolder holder) {
		chatMsgViewModelImpl.download(ent, type, holder);
		
	}
	@Override
	public void sendMsg(ChatMsgEntity msg, ChatMsgViewAdapter.ViewHolder holder) {
		chatMsgViewModelImpl.sendMsg(msg, holder);
		
	}
	@Override
	public void SendMsgFailure(final ChatMsgEntity ent, final ChatMsgViewAdapter.ViewHolder holder, final String type, ChatPresent mChatPresent) {
		chatMsgViewModelImpl.SendMsgFailure(ent, holder, type, mChatPresent);
	}
	@Override
	public void showNrDm(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder holder) {
		chatMsgViewModelImpl.showNrDm(entity, holder);
	}
	@Override
	public void showNrAt(ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder holder) {
		chatMsgViewModelImpl.showNrAt(entity, holder);
		
	}

	

}
