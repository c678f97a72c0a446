package com.dortavo.zypt2.lx.service;

import eb.service.Service;

import java.sql.Timestamp;
import java.util.Map;

/**
 * 任务练习：与 XxbLxService 相同的练习记录，另带任务的模块与主键
 */
public interface LxServiceDispatcher extends Service {

	Map<String, Object> getLxj(String lxjcjId, String lxjcjh, short module, String pk) throws Exception;

	int pgLxjMx(String lxjcjh, String sth, double score, short type, short module, String pk) throws Exception;

	void clearLxjMx(String lxjcjh, short module, String pk) throws Exception;

	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short module, String pk)
			throws Exception;

	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short wjlx, String path, byte[] data,
			short module, String pk) throws Exception;

	void submitLxjCj(String lxjcjh, Timestamp start, Timestamp end, short module, String pk) throws Exception;
}
