/*
 * Extends IMCQunService with lookups for IM_Qun lists by treetype and an ignoreEmptyBjjbxx flag,
 * and for one qunid's IM_Qun_Member list.
 */
package com.dortavo.pm.hd.service;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.service.IMCQunService;

import java.util.List;

public interface IMCPlanmeQunService extends IMCQunService {

	List<IM_Qun> listQun(String treetype, boolean ignoreEmptyBjjbxx) throws Exception;
	
	List<IM_Qun> listQunAndDiscus(String treetype, boolean ignoreEmptyBjjbxx) throws Exception ;
	
	List<IM_Qun_Member> listQunMember(String qunid) throws Exception ;

}
