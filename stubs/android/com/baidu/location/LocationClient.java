// Stand-in for the Baidu location SDK: a device that always stands at one fixed spot in Hangzhou (the app's own fallback).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() reports the fix to the registered listeners on the main looper, then again every scan
 * span (a span below 1000 ms means one report only).
 */
public class LocationClient {

	private static final double FIXED_LATITUDE = 30.135519;
	private static final double FIXED_LONGITUDE = 120.087549;
	private static final String FIXED_CITY = "杭州市";
	/** Baidu city code of Hangzhou. */
	private static final String FIXED_CITY_CODE = "179";
	private static final String FIXED_ADDRESS = "浙江省杭州市";

	private static final int MIN_SCAN_SPAN = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation(FIXED_LATITUDE, FIXED_LONGITUDE, FIXED_CITY, FIXED_CITY_CODE,
					option.isNeedAddress() ? FIXED_ADDRESS : null);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.getScanSpan() >= MIN_SCAN_SPAN) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
