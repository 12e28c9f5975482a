/*
 * Holds one user from a like or visitor list as Gson reads it from JSON. Three keys are renamed
 * onto fields: nickname becomes name, photourl becomes portraitUrl and vip becomes vipLevel. Every
 * value is returned unchanged, including sex as a raw int.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user who liked a topic or visited the current user; sex 1 is a boy, 2 a girl.
 */
public class ShowLikeItemEntity implements Serializable {

	private static final long serialVersionUID = -942825547331572750L;

	@SerializedName("userId")
	private long userId;

	@SerializedName("nickname")
	private String name;

	@SerializedName("photourl")
	private String portraitUrl;

	@SerializedName("sex")
	private int sex;

	@SerializedName("age")
	private int age;

	@SerializedName("lv")
	private int lv;

	@SerializedName("constellation")
	private String constellation;

	/**
	 * The vip key is kept as a level number, not tested as a yes/no flag the way isVip does in
	 * other entities.
	 */
	@SerializedName("vip")
	private int vipLevel;

	public long getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public int getLv() {
		return lv;
	}

	public String getConstellation() {
		return constellation;
	}

	public int getVipLevel() {
		return vipLevel;
	}
}
