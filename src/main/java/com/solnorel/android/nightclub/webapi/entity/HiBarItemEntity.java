/*
 * One post in a feed, read by Gson: author details, text, image lists, and like and comment
 * counters. Most getters return the raw values. getTime turns the stored timestamp into a relative
 * display string measured against network time, and isVip and getUserSex convert integer codes.
 * Only the like flag and the like count have setters, so only those two can change after parsing.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.helper.DateHelper;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;
import java.util.List;

public class HiBarItemEntity implements Serializable {

	private static final long serialVersionUID = -8415377135354739445L;

	@SerializedName("id")
	private int id;

	/**
	 * Stored as a string, not a number, so no arithmetic is done on it here.
	 */
	@SerializedName("age")
	private String age;

	@SerializedName("starsign")
	private String starsign;

	@SerializedName("lv")
	private int lv;

	@SerializedName("original")
	private List<String> original;

	/**
	 * The "tocuserCode" key is read into the author's user id.
	 */
	@SerializedName("tocuserCode")
	private int userId;

	@SerializedName("photourl")
	private String userPhotoUrl;

	@SerializedName("image")
	private List<String> images;

	@SerializedName("time")
	private long time;

	@SerializedName("fansNum")
	private int likeNum;

	@SerializedName("islike")
	private boolean like;

	@SerializedName("discussNum")
	private int discussNum;

	@SerializedName("commentUrl")
	private String commentUrl;

	@SerializedName("vip")
	private int vip;

	@SerializedName("name")
	private String userName;

	@SerializedName("text")
	private String content;

	@SerializedName("sex")
	private int userSex;

	public String getAge() {
		return age;
	}

	public String getStarsign() {
		return starsign;
	}

	public int getLv() {
		return lv;
	}

	public List<String> getOriginal() {
		return original;
	}

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public List<String> getImages() {
		return images;
	}

	/**
	 * Builds a new string on each call from the stored timestamp and AndroidHelper.getNetworkTime,
	 * so the same item can show different text later; the raw timestamp has no getter.
	 */
	public String getTime() {
		return DateHelper.getDiffString(time,
				AndroidHelper.getNetworkTime());
	}

	public int getLikeNum() {
		return likeNum;
	}

	public int getDiscussNum() {
		return discussNum;
	}

	public String getCommentUrl() {
		return commentUrl;
	}

	/**
	 * Only code 1 counts as VIP; getVip returns the raw code.
	 */
	public boolean isVip() {
		return vip == 1;
	}

	public String getUserName() {
		return userName;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Only 1 maps to BOY; any other code, including 0, maps to GRIL.
	 */
	public AppUser.Sex getUserSex() {
		return userSex == 1 ? AppUser.Sex.BOY : AppUser.Sex.GRIL;
	}

	/**
	 * Together with setLike, lets the caller change the like state held by this instance.
	 */
	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public int getVip() {
		return vip;
	}
}
