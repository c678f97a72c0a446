/*
 * Reads the logged-in user from ClientLoginUser for the rest of the app. parseUserMsg, the
 * IUserMsgParser hook, copies the same user and directory into the static fields.
 */
package com.dortavo.yxx.android.main;

import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;

import eb.client.ClientLoginUser;
import eb.user.IUserMsgParser;
import eb.user.User;

/**
 * 当前登录用户：登录时Login经用户信息解析填入user与userDir，其余取自ClientLoginUser。
 * 用户类型uty：1学生，2家长，3教师；用户对象：学生为Student，家长为Parent
 */
public class LoginUser implements IUserMsgParser {

	public static User user;
	public static String userDir;

	/**
	 * Ignores both arguments and reads ClientLoginUser, which must already hold the user.
	 */
	public void parseUserMsg(String sid, Object userObject) {
		user = ClientLoginUser.user.getUser();
		userDir = ClientLoginUser.userDir;
	}

	/** 未登录时为null */
	public static String getUserid() {
		return ClientLoginUser.user == null ? null : ClientLoginUser.user.getUser().getUserid();
	}

	public static String getToken() {
		// Needs a login, because this dereferences ClientLoginUser.user without a check.
		return ClientLoginUser.user.getUser().getToken();
	}

	private static boolean isUty(int uty) {
		// A missing user or a null uty answers false. The null test comes first because comparing
		// a null Integer with an int would throw.
		return ClientLoginUser.user != null && ClientLoginUser.user.getUser().getUty() != null
				&& ClientLoginUser.user.getUser().getUty() == uty;
	}

	public static boolean isStudent() {
		return isUty(1);
	}

	public static boolean isParent() {
		return isUty(2);
	}

	public static boolean isTeacher() {
		return isUty(3);
	}

	/**
	 * Call only when isStudent holds; any other user object fails the cast.
	 */
	public static Student getStudent() {
		return (Student) ClientLoginUser.user.getUserObject();
	}

	public static Parent getParent() {
		return (Parent) ClientLoginUser.user.getUserObject();
	}
}
