package com.dortavo.jsxx.imc;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String body;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
