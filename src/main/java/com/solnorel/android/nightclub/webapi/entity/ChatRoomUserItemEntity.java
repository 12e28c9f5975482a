/*
 * Reads one chat room member from JSON with Gson and exposes the sex code as AppUser.Sex.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;

/**
 * A user in a bar's chat room.
 */
public class ChatRoomUserItemEntity implements Serializable {

	private static final long serialVersionUID = 2917372050160720546L;

	@SerializedName("userId")
	private long userId;

	/**
	 * The JSON keys differ from the field names (nickname, photourl, desc), so a change of key
	 * must update the annotation, not the field.
	 */
	@SerializedName("nickname")
	private String name;

	@SerializedName("photourl")
	private String portraitUrl;

	@SerializedName("age")
	private int age;

	@SerializedName("desc")
	private String description;

	@SerializedName("sex")
	private int sex;

	@SerializedName("emChatUsername")
	private String emChatUsername;

	/**
	 * Maps 1 to BOY, 2 to GRIL and any other code, such as 0 or a missing field, to UNKONW.
	 */
	public AppUser.Sex getSex() {
		return sex == 1 ? AppUser.Sex.BOY : (sex == 2 ? AppUser.Sex.GRIL : AppUser.Sex.UNKONW);
	}

	public long getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public int getAge() {
		return age;
	}

	public String getDescription() {
		return description;
	}
}
