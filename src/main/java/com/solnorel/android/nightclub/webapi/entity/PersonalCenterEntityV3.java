/*
 * Reads the same profile payload as PersonalCenterEntity but keyed on "userId", with a head image
 * URL instead of a count, plus friendship, distance, timestamp and coordinates. Only the two
 * coordinates have setters, so callers can replace them after parsing, while every other value
 * comes from Gson alone.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PersonalCenterEntityV3 implements Serializable {

	private static final long serialVersionUID = 7594599609474914192L;
	
	@SerializedName("userId")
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
	@SerializedName("tocPicArr")
	private List<String> tocPicArr;
	@SerializedName("imgArr")
	private List<String> imgArr;
	@SerializedName("uploadArr")
	private List<String> uploadArr;
	@SerializedName("headImageUrl")
	private String headImageUrl;
	@SerializedName("emUserName")
	private String emUserName;
	@SerializedName("tocNum")
	private int tocNum;
	/**
	 * Boxed, so it is null when the key is absent, and unboxing it in a condition then throws
	 * NullPointerException; check for null first or compare with Boolean.TRUE.equals.
	 */
	@SerializedName("isFriend")
	private Boolean isFriend;
	/**
	 * Kept as the server's text; nothing here computes it from latitude and lontitude.
	 */
	@SerializedName("distance")
	private String distance;
	@SerializedName("timestamp")
	private String timestamp;
	/**
	 * Boxed like isFriend: null when missing rather than 0.0, and auto-unboxing a null throws
	 * NullPointerException.
	 */
	@SerializedName("latitude")
	private Double latitude;
	/**
	 * The JSON key here is "lontitude", while NearbyUsersItemEntity reads its coordinate from
	 * "longitude", so the two payloads spell it differently.
	 */
	@SerializedName("lontitude")
	private Double lontitude;
	
	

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
	public List<String> getImgArr() {
		return imgArr;
	}
	public String getHeadImageUrl() {
		return headImageUrl;
	}
	public String getEmUserName() {
		return emUserName;
	}
	public Boolean getIsFriend() {
		return isFriend;
	}
	public String getDistance() {
		return distance;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLontitude() {
		return lontitude;
	}
	public void setLontitude(Double lontitude) {
		this.lontitude = lontitude;
	}
	


}
