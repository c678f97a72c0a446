/*
 * Callbacks through which chat logic updates its screen: list refresh, refresh completion, data
 * changes, toasts and clearing input.
 */
package com.dortavo.yxx.android.hd.hh.chat.tests;

import java.util.List;

public interface ChatActivityListListener {
	public void onRefresh(List<ChatMsgEntity> list,List<ChatMsgEntity> tempList,int size);
	public void onCompleteRefreshListview();
	public void notifyDataSetChanged();
	public void showToast(String msg);
	public void cleanEdittext() ;
}
