/*
 * Holds the details reply for one bar, which Gson fills from JSON through @SerializedName, and
 * exposes it through read-only getters. Besides the bar's own data, it nests a list of Market
 * staff entries. Several values keep their wire form: score stays a String, isVip an int, and the
 * coordinates floats.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The details of a bar; score is text that parses as a float.
 */
public class ShopDetailsEntity implements Serializable {

	private static final long serialVersionUID = -1718289774149539269L;

	@SerializedName("shopId")
	private long shopId;

	@SerializedName("name")
	private String name;

	@SerializedName("dateNum")
	private int dateNum;

	/**
	 * A caller that needs the number must parse it itself and handle null when the key is missing.
	 */
	@SerializedName("score")
	private String score;

	/**
	 * Read through getIsLike. It is false when the key is absent, because Gson leaves the
	 * primitive at its default.
	 */
	@SerializedName("isLike")
	private boolean isLike;

	@SerializedName("barFollow")
	private int barFollow;

	@SerializedName("activityName")
	private String activityName;

	@SerializedName("activityUrl")
	private String activityUrl;

	@SerializedName("address")
	private String address;

	@SerializedName("workTime")
	private String workTime;

	@SerializedName("shoplabel")
	private String shoplabel;

	@SerializedName("description")
	private String description;

	@SerializedName("chatRoomId")
	private String chatRoomId;

	@SerializedName("isVip")
	private int isVip;

	/**
	 * Floats, unlike the Double coordinates of ShopsItemEntity, so a missing key reads as 0 rather
	 * than null.
	 */
	@SerializedName("latitude")
	private float latitude;

	@SerializedName("longitude")
	private float longitude;

	/**
	 * Null, not empty, when the reply lacks the market key, so check it before looping.
	 */
	@SerializedName("market")
	private List<Market> market;

	/**
	 * A member of the bar's staff; sex 1 is a boy.
	 */
	public static class Market implements Serializable {

		private static final long serialVersionUID = 2246690929098035446L;

		@SerializedName("nickName")
		private String nickName;

		@SerializedName("imgUrl")
		private String imgUrl;

		@SerializedName("sex")
		private int sex;

		@SerializedName("phone")
		private String phone;

		@SerializedName("marketId")
		private long marketId;

		public String getNickName() {
			return nickName;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public int getSex() {
			return sex;
		}

		public String getPhone() {
			return phone;
		}
	}

	public boolean getIsLike() {
		return isLike;
	}

	/**
	 * 1 for a VIP bar.
	 */
	public int getisVip() {
		return isVip;
	}

	public long getShopId() {
		return shopId;
	}

	public String getName() {
		return name;
	}

	public int getDateNum() {
		return dateNum;
	}

	public String getScore() {
		return score;
	}

	public int getBarFollow() {
		return barFollow;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public String getAddress() {
		return address;
	}

	public String getWorkTime() {
		return workTime;
	}

	public String getShoplabel() {
		return shoplabel;
	}

	public String getDescription() {
		return description;
	}

	public String getChatRoomId() {
		return chatRoomId;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public List<Market> getMarket() {
		return market;
	}
}
