/*
 * Shows an order passed in through intent extras and answers the pay button by building an Alipay
 * order string, logging it and reporting the order as unpaid. The extras are read in
 * initAfterViews and again, through parsePrice, on every click.
 */
package com.solnorel.android.nightclub.activity.pay;

import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Payment screen: shows the order (goods, description, amount) and a pay button. This version
 * has no Alipay SDK, so paying never goes through: the screen says the order stays unpaid.
 */
@EActivity(R.layout.activity_pay_demo)
public class PayDemoActivity extends BaseAppActivity {
	private static Logger logger = LoggerFactory.getLogger(PayDemoActivity.class);

	/** Goods subject, e.g. "<name>发布的约·<kind>*<n>". */
	@Extra("valueGoods")
	protected String valueGoods;

	/** Order description: "悬赏-<userId>-<serviceId>" or "求赏-<userId>-<orderId>". */
	@Extra("valueDes")
	protected String valueDes;

	/** Amount in yuan, as text. */
	@Extra("valuePrice")
	protected String valuePrice;

	@ViewById(R.id.tv_pay_subject)
	protected TextView mTvSubject;

	@ViewById(R.id.tv_pay_body)
	protected TextView mTvBody;

	@ViewById(R.id.tv_pay_price)
	protected TextView mTvPrice;

	@ViewById(R.id.tv_pay_result)
	protected TextView mTvResult;

	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		super.initActionBarCustom(customLayout);
		showActionBarLeftAsUp();
	}

	@AfterViews
	protected void initAfterViews() {
		setTitle(R.string.pay_title);
		// An extra that was not passed is null and is shown as an empty string.
		mTvSubject.setText(valueGoods == null ? "" : valueGoods);
		mTvBody.setText(valueDes == null ? "" : valueDes);
		mTvPrice.setText(getString(R.string.pay_price_format, parsePrice()));
	}

	/**
	 * Example: " 12.5 " trims to 12.5; null, empty or "abc" give 0, the last one with a warning,
	 * so neither the screen nor the order fails on a bad extra.
	 */
	private double parsePrice() {
		if (TextUtils.isEmpty(valuePrice)) {
			return 0;
		}
		try {
			return Double.parseDouble(valuePrice.trim());
		} catch (NumberFormatException e) {
			logger.warn("bad price {}", valuePrice);
			return 0;
		}
	}

	@Click(R.id.btn_pay)
	protected void clickPay() {
		// Each click builds a new order with a fresh time-based number, so repeated clicks log
		// different orders.
		AlipayOrderInfo order = new AlipayOrderInfo(valueGoods, valueDes, parsePrice());
		logger.info("pay requested, order {}; no Alipay SDK in this version, order stays unpaid",
				order.getOrderInfoUrl());
		// The result text and the toast both carry the unpaid message and nothing else changes, so
		// the button can be pressed again.
		mTvResult.setText(R.string.pay_result_unpaid);
		showBaseToast(getString(R.string.pay_result_unpaid), Toast.LENGTH_LONG);
	}
}
