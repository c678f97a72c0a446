/*
 * Serializable friend group with a name field mc and a friend list; the list is read through
 * listFriend rather than a getter and is stored exactly as given.
 */
package com.dortavo.jsxx.imc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 好友分组
 */
public class IM_Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mc;
	private List<IM_Friend> friends;

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public List<IM_Friend> listFriend() {
		return friends;
	}

	public void setFriends(List<IM_Friend> friends) {
		this.friends = friends;
	}
}
