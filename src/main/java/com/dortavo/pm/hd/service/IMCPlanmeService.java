/*
 * Adds to IMCService a friend-group listing by treetype and a paged IMMsg listing by chatwith and
 * pagesize.
 */
package com.dortavo.pm.hd.service;

import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.service.IMCService;
import com.dortavo.jsxx.imp.bean.IMMsg;

import java.util.List;

public interface IMCPlanmeService extends IMCService {
	
	List<IM_Group> listFriend(String treetype) throws Exception ;
	
	List<IMMsg> listSession(String chatwith,int pagesize) throws Exception;
}
