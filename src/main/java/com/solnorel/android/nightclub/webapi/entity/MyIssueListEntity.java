/*
 * One list item read by Gson: an id, a title, price and unit as strings, image URLs, service time,
 * address and a state code. Only getters exist, so values are fixed once parsing is done.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or changing fields changes it.
 */
public class MyIssueListEntity implements Serializable {

	@SerializedName("sid")
	private int sid;

	@SerializedName("title")
	private String title;

	@SerializedName("money")
	private String money;

	@SerializedName("unit")
	private String unit;

	@SerializedName("img")
	private List<String> img;

	@SerializedName("serviceTime")
	private String serviceTime;

	@SerializedName("address")
	private String address;

	/**
	 * A raw int code that this class gives no meaning to; a missing key leaves it at 0.
	 */
	@SerializedName("state")
	private int state;

	public int getSid() {
		return sid;
	}

	public String getTitle() {
		return title;
	}

	public String getMoney() {
		return money;
	}

	public String getUnit() {
		return unit;
	}

	public List<String> getImg() {
		return img;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public String getAddress() {
		return address;
	}

	public int getState() {
		return state;
	}
}
