package com.dortavo.yxx.android.zfbapi;

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = part.substring(part.indexOf('{') + 1, part.lastIndexOf('}'));
			}
		}
	}

	/** 9000 支付成功，8000 结果确认中，其它为失败 */
	public String getResultStatus() {
		return resultStatus;
	}
}
