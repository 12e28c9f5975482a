/*
 * A bill row parsed from JSON by objectFromData with a plain Gson instance. None of the fields
 * carry @SerializedName, so the JSON keys must match the field names exactly. Money and balance
 * are kept as strings. The row holds both a numeric billTime and a separate string time, and its
 * setters let callers overwrite any field after parsing.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class BillItemEntity implements Serializable {

	private static final long serialVersionUID = -8415377135354739445L;

	private int billId;
	private String billTitle;
	private String billMoney;
	/**
	 * Kept as the raw number from the JSON; the class does no conversion between this value and
	 * the string time field.
	 */
	private long billTime;
	private String orderNum;
	private String userUrl;
	private String yue;

	private int sex;
	private String nickname;
	private String serviceTitle;
	private String time;

	/**
	 * Parses one JSON object with a new Gson instance per call. A null input returns null, and
	 * malformed JSON makes Gson throw JsonSyntaxException, so callers must handle both.
	 */
	public static BillItemEntity objectFromData(String str) {

		return new Gson().fromJson(str, BillItemEntity.class);
	}

	public int getBillId() {
		return billId;
	}

	public void setBillId(int billId) {
		this.billId = billId;
	}

	public String getBillTitle() {
		return billTitle;
	}

	public void setBillTitle(String billTitle) {
		this.billTitle = billTitle;
	}

	public String getBillMoney() {
		return billMoney;
	}

	public void setBillMoney(String billMoney) {
		this.billMoney = billMoney;
	}

	public long getBillTime() {
		return billTime;
	}

	public void setBillTime(long billTime) {
		this.billTime = billTime;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getUserUrl() {
		return userUrl;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}

	public String getYue() {
		return yue;
	}

	public void setYue(String yue) {
		this.yue = yue;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getServiceTitle() {
		return serviceTitle;
	}

	public void setServiceTitle(String serviceTitle) {
		this.serviceTitle = serviceTitle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
