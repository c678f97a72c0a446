package com.dortavo.yxx.im.service;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.service.IMCQunService;

import java.util.List;

/**
 * yxx的IM群服务，加上群与讨论组列表
 */
public interface IMCYxxQunService extends IMCQunService {

	List<IM_Qun> listQunAndDiscus(String treetype, boolean ignoreEmptyBjjbxx) throws Exception;
}
