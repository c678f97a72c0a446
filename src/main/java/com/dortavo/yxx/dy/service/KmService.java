package com.dortavo.yxx.dy.service;

import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.service.Service;

import java.util.List;

/**
 * 科目服务
 */
public interface KmService extends Service {

	List<Tkmbase> getKms(String pfxbh) throws Exception;
}
