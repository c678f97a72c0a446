/*
 * Serializable holder of a push's id and body; DefaultAppProvider's push hooks receive it, and its
 * default system-push handler shows the body in a dialog.
 */
package com.dortavo.jsxx.imc;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String body;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
