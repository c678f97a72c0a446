/*
 * Acts as a thin front for ChatModelImpl: the constructor builds one implementation from the
 * activity, chat database helper, friend, group, chat type and list listener, and each interface
 * method forwards its arguments to it and returns its result unchanged. Loading from local storage
 * or the network, pull-to-refresh, history reading, duplicate checks, exit handling, voice
 * recording start and stop, and sending all run there, so any list passed in is filled or changed
 * by that code, not by this class.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.db.DBHelperChat;
import com.dortavo.yxx.android.utils.SoundMeter;

import eb.dao.BaseRowSet;
import eb.pub.Callback;

import java.util.List;
import java.util.Map;

public class ChatPresent implements ChatModel{
	
	/**
	 * Created once per ChatPresent; every instance call shares it and whatever state it keeps for
	 * this chat.
	 */
	private ChatModelImpl chatModelImpl;


	public ChatPresent(Activity activity, DBHelperChat dbHelperChat, IM_Friend friend, IM_Qun qun, int type, ChatActivityListListener listener) {
		chatModelImpl = new ChatModelImpl(activity, dbHelperChat, friend, qun, type, listener);
	}
	@Override
	public void loadFromLocal(List<ChatMsgEntity> mDataArrays,List<ChatMsgEntity> mDataArraysCopy, Callback<Integer> callback, String loadType) {
		chatModelImpl.loadFromLocal(mDataArrays,mDataArraysCopy, callback, loadType);
	}

	@Override
	public void loadFromNetwork(List<ChatMsgEntity> mDataArraysCopy,Callback<Integer> callback, String loadType, int type) {
		chatModelImpl.loadFromNetwork(mDataArraysCopy, callback, loadType, type);
		
	}
	@Override
	public void pullRefresh(List<ChatMsgEntity> mDataArrays,
			List<ChatMsgEntity> mDataArraysCopy, int chatType) {
		chatModelImpl.pullRefresh(mDataArrays, mDataArraysCopy, chatType);
		
	}
	@Override
	public void readHistoryFromNetWork(BaseRowSet brs, List<ChatMsgEntity> datas, List<ChatMsgEntity> datasCopy, boolean isUp, int type) {
		chatModelImpl.readHistoryFromNetWork(brs, datas, datasCopy, isUp, type);	
	}
	@Override
	public ChatMsgEntity localToEntity(Map<String, Object> map) {
		return chatModelImpl.localToEntity(map);
	}
	
	/**
	 * Unlike the other methods this is not declared by ChatModel and calls a static method of
	 * ChatModelImpl, so it does not go through this presenter's own implementation instance; the
	 * boolean is whatever that static method returns.
	 */
	public boolean saveReceiveMsgToLocal(List<ChatMsgEntity> mDataArrays, List<ChatMsgEntity> mDateArraysCopy,  IMMsg msg, String receiverId,String senderId){
		return ChatModelImpl.saveReceiveMsgToLocal(mDataArrays, mDateArraysCopy, msg, receiverId, senderId);
	}
	
	@Override
	public boolean isReceiveMsgRepeate(List<ChatMsgEntity> listData,
			ChatMsgEntity receiveMsg) {
		return chatModelImpl.isReceiveMsgRepeate(listData, receiveMsg);
	}
	@Override
	public void chatExit(List<ChatMsgEntity> mDataArrays, Activity activity) {
		chatModelImpl.chatExit(mDataArrays, activity);
		
	}
	@Override
	public void voiceStop(Handler mHandler, Runnable mSleepTask,
			Runnable mPollTask, SoundMeter mSensor, ImageView volume) {
		chatModelImpl.voiceStop(mHandler, mSleepTask, mPollTask, mSensor, volume);
		
	}
	
	@Override
	public void voiceStart(Handler mHandler, Runnable mPollTask,
			SoundMeter mSensor, String nowtime) {
		chatModelImpl.voiceStart(mHandler, mPollTask, mSensor, nowtime);
		
	}
	@Override
	public void sendMessage(Context context, List<ChatMsgEntity> mDataArrays, ChatMsgEntity entity, String text, int hhType, int sendType, int voicetime) {
		chatModelImpl.sendMessage(context, mDataArrays, entity, text, hhType, sendType, voicetime);
		
	}

}
