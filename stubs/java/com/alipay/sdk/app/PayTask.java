package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (payment through Alipay), a billing service that cannot be
 * had here. It reaches no payment service: every order is answered unpaid, with the SDK's result
 * format and status 6001 (cancelled by the user). Only a test may set nextStatus (e.g. "9000",
 * paid) for the one pay() call it makes next.
 */
public class PayTask {

	/** The status the next pay() answers, then it is back to "6001"; set by tests only. */
	public static String nextStatus = "6001";

	/**
	 * Ignores the activity, which Alipay's PayTask uses to show its payment page.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String status = nextStatus;
		nextStatus = "6001";
		return "resultStatus={" + status + "};memo={};result={}";
	}
}
