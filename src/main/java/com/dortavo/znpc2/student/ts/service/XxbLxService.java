package com.dortavo.znpc2.student.ts.service;

import eb.service.Service;

import java.sql.Timestamp;
import java.util.Map;

/**
 * 学习包评测：练习题与作答、批改、交卷。
 * 作答 pgfs：0 未批改，1 已批改，2 待老师批改；wjlx：1 图片，2 语音
 */
public interface XxbLxService extends Service {

	/**
	 * @return {lxjcjh, timeSpan, stList: List&lt;Map&gt; 每题 sth, tx, kgtda, sfzmt, mtsth, fs, df, pgfs, zdda,
	 *         wjlj, wjUrl, dtcs, zql, zjzccs}
	 */
	Map<String, Object> getXxbLxj(String studentId, String xxbId, String lxjcjh) throws Exception;

	/** 批改：type 1 自评(score 为得分)，2 请老师批改(score -1)；1 成功，0 失败 */
	int pgLxjMx(String lxjcjh, String sth, double score, short type) throws Exception;

	void clearLxjMx(String lxjcjh) throws Exception;

	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs) throws Exception;

	void saveLxjMx(String lxjcjh, String sth, String da, double df, short pgfs, short wjlx, String path, byte[] data)
			throws Exception;

	void submitLxjCj(String lxjcjh, Timestamp start, Timestamp end) throws Exception;
}
