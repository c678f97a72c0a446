/*
 * Declares the remote IM calls used by the client, where the two history queries return
 * PagingResultSetData pages. PmHuDongTongZhiFragment passes isUp true, time 0 and
 * Integer.MAX_VALUE to fetch every push of one ty.
 */
package com.dortavo.jsxx.imc.service;

import eb.dao.paging.PagingResultSetData;
import eb.service.Service;

/**
 * IM服务：推送历史、好友申请、聊天历史
 */
public interface IMCService extends Service {

	/**
	 * 推送历史，列：id, content, status, oper_status, push_time, read_time, receive_time
	 */
	PagingResultSetData queryPushHistoryByTy(String imUrl, boolean isUp, long pushTime, int max, int ty)
			throws Exception;

	void readPushMsg(String msgId) throws Exception;

	void agreeMakeFriend(String sqid, boolean agree, String nr, String msgId) throws Exception;

	/**
	 * 聊天历史，列：packet_id, sender_id, content, send_time
	 */
	PagingResultSetData queryHistoryMessage(String imUser, String imFriend, boolean isUp, long serverTime,
			int pageSize) throws Exception;
}
