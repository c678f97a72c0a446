package com.sina.weibo.sdk.constant;

/** Stand-in for the old Weibo SDK's WBConstants: the share answer codes. */
public class WBConstants {

	public static class ErrorCode {
		public static final int ERR_OK = 0;
		public static final int ERR_CANCEL = 1;
		public static final int ERR_FAIL = 2;
	}
}
