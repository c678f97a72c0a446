package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.bean.IM_Icon;

import eb.service.Service;

/**
 * 头像服务
 */
public interface IMCIconService extends Service {

	/**
	 * 用户的头像，没有时为null
	 */
	IM_Icon getMyIcon(String userid) throws Exception;
}
