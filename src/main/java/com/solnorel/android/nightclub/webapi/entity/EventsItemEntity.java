/*
 * Reads one event from JSON with Gson; the setters let code change the name, text, image, link,
 * shop and follow state after parsing.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An event of a bar on the V1 home page.
 */
public class EventsItemEntity implements Serializable {

	private static final long serialVersionUID = 2002126822424559769L;

	@SerializedName("name")
	private String name;

	@SerializedName("description")
	private String description;

	@SerializedName("image")
	private String image;

	@SerializedName("url")
	private String url;

	@SerializedName("shopId")
	private int shopId;

	@SerializedName("shopName")
	private String shopName;

	@SerializedName("address")
	private String address;

	/**
	 * Start and end times stay as the text sent; nothing here parses or compares them.
	 */
	@SerializedName("startTime")
	private String startTime;

	@SerializedName("endTime")
	private String endTime;

	/**
	 * The follow count and the followed flag have separate setters and nothing links them, so code
	 * that changes one must update the other itself.
	 */
	@SerializedName("followNum")
	private int followNum;

	@SerializedName("followed")
	private boolean followed;

	/**
	 * Read-only, with no setter; nothing in this class acts on it.
	 */
	@SerializedName("needLogined")
	private boolean needLogined;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getAddress() {
		return address;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public boolean isNeedLogined() {
		return needLogined;
	}
}
