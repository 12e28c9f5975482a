/*
 * Holds the login response that Gson fills from the JSON keys named in @SerializedName, then turns
 * it into an AppUser through parseAppUser. That method maps the server's numeric codes to AppUser
 * enums and booleans, and turns epoch-millisecond longs into Date objects. Session values such as
 * login time and auto-login are set at parse time, not taken from the server. Keys missing from
 * the JSON leave fields at 0, false or null, and those values pass straight through to the
 * AppUser.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;
import java.util.Date;

public class AuthorizeEntity implements Serializable {

	private static final long serialVersionUID = -8415377135354739445L;

	@SerializedName("userId")
	private long userId;

	@SerializedName("telephone")
	private String telephone;

	@SerializedName("nickname")
	private String nickName;

	@SerializedName("photourl")
	private String photo;

	@SerializedName("age")
	private int age;

	@SerializedName("constellation")
	private String constellation;

	@SerializedName("sex")
	private int sex;

	@SerializedName("desc")
	private String description;

	@SerializedName("createTime")
	private long createTime;

	@SerializedName("popularity")
	private int popularity;

	@SerializedName("popularity_next")
	private int nextLevelPopularity;

	@SerializedName("vip")
	private int vipLevel;

	@SerializedName("vipStart")
	private long vipStartTime;

	@SerializedName("vipEnd")
	private long vipEndTime;

	@SerializedName("emChatUsername")
	private String emChatUsername;

	@SerializedName("emChatPassword")
	private String emChatPassword;

	@SerializedName("token")
	private String token;

	@SerializedName("tokenSecret")
	private String tokenSecret;

	@SerializedName("title")
	private String appellation;

	@SerializedName("title_next")
	private String nextAppellation;

	@SerializedName("isThirdLogin")
	private boolean isThirdLogin;

	@SerializedName("sale")
	private int marketUser;

	@SerializedName("isBarMaster")
	private boolean isBarMaster;

	@SerializedName("invitecode")
	private String invitecode;

	private int dataType;

	/**
	 * Builds a new AppUser on every call by reading each field once and writing it to one setter,
	 * so two calls give two separate users with different login times.
	 */
	public AppUser parseAppUser() {
		AppUser user = new AppUser();
		user.setUserId(getUserId());
		user.setMobile(getTelephone());
		user.setName(getNickName());
		user.setPortraitUrl(getPhoto());
		user.setDescription(getDescription());
		// Only code 1 maps to BOY; every other value, including 0 from a missing key, maps to
		// GRIL.
		if (1 == getSex()) {
			user.setSex(AppUser.Sex.BOY);
		} else {
			user.setSex(AppUser.Sex.GRIL);
		}
		user.setAge(getAge());
		user.setConstellation(getConstellation());
		// A missing createTime of 0 becomes the epoch instant rather than null; the VIP start and
		// end dates below behave the same way.
		user.setSignupTime(new Date(getCreateTime()));
		// Only 1 counts as true, so both 0 and 2 give false.
		user.setMarketUser(1 == marketUser);
		// Any nonzero value, such as 2 or -1, gives VIP_USER; only 0 gives NORMAL_USER.
		user.setVipLevel(vipLevel == 0 ? AppUser.VipLevel.NORMAL_USER
				: AppUser.VipLevel.VIP_USER);
		user.setVipStartTime(new Date(getVipStartTime()));
		user.setVipEndTime(new Date(getVipEndTime()));
		user.setAppellation(getAppellation());
		user.setNextAppellation(getNextAppellation());
		user.setPopularity(getPopularity());
		user.setNextLevelPopularity(getNextLevelPopularity());

		user.setOauthToken(getToken());
		user.setOauthTokenSecret(getTokenSecret());
		// Login time comes from the device clock at parse time, and auto-login is always reset to
		// false here.
		user.setLoginTime(new Date());
		user.setAutoLogin(false);

		user.setEmChatUsername(getEmChatUsername());
		user.setEmChatPassword(getEmChatPassword());

		user.setThirdLogin(isThirdLogin());
		user.setBarMaster(getIsBarMaster());
		user.setInvitecode(getInvitecode());
		user.setdataType(getDataType());
		return user;
	}

	public String getInvitecode() {
		return invitecode;
	}

	public boolean getIsBarMaster() {
		return isBarMaster;
	}

	public long getUserId() {
		return userId;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhoto() {
		return photo;
	}

	public int getAge() {
		return age;
	}

	public String getConstellation() {
		return constellation;
	}

	public int getSex() {
		return sex;
	}

	public String getDescription() {
		return description;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getPopularity() {
		return popularity;
	}

	public int getNextLevelPopularity() {
		return nextLevelPopularity;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public long getVipStartTime() {
		return vipStartTime;
	}

	public long getVipEndTime() {
		return vipEndTime;
	}

	public String getEmChatUsername() {
		return emChatUsername;
	}

	public String getEmChatPassword() {
		return emChatPassword;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getAppellation() {
		return appellation;
	}

	public String getNextAppellation() {
		return nextAppellation;
	}

	public boolean isThirdLogin() {
		return isThirdLogin;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

}
