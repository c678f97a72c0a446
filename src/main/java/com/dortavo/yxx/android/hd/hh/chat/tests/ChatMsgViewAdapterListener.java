/*
 * Defines the callbacks a row presenter uses to report voice and image transfers back to the
 * adapter, each carrying the holder of the row to update. In the adapter, the upOrDown string "up"
 * selects upload handling and "down" selects download handling.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

public interface ChatMsgViewAdapterListener {
	// 语音传输回调
	void onVoiceSuccess(ChatMsgEntity entity, String upOrDown, String voicePath,
			ChatMsgViewAdapter.ViewHolder holder);
	void onVoiceFailure(ChatMsgEntity entity, String upOrDown, ChatMsgViewAdapter.ViewHolder holder);
	void onVoiceDoResult(ChatMsgEntity entity, String upOrDown, final String localPath, ChatMsgViewAdapter.ViewHolder holder);
	
	// 图片传输回调
	void onImgSuccess(ChatMsgEntity entity, String upOrDown, String imgPath,
			ChatMsgViewAdapter.ViewHolder holder);
	void onImgFailure(ChatMsgEntity entity, String upOrDown, ChatMsgViewAdapter.ViewHolder holder);
	void onImgDoResult(ChatMsgEntity entity, String upOrDown, String localPath, ChatMsgViewAdapter.ViewHolder holder);
	
	void onImgFireStreamStart(String upOrDown, ChatMsgViewAdapter.ViewHolder holder);
	/**
	 * The adapter divides len by entity.getTotalLen() to show a percentage.
	 */
	void onImgFireStreamProcess(ChatMsgEntity entity, String upOrDown, long len, ChatMsgViewAdapter.ViewHolder holder);
	void onImgFireStreamFinish(String upOrDown, ChatMsgViewAdapter.ViewHolder holder);
}
