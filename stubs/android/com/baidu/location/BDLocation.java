// Stand-in for the Baidu location SDK: one location fix (coordinates, city and address).
package com.baidu.location;

/**
 * Holds one location fix in final fields. Its constructor is package-private, so only classes in
 * this package can create one.
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String cityCode;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String city, String cityCode, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.cityCode = cityCode;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
