/*
 * Holds one contact read by Gson and copies it into a ContactRecord through parseContactRecord.
 * The "username" key fills mobile, and the two remark keys fill the record's master show name and
 * master description. Sex is kept as a raw int and converted to an AppUser.Sex only when it is
 * read.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.orm.ContactRecord;

import java.io.Serializable;

public class ContactItemEntity implements Serializable {

	private static final long serialVersionUID = -9147187993757959089L;

	@SerializedName("userId")
	private long userId;

	@SerializedName("nickname")
	private String name;

	@SerializedName("username")
	private String mobile;

	@SerializedName("photourl")
	private String portraitUrl;

	@SerializedName("desc")
	private String description;

	@SerializedName("sex")
	private int sex;

	@SerializedName("emChatUsername")
	private String emChatUsername;

	@SerializedName("remark")
	private String remark;

	@SerializedName("remarkDescription")
	private String remarkDescription;

	@SerializedName("age")
	private int age;

	/**
	 * Fills the given record in place, or a new one when null is passed, and returns it; on a
	 * reused record, any field not set here keeps its old value. VIP level is always written as
	 * NORMAL_USER, whatever the server sent.
	 */
	public ContactRecord parseContactRecord(ContactRecord record) {
		if (null == record)
			record = new ContactRecord();
		record.setUserId(userId);
		record.setMobile(mobile);
		record.setEmUsername(getEmChatUsername());
		record.setDescription(description);
		record.setPortraitUrl(portraitUrl);
		record.setName(name);
		record.setMasterShowName(remark);
		record.setMasterDescription(remarkDescription);
		record.setSex(getSex());
		record.setAge(age);
		record.setVipLevel(AppUser.VipLevel.NORMAL_USER);
		return record;
	}

	public long getUserId() {
		return userId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Maps 1 to BOY, 2 to GRIL, and anything else, including 0 from a missing key, to UNKONW.
	 */
	public AppUser.Sex getSex() {
		return sex == 1 ? AppUser.Sex.BOY : (sex == 2 ? AppUser.Sex.GRIL : AppUser.Sex.UNKONW);
	}

	public String getEmChatUsername() {
		return emChatUsername;
	}

	public String getRemark() {
		return remark;
	}

	public String getRemarkDescription() {
		return remarkDescription;
	}

	public int getAge() {
		return age;
	}
}
