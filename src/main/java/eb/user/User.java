/*
 * Serializable client-side record of the logged-in user: identifiers, name, uty, token and network
 * addresses. Only the first five fields can be read back. serverIp, serverPort, clientIp and
 * localIp have setters only.
 */
package eb.user;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;
	private String sid;
	private String userName;
	/**
	 * Boxed, so it reads as null when it was never set.
	 */
	private Short uty;
	private String token;
	private String serverIp;
	/**
	 * A primitive int, so it reads as 0 when it was never set.
	 */
	private int serverPort;
	private String clientIp;
	private String localIp;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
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

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}
}
