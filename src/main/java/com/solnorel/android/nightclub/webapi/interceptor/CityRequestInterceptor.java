/*
 * Adds the app's current location to each outgoing request as five query parameters. These are
 * city name, city code, latitude, longitude and a flag saying whether the user set the location.
 */
package com.solnorel.android.nightclub.webapi.interceptor;

import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.legolas.RequestInterceptor;
import com.solnorel.legolas.RequestInterceptorFace;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CityRequestInterceptor implements RequestInterceptor {
	private static Logger logger = LoggerFactory
			.getLogger(CityRequestInterceptor.class);

	@Override
	public void interceptor(RequestInterceptorFace face) {
		AppLocation loc = AppManager.getInstance().getAppLocation();
		logger.debug("AppLocation:{}", AppManager.getInstance()
				.getAppLocation());

		// All five values are read from the one AppLocation fetched above, so they describe the
		// same object.
		face.addQueryParam("cityname", loc.getCityname());
		face.addQueryParam("citycode", loc.getCitycode());
		face.addQueryParam("latitude", loc.getLatitude());
		face.addQueryParam("longitude", loc.getLontitude());
		face.addQueryParam("userset", loc.isSetByUser());
	}

}
