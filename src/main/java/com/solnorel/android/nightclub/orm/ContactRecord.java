/*
 * Maps one contact row through ORMLite, pairing the owning user's details (the master fields) with
 * the contact's own profile, friend flag and update time. Rows are plain field holders: setters
 * store what they get, and nothing ties the master fields to the signed-in AppUser, so the caller
 * fills them for each row it writes.
 */
package com.solnorel.android.nightclub.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;
import java.util.Date;

/**
 * A contact of the signed-in user (the master), stored per master mobile. The columns are named
 * after the fields; queries use masterMobile, mobile, emUsername and friend by name.
 */
@DatabaseTable(tableName = "contact_record")
public class ContactRecord implements Serializable {
	private static final long serialVersionUID = 6215874395167318220L;

	/**
	 * Filled in by ORMLite when the row is created; it stays null on a record that has not been
	 * saved.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;

	/**
	 * Indexed because rows are filtered by the owning user's mobile; dropping the index slows
	 * those lookups without changing their results.
	 */
	@DatabaseField(index = true)
	private String masterMobile;

	@DatabaseField
	private String masterEMUsername;

	@DatabaseField
	private long masterUserId;

	@DatabaseField
	private String masterShowName;

	@DatabaseField
	private String masterDescription;

	/**
	 * Primitive columns (age, friend, the user ids) read back as 0 or false when never set, so
	 * zero cannot be told apart from unset.
	 */
	@DatabaseField
	private long userId;

	@DatabaseField
	private String mobile;

	@DatabaseField
	private String emUsername;

	@DatabaseField
	private String name;

	@DatabaseField
	private String description;

	@DatabaseField
	private String portraitUrl;

	/**
	 * Stored as the constant's name, so a row reads back only while AppUser.Sex still has a
	 * constant of that name; a null sex is stored as null.
	 */
	@DatabaseField(dataType = DataType.ENUM_STRING)
	private AppUser.Sex sex;

	/**
	 * Same name-based storage for the membership level.
	 */
	@DatabaseField(dataType = DataType.ENUM_STRING)
	private AppUser.VipLevel vipLevel;

	@DatabaseField
	private int age;

	@DatabaseField
	private String constellation;

	@DatabaseField
	private boolean friend;

	/**
	 * Stored as epoch milliseconds in a numeric column rather than as date text.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date lastUpdateTime;

	public Integer getId() {
		return id;
	}

	public void setMasterMobile(String masterMobile) {
		this.masterMobile = masterMobile;
	}

	public void setMasterEMUsername(String masterEMUsername) {
		this.masterEMUsername = masterEMUsername;
	}

	public void setMasterUserId(long masterUserId) {
		this.masterUserId = masterUserId;
	}

	public String getMasterShowName() {
		return masterShowName;
	}

	public void setMasterShowName(String masterShowName) {
		this.masterShowName = masterShowName;
	}

	public void setMasterDescription(String masterDescription) {
		this.masterDescription = masterDescription;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmUsername() {
		return emUsername;
	}

	public void setEmUsername(String emUsername) {
		this.emUsername = emUsername;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public AppUser.Sex getSex() {
		return sex;
	}

	public void setSex(AppUser.Sex sex) {
		this.sex = sex;
	}

	public AppUser.VipLevel getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(AppUser.VipLevel vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getConstellation() {
		return constellation;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
