/*
 * Serializable holder for the text fields of a user's profile edit plus an upload URL. Each value
 * is a plain String that its setter stores and its getter returns unchanged, with no validation,
 * so null or empty values pass through as given.
 */
package com.solnorel.android.nightclub.webapi.form;

import java.io.Serializable;

public class PushPersonalForm implements Serializable {
	private static final long serialVersionUID = 7407783583553259035L;
	private String nickName;
	private String description;
	/**
	 * Kept as a String, so its date format is whatever the caller supplies.
	 */
	private String birthday;
	private String carName;
	private String job;
	private String haunt;
	private String headImageUrl;

	/**
	 * Separate from headImageUrl; setting one leaves the other untouched.
	 */
	private String uploadUrl;

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setHaunt(String haunt) {
		this.haunt = haunt;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getNickName() {
		return nickName;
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

	public String getJob() {
		return job;
	}

	public String getHaunt() {
		return haunt;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

}
