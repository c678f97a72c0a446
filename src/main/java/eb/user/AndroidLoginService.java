/*
 * Declares the server's login calls, reached as a Service. Both calls take the credentials plus
 * device details and return a LoginUser, or throw.
 */
package eb.user;

import eb.service.Service;

/**
 * 登录服务
 */
public interface AndroidLoginService extends Service {

	LoginUser login(String userid, String pwd, String deviceId, String model, String sim, String phone,
			boolean checkDevice) throws Exception;

	/**
	 * 以账号登录
	 */
	LoginUser accountLogin(String userid, String pwd, String deviceId, String model, String sim, String phone,
			boolean checkDevice) throws Exception;
}
