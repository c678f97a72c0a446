/*
 * Declares the operations behind a chat screen: turning stored rows into ChatMsgEntity, loading
 * pages locally or from the network, spotting repeated incoming messages, sending, reading
 * history, recording voice and leaving the chat. Asynchronous loads report an Integer through
 * Callback, and their results land in lists the caller owns.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.dortavo.yxx.android.utils.SoundMeter;

import eb.dao.BaseRowSet;
import eb.pub.Callback;

import java.util.List;
import java.util.Map;

public interface ChatModel {
	
	public ChatMsgEntity localToEntity(Map<String, Object> map);
	public void loadFromLocal(List<ChatMsgEntity> destList,List<ChatMsgEntity> targetList,Callback<Integer> callback,final String loadType);
	
	public void loadFromNetwork(final List<ChatMsgEntity> pageList, final Callback<Integer> callback,String type,final int hhType);
	
	public boolean isReceiveMsgRepeate(List<ChatMsgEntity> newList, ChatMsgEntity obj);
	
	public void sendMessage(Context context, List<ChatMsgEntity> list,final ChatMsgEntity failedEntity,String text,int hhType,int typeSend,int voiceTime);
	
	public void readHistoryFromNetWork(BaseRowSet set,List<ChatMsgEntity> newSList,List<ChatMsgEntity> list,boolean isUp,int type);
	
	/**
	 * voiceStart and voiceStop bracket one recording and take the same handler, poll task and
	 * SoundMeter.
	 */
	public void voiceStart(Handler handler,Runnable mPollTask,SoundMeter soundMeter,String voiceName);
	
	public void voiceStop(Handler handler,Runnable mSleepTask,Runnable mPollTask, SoundMeter soundMeter,ImageView volume);
	
	public void pullRefresh(List<ChatMsgEntity> list, List<ChatMsgEntity> newList,int type);
	
	public void chatExit(List<ChatMsgEntity> list,Activity activity);
}
