/*
 * Carries the server's answer about the current city: its code and name, a support flag, and a
 * second code and name pair, each mapped from a JSON key by Gson. The codes here are strings,
 * unlike the int group code in CityListEntity.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckLocalCity implements Serializable {
	private static final long serialVersionUID = 7324125337067761689L;

	@SerializedName("currCityCode")
	private String currCityCode;

	@SerializedName("currCityName")
	private String currCityName;

	/**
	 * Defaults to false when the key is absent, so a missing flag reads as not supported.
	 */
	@SerializedName("support")
	private boolean support;

	@SerializedName("cityCode")
	private String cityCode;

	@SerializedName("cityName")
	private String cityName;

	public String getCurrCityCode() {
		return currCityCode;
	}

	public void setCurrCityCode(String currCityCode) {
		this.currCityCode = currCityCode;
	}

	public String getCurrCityName() {
		return currCityName;
	}

	public void setCurrCityName(String currCityName) {
		this.currCityName = currCityName;
	}

	public boolean isSupport() {
		return support;
	}

	public void setSupport(boolean support) {
		this.support = support;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
