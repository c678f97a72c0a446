package com.dortavo.zypt2.zzxx.service;

import eb.service.Service;

import java.sql.Timestamp;
import java.util.Map;

/**
 * 自主学习练习：与 XxbLxService 相同的练习记录，按练习集取
 */
public interface ZzxxService extends Service {

	/** lxjcjh 为null时取当前学生在该练习集的记录；结果同 XxbLxService.getXxbLxj */
	Map<String, Object> getLxjByLxj(String lxjcjId, String lxjcjh) throws Exception;

	int pgLxjMx(String lxjcjh, String sth, double score, short type) throws Exception;

	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs) throws Exception;

	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short wjlx, String path, byte[] data)
			throws Exception;

	void submitLxjCj(String lxjcjh, Timestamp start, Timestamp end) throws Exception;
}
