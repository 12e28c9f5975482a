/*
 * Describes one entry of a user list parsed by Gson, turning raw codes into app values on read.
 * The sex code becomes an AppUser.Sex, and the VIP code plus end time become a yes/no checked
 * against the time AndroidHelper.getNetworkTime returns. Only lv, state and dataType have setters,
 * so callers can change those after parsing; every other field is read-only.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;
import java.util.Date;

public class NearbyUsersItemEntity implements Serializable {

	private static final long serialVersionUID = -8415377135354739445L;
	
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
	@SerializedName("constellation")
	private String constellation;
	
    //vip的等级（0：非vip 1：vip）
	@SerializedName("vip")
	private int vipLevel;
	@SerializedName("vipStart")
	private long vipStartTime;
	/**
	 * Epoch milliseconds, since isVip wraps it in new Date(long) to compare with the network time;
	 * vipStartTime takes no part in that check.
	 */
	@SerializedName("vipEnd")
	private long vipEndTime;
	
	@SerializedName("latitude")
	private double latitude;
	/**
	 * The JSON key "longitude" fills the field named lontitude, which getLontitude returns.
	 */
	@SerializedName("longitude")
	private double lontitude;
	
	@SerializedName("lv")
	private int lv;
	
	@SerializedName("timestamp")
	private String timestamp;

    @SerializedName("username")
    private String telephone;
    /**
     * The field starts false, so an entry without "isFriend" reads as not a friend.
     */
    @SerializedName("isFriend")
    private boolean friend = false;
	@SerializedName("state")
    private int state;
	@SerializedName("dataType")
    private int dataType;

    public String getTelephone() {
        return telephone;
    }

    /**
     * Only code 1 maps to BOY; 0, a missing key or any other value maps to GRIL.
     */
    public AppUser.Sex getSex() {
		return sex == 1 ? AppUser.Sex.BOY : AppUser.Sex.GRIL;
	}

	public long getUserId() {
		return userId;
	}

	public int getAge() {
		return age;
	}
	
	public String getDescription() {
		return description;
	}
	

	
	/**
	 * True only when vipLevel is 1 and the end instant lies strictly after the network time:
	 * vipEnd 5000 against a network time of 4000 gives true, 5000 against 5000 gives false. Any
	 * other level returns false without fetching the time.
	 */
	public boolean isVip() {
		boolean isVip = false;
		if (vipLevel == 1) {
			Date now = AndroidHelper.getNetworkTime();
			Date vipEndTimeNet = new Date(vipEndTime);
			isVip = vipEndTimeNet.after(now);
		}
		return isVip;
	}
	// vip的等级（0：非vip 1：vip）
	public int getVip() {
		return vipLevel;
	}

	public String getEmChatUsername() {
		return emChatUsername;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}
	public String getName() {
		return name;
	}
	public boolean isFriend() {
		return friend;
	}
	public String getConstellation() {
		return constellation;
	}

	/**
	 * Boxes the primitive, so the result is never null; a missing coordinate reads as 0.0.
	 */
	public Double getLatitude() {
		return latitude;
	}
	public Double getLontitude() {
		return lontitude;
	}

	public String getTimestamp() {
		return timestamp;
	}
	public int getLv() {
		return lv;
	}
	public void setLv(int lv) {
		this.lv = lv;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
}
