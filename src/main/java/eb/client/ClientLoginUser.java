/*
 * Holds, process-wide and statically, the logged-in user, login time and directories; getSid
 * returns null while no user is set instead of dereferencing.
 */
package eb.client;

import eb.user.model.ClientUser;

/**
 * 当前登录用户
 */
public class ClientLoginUser {

	public static ClientUser user;
	public static long loginTime;
	public static String userDir;
	public static String curDir;

	public static ClientUser getClientUser() {
		return user;
	}

	public static String getSid() {
		return user == null ? null : user.getUser().getSid();
	}
}
