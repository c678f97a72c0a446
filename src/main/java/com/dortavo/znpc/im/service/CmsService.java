package com.dortavo.znpc.im.service;

import eb.service.Service;

/**
 * 通知服务
 */
public interface CmsService extends Service {

	/**
	 * 确认收到通知，成功返回1
	 */
	int recvConfirm(String infoId, String userId) throws Exception;
}
