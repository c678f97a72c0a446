/*
 * Adds zfbSuccess to the payment screen. It asks the server whether orderId, set by the parent's
 * order request, is paid, and only on true opens the order list and closes itself.
 */
package com.dortavo.yxx.android.ts;

import android.content.Intent;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.setting.MyOrderActivity;
import com.dortavo.yxx.android.setting.PayOrderActivity;
import com.dortavo.yxx.dy.service.DdService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

/**
 * Paying for a learning pack. After Alipay answers, the server says whether the order is paid;
 * only then the orders open.
 */
public class TsPayOrderActivity extends PayOrderActivity {

	public void zfbSuccess() {
		new ProgressExecutor<Boolean>(this, R.drawable.progress_bar_loading) {
			public Boolean execute() throws Exception {
				return ClientFactory.createService(DdService.class).isPaid(orderId);
			}

			public void doResult(Boolean paid) {
				// A false answer leaves this screen open and shows nothing.
				if (paid) {
					startActivity(new Intent(TsPayOrderActivity.this, MyOrderActivity.class));
					finish();
				}
			}
		}.start();
	}
}
