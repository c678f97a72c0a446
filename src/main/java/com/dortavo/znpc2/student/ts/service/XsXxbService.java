package com.dortavo.znpc2.student.ts.service;

import eb.service.Service;

import java.util.Map;

/**
 * 学生学习包服务：学习包列表、收藏、评价
 */
public interface XsXxbService extends Service {

	/**
	 * @param type 5 为收藏的学习包
	 * @return {totalPage: Integer, list: List&lt;Ts_xxb&gt;}，page 从1开始
	 */
	Map<String, Object> queryXxbList(String ksh, int type, String nj, String kmh, String mc, String px, int page,
			int pageSize) throws Exception;

	/** 收藏，1 成功 */
	int scXxb(String ksh, String xxbId) throws Exception;

	/** 取消收藏，1 成功 */
	int qxscXxb(String ksh, String xxbId) throws Exception;

	/** 评分，返回新的平均分，-1 失败 */
	Double pjXxb(String ksh, String xxbId, float pj, String pjnr) throws Exception;
}
