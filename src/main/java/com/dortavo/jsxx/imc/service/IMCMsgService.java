/*
 * Relay contract used by IMManager and IMService: send a body to an address and get back its ID,
 * poll a session's new messages, and move file bytes by object ID.
 */
package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.android.IMMsg;

import eb.service.Service;

import java.util.List;

/**
 * IM消息中转：发送消息，取用户的新消息，按对象ID上传、下载文件
 */
public interface IMCMsgService extends Service {

	/**
	 * 以当前会话的用户发给to(好友或群地址)
	 *
	 * @return 消息ID
	 */
	String sendMessage(String to, String body) throws Exception;

	/**
	 * 取出sid所属用户还没取走的消息，每条只取一次
	 */
	List<IMMsg> receiveMessage(String sid) throws Exception;

	/**
	 * The whole file travels as one byte array, which is how IMManager.transfer reads and writes
	 * it.
	 */
	void uploadObject(String objid, byte[] data) throws Exception;

	byte[] downloadObject(String objid) throws Exception;
}
