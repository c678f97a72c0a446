/*
 * Supplies client settings. The app URL is read from AppParam on each call, the IM domain and app
 * ID are plain mutable fields, and the parser class name and upper-case-userid flag are fixed
 * constants.
 */
package eb.client;

import eb.android.AppParam;

/**
 * 客户端参数：应用服务URL与IM地址
 */
public class ParamProvider {

	private String imDomain;
	private String imAppID;

	/**
	 * 用户信息解析实现类：登录后填入应用的当前用户
	 */
	public String getUserMsgParserImplClass() {
		return "com.dortavo.yxx.android.main.LoginUser";
	}

	public boolean isUseUpperUserid() {
		return false;
	}

	public String getAppURL() {
		return AppParam.getInstance().getSpecAppUrl();
	}

	public String getImDomain() {
		return imDomain;
	}

	public void setImDomain(String imDomain) {
		this.imDomain = imDomain;
	}

	public String getImAppID() {
		return imAppID;
	}

	public void setImAppID(String imAppID) {
		this.imAppID = imAppID;
	}
}
