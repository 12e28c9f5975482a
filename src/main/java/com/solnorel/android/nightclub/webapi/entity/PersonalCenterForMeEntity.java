/*
 * Holds a profile as read by Gson, close to PersonalCenterEntity but without imgArr and with
 * headImageUrl in place of headImageNum. No setters exist; absent lists read as null and absent
 * ints as 0.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PersonalCenterForMeEntity implements Serializable {

	private static final long serialVersionUID = 7594599609474914192L;
	
	/**
	 * Lowercase "userid", as in PersonalCenterEntity but not PersonalCenterEntityV3.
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
	/**
	 * A separate list from tocPicArr; either may be null while the other is filled, so check each
	 * one on its own.
	 */
	@SerializedName("tocPicArr")
	private List<String> tocPicArr;
	@SerializedName("uploadArr")
	private List<String> uploadArr;
	@SerializedName("emUserName")
	private String emUserName;
	@SerializedName("headImageUrl")
	private String headImageUrl;
	/**
	 * A separate count from the JSON, not derived from the size of tocPicArr.
	 */
	@SerializedName("tocNum")
	private int tocNum;

	public List<String> getUploadArr() {
		return uploadArr;
	}

	public int getTocNum() {
		return tocNum;
	}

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
	public List<String> getTocPicArr() {
		return tocPicArr;
	}
	public String getEmUserName() {
		return emUserName;
	}
	public String getHeadImageUrl() {
		return headImageUrl;
	}
	
}
