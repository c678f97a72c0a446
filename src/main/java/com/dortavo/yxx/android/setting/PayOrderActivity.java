/*
 * Shows the amount from the extras and a pay button. Each press asks the server to create an order
 * for the logged-in student with the type, sjid and money extras. It then hands the returned plan,
 * payment parameters and order id to ZfbPay. The screen is built in code, not from a layout.
 */
package com.dortavo.yxx.android.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.LoginUser;
import com.dortavo.yxx.android.zfbapi.ZfbPay;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.DdService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.Map;

/**
 * Pay an order through Alipay: the server makes the order (plan, order id, payment parameters),
 * ZfbPay pays it. Extras: money (String), type (int), sjid (String).
 */
public class PayOrderActivity extends Activity {

	/**
	 * Null until the server answers a press, after which subclasses read it to ask about payment.
	 * A later press replaces it.
	 */
	protected String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are required. The money string is shown as given, so 9.90 shows as ￥9.90.
		final Bundle b = getIntent().getExtras();
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(this);
		tv.setText("应付金额：￥" + b.getString("money"));
		ll.addView(tv);
		Button btn = new Button(this);
		btn.setId(R.id.btn_zfb_pay);
		btn.setText("支付宝支付");
		ll.addView(btn);
		setContentView(ll);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ProgressExecutor<Map<String, Object>>(PayOrderActivity.this, R.drawable.progress_bar_loading) {
					public Map<String, Object> execute() throws Exception {
						return ClientFactory.createService(DdService.class).createDd(LoginUser.getStudent().getId(),
								b.getInt("type"), b.getString("sjid"), b.getString("money"));
					}

					@SuppressWarnings("unchecked")
					public void doResult(Map<String, Object> m) {
						// The answer map must hold orderId, tc and zfbMap under these keys.
						orderId = (String) m.get("orderId");
						new ZfbPay(PayOrderActivity.this, (Dy_tc) m.get("tc"), (Map<String, Object>) m.get("zfbMap"),
								orderId).BookingZfbzf();
					}
				}.start();
			}
		});
	}
}
