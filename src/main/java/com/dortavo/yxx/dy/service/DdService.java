package com.dortavo.yxx.dy.service;

import eb.service.Service;

import java.util.List;
import java.util.Map;

/**
 * 订单服务：下单、是否已付款、我的订单
 */
public interface DdService extends Service {

	/** 下单，返回 {orderId: String, tc: Dy_tc, zfbMap: 支付宝参数 zh, app_id, notify_url, my} */
	Map<String, Object> createDd(String ksh, int type, String sjid, String money) throws Exception;

	/** 服务端是否已收到该订单的付款 */
	boolean isPaid(String orderId) throws Exception;

	/** 我的订单，每项一行说明 */
	List<String> queryDd(String ksh) throws Exception;
}
