/*
 * Holds one user's profile as Gson reads it from a JSON object, exposed through getters only. No
 * setters exist, so only Gson's reflection fills the fields. Numeric fields stay 0 and strings
 * stay null when their key is absent from the reply.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyPersonCenterForEditEntity implements Serializable {

	private static final long serialVersionUID = 7594599609474914192L;
	
	/**
	 * The JSON key is lowercase "userid"; a reply that sends "userId" instead leaves this at 0.
	 */
	@SerializedName("userid")
	private int userId;
	@SerializedName("nickName")
	private String nickName;
	@SerializedName("age")
	private int age;
	@SerializedName("sex")
	private int sex;
	@SerializedName("starSign")
	private String starSign;
	/**
	 * Kept as a plain int, so a missing key reads back as 0 rather than null.
	 */
	@SerializedName("hiCode")
	private int hiCode;
	@SerializedName("description")
	private String description;
	@SerializedName("birthday")
	private String birthday;
	@SerializedName("carName")
	private String carName;
	@SerializedName("carPhotoUrl")
	private String carPhotoUrl;
	@SerializedName("job")
	private String job;
	@SerializedName("haunt")
	private String haunt;
	@SerializedName("emUserName")
	private String emUserName;
	@SerializedName("headImageUrl")
	private String headImageUrl;

	public int getUserId() {
		return userId;
	}
	public String getNickName() {
		return nickName;
	}
	public int getAge() {
		return age;
	}
	public int getSex() {
		return sex;
	}
	public String getStarSign() {
		return starSign;
	}
	public int getHiCode() {
		return hiCode;
	}
	public String getDescription() {
		return description;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getCarName() {
		return carName;
	}
	public String getCarPhotoUrl() {
		return carPhotoUrl;
	}
	public String getJob() {
		return job;
	}
	public String getHaunt() {
		return haunt;
	}
	public String getHeadImageUrl() {
		return headImageUrl;
	}
	public String getEmUserName() {
		return emUserName;
	}

	
}
