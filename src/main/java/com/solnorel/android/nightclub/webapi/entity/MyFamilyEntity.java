/*
 * Holds one invited user as Gson reads it from JSON. getSex returns the raw int code, unlike the
 * entities here that convert it to AppUser.Sex.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user the current user invited.
 */
public class MyFamilyEntity implements Serializable {

	private static final long serialVersionUID = -4513675883192229462L;

	@SerializedName("userId")
	private long userId;

	@SerializedName("nickName")
	private String nickName;

	@SerializedName("photoUrl")
	private String photoUrl;

	@SerializedName("sex")
	private int sex;

	public String getNickName() {
		return nickName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public int getSex() {
		return sex;
	}
}
