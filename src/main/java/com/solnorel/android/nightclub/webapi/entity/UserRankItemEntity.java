/*
 * Holds one user of a ranking list as Gson fills it from JSON, with getters and setters for most
 * fields so an item can also be edited locally. getSex and isVip convert the raw sex and vip ints
 * when read; the other values are returned as stored.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;

/**
 * A user in the V1 popularity, spending and wealth ranks.
 */
public class UserRankItemEntity implements Serializable {

	private static final long serialVersionUID = -17475401831951500L;

	@SerializedName("name")
	private String name;

	@SerializedName("photo")
	private String photo;

	@SerializedName("sex")
	private int sex;

	@SerializedName("age")
	private int age;

	@SerializedName("starsigns")
	private String starsigns;

	@SerializedName("popularity")
	private int popularity;

	@SerializedName("description")
	private String description;

	/**
	 * Stored as the server sent it. Nothing here sorts the items or checks that ranks are unique
	 * or consecutive.
	 */
	@SerializedName("rank")
	private int rank;

	@SerializedName("userLevel")
	private int userLevel;

	@SerializedName("vip")
	private int vip;

	@SerializedName("userUrl")
	private String userUrl;

	public AppUser.Sex getSex() {
		// 1 gives BOY, 2 gives GRIL, and anything else gives UNKONW, including 0 from a missing
		// key.
		return sex == 1 ? AppUser.Sex.BOY : (sex == 2 ? AppUser.Sex.GRIL : AppUser.Sex.UNKONW);
	}

	public boolean isVip() {
		// Only the exact value 1 means VIP; 0, 2 or a missing key give false.
		return vip == 1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getStarsigns() {
		return starsigns;
	}

	public void setStarsigns(String starsigns) {
		this.starsigns = starsigns;
	}

	public int getPopularity() {
		return popularity;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserUrl() {
		return userUrl;
	}
}
