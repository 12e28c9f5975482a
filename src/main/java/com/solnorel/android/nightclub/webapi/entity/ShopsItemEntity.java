/*
 * Holds one bar from a list reply, filled by Gson from JSON. Unlike the other entities here, most
 * of its fields can be written through setters, so a caller can build or patch an item locally.
 * Numeric and boolean fields are primitives that read as 0 or false when their key is missing.
 * Latitude and longitude are boxed Doubles and stay null instead.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A bar in the V1 lists (nearby, followed, home page).
 */
public class ShopsItemEntity implements Serializable {

	private static final long serialVersionUID = 100442833709071429L;

	@SerializedName("shopId")
	private int shopId;

	@SerializedName("name")
	private String name;

	@SerializedName("image")
	private String image;

	@SerializedName("address")
	private String address;

	@SerializedName("shopType")
	private String shopType;

	@SerializedName("description")
	private String description;

	@SerializedName("followNum")
	private int followNum;

	@SerializedName("commentNum")
	private int commentNum;

	/**
	 * A float here, while ShopDetailsEntity carries the same score key as a String.
	 */
	@SerializedName("score")
	private float score;

	@SerializedName("canBook")
	private boolean canBook;

	/**
	 * Boxed so that a missing coordinate shows as null rather than 0, which is itself a real
	 * point. Unboxing a null into a double throws NullPointerException, so test for null first.
	 */
	@SerializedName("latitude")
	private Double latitude;

	@SerializedName("longitude")
	private Double longitude;

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public boolean isCanBook() {
		return canBook;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
