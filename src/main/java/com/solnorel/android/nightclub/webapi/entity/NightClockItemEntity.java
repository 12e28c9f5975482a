/*
 * Holds one user entry parsed by Gson, with setters on most fields so the same object can also be
 * built or edited in client code. getSex turns the stored code into AppUser.Sex, while setSex
 * still takes the raw int.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;

public class NightClockItemEntity implements Serializable {

	private static final long serialVersionUID = 7480412007347511296L;
	
	@SerializedName("userId")
	private long userId;
	@SerializedName("emChatUsername")
	private String emChatUsername;
	@SerializedName("photourl")
	private String portraitUrl;
	@SerializedName("nickname")
	private String name;
	@SerializedName("sex")
	private int sex;
	@SerializedName("desc")
	private String description;
	@SerializedName("age")
	private int age;
	/**
	 * This key starts with a capital C, unlike the lowercase "constellation" read by
	 * NearbyUsersItemEntity, so the JSON must match that case exactly or the field stays null.
	 */
	@SerializedName("Constellation")
	private String Constellation;
    /**
     * vip的等级（0：非vip 1：vip）
     */
	@SerializedName("vip")
	private int Vip;

    public int getVip() {
        return Vip;
    }

    public void setVip(int vip) {
        Vip = vip;
    }

    public String getConstellation() {
		return Constellation;
	}

	public void setConstellation(String constellation) {
		Constellation = constellation;
	}

	public String getEmChatUsername() {
		return emChatUsername;
	}

	public void setEmChatUsername(String emChatUsername) {
		this.emChatUsername = emChatUsername;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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



	/**
	 * Code 1 maps to BOY; anything else, including the default 0, maps to GRIL.
	 */
	public AppUser.Sex getSex() {
		return sex == 1 ? AppUser.Sex.BOY : AppUser.Sex.GRIL;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores the raw code that getSex later converts, so pass 1 for BOY; any other value reads
	 * back as GRIL.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}


}
