/*
 * A single hook that is handed a login's sid and its untyped user object to parse.
 */
package eb.user;

/**
 * 登录后用户对象的解析
 */
public interface IUserMsgParser {

	void parseUserMsg(String sid, Object userObject) throws Exception;
}
