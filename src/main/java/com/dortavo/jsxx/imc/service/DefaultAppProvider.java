/*
 * Default hooks an app overrides: whether OA is supported, which IM and qun service proxies to
 * use, and how a tapped push is handled. Each create call builds a new proxy through
 * ClientFactory.
 */
package com.dortavo.jsxx.imc.service;

import android.app.Activity;
import android.os.Bundle;

import com.dortavo.jsxx.imc.PushMsg;

import eb.android.DialogUtils;
import eb.client.ClientFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * IM应用提供者：服务端接口与推送的处理，各应用继承并覆盖
 */
public class DefaultAppProvider {

	public boolean supportOA() {
		return false;
	}

	public IMCService createIMCService() {
		return ClientFactory.createService(IMCService.class);
	}

	public IMCQunService createIMCQunService() {
		return ClientFactory.createService(IMCQunService.class);
	}

	/**
	 * 系统推送：显示其内容
	 */
	public int getPushSysAction(Activity activity, PushMsg pm) {
		DialogUtils.showMessageDialog(activity, pm.getBody());
		return 0;
	}

	/**
	 * 推送的跳转：没有目标界面(intent为null)，参数为空
	 *
	 * @return "intent" Intent，"bundle" Bundle
	 */
	public Map<String, Object> getPushAction(Activity activity, PushMsg pm) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The intent is null, meaning there is no target screen; the bundle is always present and
		// empty.
		map.put("intent", null);
		map.put("bundle", new Bundle());
		return map;
	}
}
