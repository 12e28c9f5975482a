/*
 * Holds a user's profile page data as read by Gson, including three picture lists and their
 * counts, all read-only because no setters exist. Lists are null when their key is absent and ints
 * default to 0, so check lists before iterating.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PersonalCenterEntity implements Serializable {

	private static final long serialVersionUID = 7594599609474914192L;
	
	/**
	 * Lowercase "userid", unlike PersonalCenterEntityV3, which reads "userId"; the two types do
	 * not read the same JSON the same way.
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
	 * tocPicArr and tocNum arrive as separate keys; nothing here ties tocNum to the list's size,
	 * so one cannot be inferred from the other.
	 */
	@SerializedName("tocPicArr")
	private List<String> tocPicArr;
	@SerializedName("imgArr")
	private List<String> imgArr;
	@SerializedName("uploadArr")
	private List<String> uploadArr;
	/**
	 * A count, not a URL; PersonalCenterEntityV3 reads headImageUrl in its place.
	 */
	@SerializedName("headImageNum")
	private int headImageNum;
	@SerializedName("emUserName")
	private String emUserName;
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
	public List<String> getImgArr() {
		return imgArr;
	}
	public int getHeadImageNum() {
		return headImageNum;
	}
	public String getEmUserName() {
		return emUserName;
	}
	
}
