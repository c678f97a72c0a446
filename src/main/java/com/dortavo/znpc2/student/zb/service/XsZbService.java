package com.dortavo.znpc2.student.zb.service;

import eb.service.Service;

/**
 * 学生直播课：签到
 */
public interface XsZbService extends Service {

	void checkIn(String kcId, String ksh) throws Exception;
}
