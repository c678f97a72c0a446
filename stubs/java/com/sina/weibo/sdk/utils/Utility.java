package com.sina.weibo.sdk.utils;

import java.util.UUID;

/** Stand-in for the old Weibo SDK's Utility: a fresh id for a shared object. */
public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
