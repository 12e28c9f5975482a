package com.solnorel.android.nightclub.activity.pay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * An Alipay order: goods subject, description and amount (yuan). getOrderInfoUrl gives the order
 * in the key="value"&amp;... form the Alipay mobile payment takes. No merchant account is
 * configured in this version, so nothing signs or sends it.
 */
public class AlipayOrderInfo {

	private final String subject;
	private final String body;
	private final double price;
	private final String outTradeNo;

	public AlipayOrderInfo(String subject, String body, double price) {
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.outTradeNo = newOutTradeNo();
	}

	/** Time-based order number, unique enough on one device: MMddHHmmss plus a random tail. */
	private static String newOutTradeNo() {
		String time = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
		return time + String.format(Locale.US, "%05d", new Random().nextInt(100000));
	}

	public String getOrderInfoUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(outTradeNo).append('"');
		sb.append("&subject=\"").append(subject).append('"');
		sb.append("&body=\"").append(body).append('"');
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", price)).append('"');
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}
}
