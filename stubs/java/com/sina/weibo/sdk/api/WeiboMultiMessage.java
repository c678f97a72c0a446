package com.sina.weibo.sdk.api;

/** Stand-in for the old Weibo SDK's WeiboMultiMessage. */
public class WeiboMultiMessage {

	public WebpageObject mediaObject;
}
