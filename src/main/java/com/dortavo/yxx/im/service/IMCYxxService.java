package com.dortavo.yxx.im.service;

import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.service.IMCService;

import java.util.List;

/**
 * yxx的IM服务，加上好友列表
 */
public interface IMCYxxService extends IMCService {

	List<IM_Group> listFriend(String treetype) throws Exception;
}
