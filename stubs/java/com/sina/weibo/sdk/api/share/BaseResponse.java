package com.sina.weibo.sdk.api.share;

/** Stand-in for the old Weibo SDK's BaseResponse: the client's answer to a share. */
public class BaseResponse {

	public int errCode;
}
