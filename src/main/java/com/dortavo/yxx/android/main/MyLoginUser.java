/*
 * Adds getClientUser, the current User read from ClientLoginUser, which needs a login.
 */
package com.dortavo.yxx.android.main;

import eb.client.ClientLoginUser;
import eb.user.User;

/**
 * 当前登录用户，同LoginUser
 */
public class MyLoginUser extends LoginUser {

	public static User getClientUser() {
		return ClientLoginUser.user.getUser();
	}
}
