package com.solnorel.android.nightclub.activity.pay;

/**
 * Result of a payment started with BaseAppActivity.pay.
 */
public interface PayListener {

	/**
	 * @param paid true only when the payment went through
	 * @param message what to tell the user
	 */
	void onPayResult(boolean paid, String message);
}
