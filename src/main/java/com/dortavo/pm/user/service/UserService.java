/*
 * Declares the user service calls: login with account and password, logout, password change,
 * profile reads, and create, update and delete of qzyx entries, each answering with a String or a
 * key-value map rather than typed objects.
 */
package com.dortavo.pm.user.service;

import eb.service.Service;

import java.util.Map;

public interface UserService extends Service {
	public String logout();
	public String changePassword(String oldPassword, String newPassword);
	public Map<String, Object> login(String account, String password);
	public Map<String, Object> getUserXx();
	public Map<String, Object> getQzyx();
	public Map<String, Object> saveQzyx(String company,String position, String jtse, String jtse1,
			String responsibility);
	public Map<String, Object> deleteQzyx(String id);
	/**
	 * Takes the same five fields as saveQzyx, plus the id of the entry to change.
	 */
	public Map<String, Object> updateQzyx(String id ,String company,String position, String jtse, String jtse1,
			String responsibility);
	public Map<String, Object> getXXList();
	public  Map<String, Object> saveFk(String content, String type,
			String xx2, String mail);
	public Map<String, Object> sc(String docID);
	public Map<String, Object> getUserInfo();
	public Map<String, Object> getTx();
	public Map<String, Object> getUserJynlzs();
}
