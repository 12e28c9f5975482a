/*
 * Lets the user pick a city by walking down a city tree, one activity per level. Injection sends
 * getCityList for the cityCode extra with a StatusResponseListener that opens a one-count latch
 * when done. initAfterViews starts waitForShow, which waits off the UI thread and then lets show()
 * add the sub-cities to the list. Choosing a final city returns it under RESULT_CITY. Any other
 * city opens another instance for its children, and a CityItem coming back from that child is
 * passed straight up, so the chain closes back to the first caller.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV2;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.CityListEntity;
import com.solnorel.android.nightclub.webapi.entity.CityListEntity.CityItem;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_switch_city)
public class SwitchCityActivity extends BaseAppActivity {

	private static Logger logger = LoggerFactory.getLogger(SwitchCityActivity.class);
	/**
	 * Request code for the child level; resultSubCity handles only results sent back under this
	 * code.
	 */
	private static final int REQUESTCODE_SUB_CITY = 1;
	public static final String RESULT_CITY = "city_code";
	
	@Extra("cityCode")
	protected String cityCode;
	@Extra("cityName")
	protected String cityName;
	
	@ViewById(R.id.lv_content)
	protected ListView mLvContent;
	
	private ArrayAdapter<CityItem> adapter;
	private NightClubBaseApiV2 api;
	private StatusResponseListener<ResponseEntity<CityListEntity>, ResponseEntity<String>> listener;
	
	/**
	 * Created at declaration, so it already exists when the request sent from initAfterInject
	 * finishes.
	 */
	private CountDownLatch countDown = new CountDownLatch(1);

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		api = getApi(NightClubBaseApiV2.class);
		// ArrayAdapter writes each CityItem's toString() into tv_city_name of the row layout.
		adapter = new ArrayAdapter<CityItem>(this, R.layout.layout_switch_city_list_item, R.id.tv_city_name);
		// Without a cityName extra, the activity keeps its default title.
		if (!TextUtils.isEmpty(cityName)) {
			setTitle(cityName);
		}
		listener = new StatusResponseListener<ResponseEntity<CityListEntity>, ResponseEntity<String>>() {

			@Override
			public void onFinish() {
				super.onFinish();
				countDown.countDown();
			}
		};
		api.getCityList(cityCode, listener, listener, listener);
	}

	@AfterViews
	protected void initAfterViews() {
		showActionBarLeftAsUp();
		mLvContent.setAdapter(adapter);
		showBaseLoading();
		waitForShow();
	}
	
	@Background
	protected void waitForShow() {
		try {
			countDown.await();
			show();
		} catch (Exception e) {
			logger.error("", e);
		} 
	}
	
	@UiThread
	protected void show() {
		// If the call fails or the response is not marked successful, the listener's error message
		// is shown as a toast and the list stays empty.
		if (listener.isSuccess() && listener.getSuccessResponse().isSuccess()) {
			if (listener.getSuccessResponse().getResult() != null) {
				adapter.addAll(listener.getSuccessResponse().getResult().getSubCitys());
			}
		} else {
			showBaseToast(listener.getErrorMsg(), Toast.LENGTH_SHORT);
		}
		hideBaseResult();
	}
	
	/**
	 * Header rows are subtracted from the click position before the adapter lookup.
	 */
	@ItemClick(R.id.lv_content)
	protected void clickListItem(int position) {
		int _position = position - mLvContent.getHeaderViewsCount();
		CityItem city = adapter.getItem(_position);
		if (city.isFinalCity()) {
			Intent data = new Intent();
			data.putExtra(RESULT_CITY, city);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent intent = new Intent(this, SwitchCityActivity_.class);
			intent.putExtra("cityCode", city.getCityCode());
			intent.putExtra("cityName", city.getCityName());
			startActivityForResult(intent, REQUESTCODE_SUB_CITY);
		}
	}
	
	/**
	 * Passes the child's data Intent up unchanged when it holds a CityItem. A cancelled child, or
	 * any other result, leaves this level open so the user can choose again.
	 */
	@OnActivityResult(REQUESTCODE_SUB_CITY)
	protected void resultSubCity(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			Serializable obj = data.getSerializableExtra(RESULT_CITY);
			if (obj != null && obj instanceof CityItem) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
}
