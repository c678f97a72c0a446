package com.tencent.tauth;

/** Stand-in for the QQ SDK's UiError. */
public class UiError {

	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
