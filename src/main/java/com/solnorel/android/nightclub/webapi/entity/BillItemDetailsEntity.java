/*
 * Reads one bill entry from JSON with Gson. Every field has a getter and none has a setter, so
 * instances come only from parsing or reflection.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One bill with its order; time is in epoch milliseconds.
 */
public class BillItemDetailsEntity implements Serializable {

	private static final long serialVersionUID = -12346031351148731L;

	/**
	 * Money is kept as the text received, so sums or comparisons need parsing first.
	 */
	@SerializedName("money")
	private String money;

	/**
	 * Raw sex code; unlike ChatRoomUserItemEntity, no mapping to AppUser.Sex is done here.
	 */
	@SerializedName("sex")
	private int sex;

	@SerializedName("nickName")
	private String nickName;

	@SerializedName("serviceType")
	private String serviceType;

	@SerializedName("time")
	private long time;

	@SerializedName("orderNumber")
	private String orderNumber;

	@SerializedName("userImgUrl")
	private String userImgUrl;

	public String getMoney() {
		return money;
	}

	public int getSex() {
		return sex;
	}

	public String getNickName() {
		return nickName;
	}

	public String getServiceType() {
		return serviceType;
	}

	public long getTime() {
		return time;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}
}
