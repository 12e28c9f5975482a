/*
 * Carries one kept-wine entry from JSON through Gson, with setters so code can also build or edit
 * one.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wine kept at a bar; wineType 1 is beer.
 */
public class AmoyWineItemEntity implements Serializable {

	private static final long serialVersionUID = -2730590365937309336L;

	@SerializedName("wineId")
	private long wineId;

	@SerializedName("wineName")
	private String wineName;

	/**
	 * The end time stays the text the server sent; nothing here parses it.
	 */
	@SerializedName("endTime")
	private String endTime;

	/**
	 * Only the value 1 has a meaning documented here; other values pass through unchecked.
	 */
	@SerializedName("wineType")
	private int wineType;

	/**
	 * Whole number with no unit stated here.
	 */
	@SerializedName("price")
	private int price;

	public void setWineId(long wineId) {
		this.wineId = wineId;
	}

	public String getWineName() {
		return wineName;
	}

	public void setWineName(String wineName) {
		this.wineName = wineName;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getWineType() {
		return wineType;
	}

	public void setWineType(int wineType) {
		this.wineType = wineType;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
