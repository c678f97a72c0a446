/*
 * An NrObject with tag "APP" whose href carries the application id. Its parameters hold the
 * command under "cmd" and numbered operations under op_n, opt_n, opu_n and opo_n. Parameters are
 * serialized as key=value pairs joined by ';', so a value containing ';' is split apart when
 * parsed back. copyFrom rebuilds a typed command from a generic parsed NrObject.
 */
package com.dortavo.jsxx.imc.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * APP-命令
 */
public class NrAppCommand extends NrObject {
	private static final String OP_X = "op_";
	private static final String OP_X_TYPE = "opt_";
	private static final String OP_X_URL = "opu_";
	private static final String OP_X_OPEN = "opo_";
	private static final String CMD = "cmd";

	// 操作类型
	public static final String OP_TYPE_SELF = "self"; // 直接本地
	public static final String OP_TYPE_RPC = "rpc"; // 直接服务端接口
	public static final String OP_TYPE_WEB = "web"; // web页面
	public static final String OP_TYPE_SSO = "sso"; // web sso页面
	public static final String OP_TYPE_TOKEN = "token";

	// 打开方式
	public static final String OP_OPEN_WEB = "web"; // 窗口打开
	public static final String OP_OPEN_RPC = "rpc"; // 远程请求(服务端接口)

	// 标记ID
	public static final String ID = "APP";

	/**
	 * 命令对象
	 * 
	 * @param appid
	 *            应用ID
	 * @param cmd
	 *            命令标记
	 * @param desc
	 *            描述
	 */
	public NrAppCommand(String appid, String cmd, String desc) {
		super(ID, appid, desc);
		addParam(CMD, cmd);
	}

	/**
	 * 产生指令ID
	 * 
	 * @param appid
	 *            应用ID
	 * @param cmd
	 *            指令
	 */
	public static String genCommandKey(String appid, String cmd) {
		// For example, appid "a1" and cmd "open" give "a1~open".
		return appid + "~" + cmd;
	}

	public String getCommandKey() {
		return genCommandKey(getAppId(), getCommand());
	}

	public String getAppId() {
		return getHref();
	}

	public void addOp(int n, String text) {
		addParam(OP_X + n, text);
	}

	/**
	 * 添加操作
	 * 
	 * @param n
	 *            n个操作
	 * @param text
	 *            操作描述
	 * @param opType
	 *            操作类型
	 * @param url
	 *            URL/服务/API
	 * @param open
	 *            打开方式
	 */
	public void addOp(int n, String text, String opType, String url, String open) {
		// n is appended to each key; for example, n=2 writes op_2, opt_2, opu_2 and opo_2.
		addParam(OP_X + n, text);
		addParam(OP_X_TYPE + n, opType);
		addParam(OP_X_URL + n, url);
		addParam(OP_X_OPEN + n, open);
	}

	/**
	 * 获取操作类型
	 */
	public String getOpType(int n) {
		return getParam(OP_X_TYPE + n);
	}

	/**
	 * 获取操作URL
	 */
	public String getOpUrl(int n) {
		return getParam(OP_X_URL + n);
	}

	public String getOpOpen(int n) {
		return getParam(OP_X_OPEN + n);
	}

	/**
	 * 是否以WEB形式打开
	 */
	public boolean isWeb(int n) {
		return false;
	}

	/**
	 * 按顺序组织操作
	 */
	public List<String> listOps() {
		// Numbering may start at 0 or 1: if op_0 is absent, the scan starts at op_1. It stops at
		// the first gap, so op_1, op_2 and op_4 yield only the first two, and the list is empty if
		// neither op_0 nor op_1 exists.
		List<String> vOp = new ArrayList<String>();
		int i = 0;
		String op;
		op = getParam(OP_X + i);
		if (op == null) {
			i++;
			op = getParam(OP_X + i);
		}
		while (op != null) {
			vOp.add(op);
			i++;
			op = getParam(OP_X + i);
		}
		return vOp;
	}

	/**
	 * 获取命令
	 */
	public String getCommand() {
		return getParam(CMD);
	}

	public static boolean isMe(String id) {
		return ID.equals(id);
	}

	public static NrAppCommand copyFrom(NrObject nr) {
		NrAppCommand app = null;
		// Gives null for a null object or one not tagged APP. copyTo then overwrites id, href,
		// desc and parameters with the source's own values.
		if (nr != null && isMe(nr.getId())) {
			String appid = nr.getHref();
			String cmd = nr.getParam(CMD);
			app = new NrAppCommand(appid, cmd, nr.getDesc());
			nr.copyTo(app);
		}
		return app;
	}
}
