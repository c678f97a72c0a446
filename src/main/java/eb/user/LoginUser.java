/*
 * Serializable result of a login call. It carries session identifiers, the user's details, server
 * and client addresses, a profile list, an untyped user object and the server's time. It is a
 * plain bean with a getter and a setter for every field and no validation anywhere. The status
 * code is therefore the only outcome signal, and callers check it before they rely on the other
 * fields.
 */
package eb.user;

import java.io.Serializable;
import java.util.List;

/**
 * 登录结果：status 0成功，1超过登录数，2已登录未退出，3不允许重复登录
 */
public class LoginUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Outcome code, which callers compare with the values listed in the class comment. Because it
	 * is a primitive, an unset status reads as 0, the success value.
	 */
	private short status;
	private String sid;
	private String sessionId;
	private String userid;
	private String userName;
	/**
	 * Boxed, so it reads as null when it was never set. status and serverPort are primitives and
	 * default to 0 instead.
	 */
	private Short uty;
	private String token;
	private String serverIp;
	private int serverPort;
	private String clientIp;
	/**
	 * The element type is not declared, so any reader has to know what it casts the elements to.
	 */
	private List<?> vUserProfile;
	/**
	 * Typed as Object, so whoever reads it has to cast it to the type it expects.
	 */
	private Object userObject;
	/**
	 * A primitive long, so it reads as 0 when it was never set.
	 */
	private long serverTime;

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * 会话cookie，如"JSESSIONID=..."
	 */
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Short getUty() {
		return uty;
	}

	public void setUty(Short uty) {
		this.uty = uty;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * The accessor names keep the lower-case v after get and set. Bean introspection therefore
	 * sees the property as vUserProfile.
	 */
	public List<?> getvUserProfile() {
		return vUserProfile;
	}

	public void setvUserProfile(List<?> vUserProfile) {
		this.vUserProfile = vUserProfile;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
}
