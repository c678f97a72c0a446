/*
 * On the client, groups a logged-in User with its profile list and an untyped user object.
 * vProfile can be set but has no getter.
 */
package eb.user.model;

import eb.user.User;

import java.util.List;

/**
 * 客户端的登录用户
 */
public class ClientUser {

	private User user;
	private List<?> vProfile;
	private Object userObject;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setvProfile(List<?> vProfile) {
		this.vProfile = vProfile;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}
}
