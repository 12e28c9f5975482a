/*
 * Holds one topic of a feed as Gson fills it from JSON, and converts three raw values when they
 * are read: getSex maps the code to AppUser.Sex, isVip tests vip == 1 and getTime wraps the
 * timestamp in a Date. All other values are returned as received, and only name has a setter.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;
import java.util.Date;

/**
 * A topic of the V1 home page square.
 */
public class TopicItemEntity implements Serializable {

	private static final long serialVersionUID = -3655162336003280299L;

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

	@SerializedName("vip")
	private int vip;

	@SerializedName("text")
	private String text;

	@SerializedName("scopeName")
	private String scopeName;

	@SerializedName("image")
	private String image;

	@SerializedName("voice")
	private String voice;

	@SerializedName("time")
	private long time;

	@SerializedName("followNum")
	private int followNum;

	@SerializedName("commentaryNum")
	private int commentaryNum;

	@SerializedName("topicUrl")
	private String topicUrl;

	public AppUser.Sex getSex() {
		return sex == 1 ? AppUser.Sex.BOY : (sex == 2 ? AppUser.Sex.GRIL : AppUser.Sex.UNKONW);
	}

	public boolean isVip() {
		// Only exactly 1 counts as VIP; 0, 2 or a missing key all give false.
		return vip == 1;
	}

	/**
	 * Null when the reply has no time (epoch milliseconds).
	 */
	public Date getTime() {
		// A missing key leaves 0, which comes back as null, so check for null before formatting.
		// Each call builds a fresh Date, so changing the returned object does not alter this
		// entity.
		return time == 0 ? null : new Date(time);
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

	public int getAge() {
		return age;
	}

	public String getStarsigns() {
		return starsigns;
	}

	public String getText() {
		return text;
	}

	public String getScopeName() {
		return scopeName;
	}

	public String getImage() {
		return image;
	}

	public String getVoice() {
		return voice;
	}

	public int getFollowNum() {
		return followNum;
	}

	public int getCommentaryNum() {
		return commentaryNum;
	}

	public String getTopicUrl() {
		return topicUrl;
	}
}
