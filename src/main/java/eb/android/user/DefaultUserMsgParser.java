/*
 * No-op parser: parseUserMsg accepts the session ID and user object and does nothing with them.
 */
package eb.android.user;

import eb.user.IUserMsgParser;

/**
 * 默认的用户信息解析：用户对象原样保留在ClientLoginUser中
 */
public class DefaultUserMsgParser implements IUserMsgParser {

	public void parseUserMsg(String sid, Object userObject) throws Exception {
	}
}
