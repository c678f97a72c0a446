/*
 * Qun service contract: accept or refuse an invitation or a join request by request ID with a
 * remark and a message ID, and page through qun chat history.
 */
package com.dortavo.jsxx.imc.service;

import eb.dao.paging.PagingResultSetData;
import eb.service.Service;

/**
 * IM群服务：入群邀请与申请、群聊历史
 */
public interface IMCQunService extends Service {

	void agreeInviteJoinQun(String sqid, boolean agree, String bz, String msgId) throws Exception;

	void agreeApplyJoinQun(String sqid, boolean agree, String bz, String msgId) throws Exception;

	/**
	 * 群聊历史，列：packet_id, sender_id, content, send_time
	 */
	PagingResultSetData queryHistoryQunMessage(String qid, boolean isUp, long serverTime, int pageSize)
			throws Exception;
}
