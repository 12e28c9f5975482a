/*
 * One venue entry read by Gson: name, address, rating, counters, cover image, chat room and shop
 * ids, and coordinates. getDistance combines the stored coordinates with the current location from
 * AppManager to build a display string on each call. The rating and coordinates are boxed Doubles,
 * so a missing key gives null rather than 0, and getDistance checks for that null.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;

import java.io.Serializable;

public class HiSpaceItemEntity implements Serializable {
	private static final long serialVersionUID = -8415377135354739445L;

	@SerializedName("name")
	private String name;

	@SerializedName("sorce")
	private Double evaluation;

	@SerializedName("address")
	private String address;

	@SerializedName("hasparty")
	private boolean hasActivity;

	@SerializedName("dateNum")
	private int trystNum;

	@SerializedName("barFollow")
	private int wantToNum;

	@SerializedName("femaleNum")
	private int liveBoyNum;

	@SerializedName("maleNum")
	private int liveGirlNum;

	@SerializedName("latitude")
	private Double latitude;

	@SerializedName("longitude")
	private Double longitude;

	/**
	 * Kept as an int code; isHasVip treats only 1 as true.
	 */
	@SerializedName("vip")
	private int hasVip;

	@SerializedName("cover")
	private String cover;

	@SerializedName("chatRoomId")
	private int chatRoomId;

	@SerializedName("shopId")
	private int shopId;

	public int getChatRoomId() {
		return chatRoomId;
	}

	public int getShopId() {
		return shopId;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
	}

	/**
	 * Null when "sorce" was absent, and unboxing it to a double would then throw a
	 * NullPointerException.
	 */
	public Double getEvaluation() {
		return evaluation;
	}

	/**
	 * Returns a fixed placeholder text unless the app location and both stored coordinates are all
	 * present. Otherwise it measures the distance between the two points with DistanceUtil and
	 * formats it to two decimals with an "M" suffix, so 1234.567 becomes "1234.57M". String.format
	 * uses the default locale, so the decimal separator can differ from device to device.
	 */
	public String getDistance() {
		AppLocation loc = AppManager.getInstance().getAppLocation();
		LatLng start = null;
		if (null != loc) {
			start = new LatLng(loc.getLatitude(), loc.getLontitude());
		}
		LatLng end = null;
		if (null != latitude && null != longitude) {
			end = new LatLng(latitude, longitude);
		}
		String distance = "未知";
		if (null != start && null != end) {
			double distanceDouble = DistanceUtil.getDistance(start, end);
			distance = String.format("%.2fM", distanceDouble);
		}
		return distance;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public boolean isHasActivity() {
		return hasActivity;
	}

	public String getAddress() {
		return address;
	}

	public int getTrystNum() {
		return trystNum;
	}

	public int getWantToNum() {
		return wantToNum;
	}

	public int getLiveBoyNum() {
		return liveBoyNum;
	}

	public int getLiveGirlNum() {
		return liveGirlNum;
	}

	public boolean isHasVip() {
		return hasVip == 1;
	}
}
