package com.sina.weibo.sdk.api.share;

/** Stand-in for the old Weibo SDK's IWeiboHandler. */
public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
