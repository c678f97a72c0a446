/*
 * Server session calls, reached as a Service. They end a login by the current session or by sid,
 * read a value from the session, and log out.
 */
package eb.user;

import eb.service.Service;

/**
 * 会话服务
 */
public interface UserService extends Service {

	/**
	 * 结束当前会话(请求携带的cookie)所登录的用户
	 */
	void fourceLogout(String userid) throws Exception;

	/**
	 * 会话已丢失时，按sid标记该登录被强制退出
	 */
	void setLoginUserFoceLogout(String sid, String userid) throws Exception;

	Object getValueFromSession(String key) throws Exception;

	void logout(String sid) throws Exception;
}
