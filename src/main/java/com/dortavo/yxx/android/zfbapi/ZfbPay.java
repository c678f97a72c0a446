/*
 * Builds a quoted key=value payment request for the Alipay SDK from a Dy_tc package's price, name
 * and description and a map of merchant settings, signs it, runs PayTask.pay on a separate thread
 * and reports the outcome through a Handler. BookingZfbzf is the entry point: it prices the order
 * with m2, assembles the string with getOrderInfo, appends the URL-encoded signature and sign
 * type, then starts the worker thread. The worker posts the raw result to mHandler, which shows a
 * toast for the status and then calls paySuccess to leave the payment screen.
 */
package com.dortavo.yxx.android.zfbapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dortavo.yxx.android.setting.MyOrderActivity;
import com.dortavo.yxx.android.setting.PayOrderActivity;
import com.dortavo.yxx.android.ts.TsPayOrderActivity;
import com.dortavo.yxx.dy.model.Dy_tc;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ZfbPay {
	/**
	 * Context for the Toasts, for PayTask and for the navigation in paySuccess.
	 */
	private PayOrderActivity PayOrderActivity;
	private Dy_tc tc;
	/**
	 * Must hold "zh", "app_id", "notify_url" and "my"; a missing key makes the toString call on
	 * its value throw NullPointerException.
	 */
	private Map<String, Object> zfbMap;
	private String orderId;

	public ZfbPay(PayOrderActivity PayOrderActivity, Dy_tc tc,
			Map<String, Object> zfbMap, String orderId) {
		this.PayOrderActivity = PayOrderActivity;
		this.tc = tc;
		this.zfbMap = zfbMap;
		this.orderId = orderId;
	}

	/**
	 * Tag for messages sent from the pay thread, so handleMessage can tell them apart.
	 */
	private static final int SDK_PAY_FLAG = 1;

	// 支付宝返回支付结果后的处理
	public void paySuccess(PayOrderActivity activity, String resultStatus) {
		// A TsPayOrderActivity handles the result itself; any other activity is replaced by the
		// order list, and finish removes it from the back stack.
		if (activity instanceof TsPayOrderActivity) {
			((TsPayOrderActivity) activity).zfbSuccess();
		} else {
			// 跳转到订单页面
			Intent i = new Intent();
			i.setClass(activity, MyOrderActivity.class);
			activity.startActivity(i);
			activity.finish();
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {

				// obj is the map filled by the pay runnable, and "result" is the raw string from
				// PayTask.pay, which PayResult parses to get the status.
				Map<String, String> map = ((Map<String, String>) msg.obj);
				PayResult payResult = new PayResult(map.get("result").toString());

				String resultStatus = payResult.getResultStatus();

				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayOrderActivity, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayOrderActivity, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PayOrderActivity, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				// Runs after whichever toast was shown, with the status passed along.
				ZfbPay.this.paySuccess(ZfbPay.this.PayOrderActivity,
						resultStatus);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * call alipay sdk pay. 调用SDK支付
	 */
	public void BookingZfbzf() {

		// 计算订单金额，保留两位小数
		final String totalMoney;
		// With a discount the price is zkl times jg, for example 0.8 × 50.0 = 40.0, which m2 turns
		// into "40.0".
		if (tc.getTczk() != null) {
			double tcj = tc.getTczk().getZkl() * tc.getJg();
			totalMoney = m2(tcj);
		} else {
			totalMoney = m2(tc.getJg());
		}

		// 生成订单信息
		String orderInfo = getOrderInfo(tc.getMc(), tc.getMs(), totalMoney);

		/**
		 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
		 */
		String sign = sign(orderInfo);

		try {
			// UTF-8 is a charset every Java runtime must support, so this catch is not expected to
			// run.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 仅需对sign 做URL编码
		 */
		final String info = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until it returns a result, so the call runs on its own thread, and
		// the result goes back to mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayOrderActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(info);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;

				Map<String, String> map = new HashMap<String, String>();
				map.put("result", result);
				msg.obj = map;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + zfbMap.get("zh").toString()
				+ "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + zfbMap.get("app_id").toString()
				+ "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderId + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\""
				+ zfbMap.get("notify_url").toString() + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间为30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Each value is wrapped in double quotes and joined with &; this exact string is what
		// sign() signs, so it must not change after signing.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	public String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		// MMddHHmmss always gives ten characters.
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		// Keeps the first 15 characters: for example "0315142530" plus nextInt "-123456789" gives
		// "0315142530-1234".
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// 商户私钥
		String my = zfbMap.get("my").toString();
		// Signs with the key stored under "my"; BookingZfbzf URL-encodes the returned signature
		// before appending it.
		return SignUtils.sign(content, my);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	public String m2(Double price) {
		// Rounds half up to two places and then converts back to a double, so trailing zeros are
		// lost: 12.5 gives "12.5", and 9.999 gives "10.0". A null price throws when it is unboxed.
		BigDecimal bp = new BigDecimal(price);
		double doubleValue = bp.setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		return String.valueOf(doubleValue);
	}
}
