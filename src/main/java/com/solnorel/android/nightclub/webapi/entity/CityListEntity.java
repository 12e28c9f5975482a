/*
 * Describes one city group read by Gson: an int code, a name, and a nested list of CityItem
 * entries under the "citylist" key. The group code is an int while each CityItem code is a String,
 * so comparing the two needs a conversion. The list is null, not empty, when its key is absent.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CityListEntity implements Serializable {

	private static final long serialVersionUID = -8415377135354739445L;

	@SerializedName("citycode")
	private int cityCode;

	@SerializedName("cityname")
	private String cityName;

	@SerializedName("citylist")
	private List<CityItem> subCitys;

	/**
	 * One city entry; its toString returns the simple name, so any display that renders items
	 * through toString shows that short form.
	 */
	public static class CityItem implements Serializable {
		private static final long serialVersionUID = -4515158097394902405L;

		@SerializedName("citycode")
		private String cityCode;
		@SerializedName("cityname")
		private String cityName;
		/**
		 * False when the key is absent.
		 */
		@SerializedName("finalcity")
		private boolean finalCity;
		@SerializedName("simplename")
		private String simpleName;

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

		public boolean isFinalCity() {
			return finalCity;
		}

		public void setFinalCity(boolean finalCity) {
			this.finalCity = finalCity;
		}

		/**
		 * Returns null when "simplename" was missing, so callers that need text must handle that
		 * case.
		 */
		@Override
		public String toString() {
			return getSimpleName();
		}

		public String getSimpleName() {
			return simpleName;
		}

		public void setSimpleName(String simpleName) {
			this.simpleName = simpleName;
		}
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public List<CityItem> getSubCitys() {
		return subCitys;
	}

	public void setSubCitys(List<CityItem> subCitys) {
		this.subCitys = subCitys;
	}

}
