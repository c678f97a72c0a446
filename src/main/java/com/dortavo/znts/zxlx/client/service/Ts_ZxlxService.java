package com.dortavo.znts.zxlx.client.service;

import eb.service.Service;

/**
 * 在线练习：试题内容
 */
public interface Ts_ZxlxService extends Service {

	/** 试题HTML */
	String getStHtml(String sth) throws Exception;

	/** [0] 试题HTML，[1] 解析HTML */
	String[] getStAndJxHtml(String sth) throws Exception;
}
