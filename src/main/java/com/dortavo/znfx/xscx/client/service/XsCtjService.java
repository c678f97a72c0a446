package com.dortavo.znfx.xscx.client.service;

import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.service.Service;

import java.util.List;

/**
 * 学生错题集：错误类型与练习错题的归类
 */
public interface XsCtjService extends Service {

	List<Ts_Cwlx> queryCwlx(String kmh, String ksh) throws Exception;

	/** 该学生在该练习记录中此题的错题，没有时为null */
	Ts_Ctj getLxCj(String ksh, String lxjcjh, String sth) throws Exception;

	/** 保存并返回错题id */
	String saveLxCt(Ts_Ctj ctj) throws Exception;

	void batchSaveLxCt(List<Ts_Ctj> list) throws Exception;
}
