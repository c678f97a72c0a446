package com.dortavo.znfx.xscx.client.service;

import com.dortavo.znfx.xscx.shared.model.DataKmZf;

import eb.service.Service;

/**
 * 学生查询服务
 */
public interface XscxService extends Service {

	/**
	 * 考生ksh在考试testh中科目kmh的成绩，没有时为null
	 */
	DataKmZf queryKmcj(int testh, String ksh, String kmh) throws Exception;
}
