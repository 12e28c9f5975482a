/*
 * Holds the signed-in user's profile, membership, popularity, login tokens and chat account as
 * plain fields. No setter checks or converts its argument, and no value is derived from another.
 * Because the class is Serializable, the whole object can be written out and read back, so field
 * changes affect stored copies as described at the version ID. The two enums give sex and
 * membership level; ContactRecord also stores them, and ChatRoomUserItemEntity maps its numeric
 * sex onto Sex.
 */
package com.solnorel.android.nightclub.manager;

import java.io.Serializable;
import java.util.Date;

/**
 * The signed-in user, built from AuthorizeEntity or UserInfoEntity and kept by AppManager.
 */
public class AppUser implements Serializable {
    /**
     * Fixed serialization ID: keeping it lets older serialized users still be read after
     * compatible field changes, while changing it makes reading any previously written copy fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 2364271190935402881L;

    /**
     * Constant names are used as they stand; ContactRecord stores them by name, so renaming one
     * leaves saved rows with a name that no longer matches any constant.
     */
    public enum Sex {
        BOY, GRIL, UNKONW
    }

    /**
     * Also stored by name in ContactRecord, so the same renaming rule applies; reordering the
     * constants does not affect those rows.
     */
    public enum VipLevel {
        NORMAL_USER, VIP_USER, YEAR_VIP_USER
    }

    private long userId;
    private String mobile;
    private String name;
    private String portraitUrl;
    private String description;
    private String constellation;
    private String appellation;
    private String nextAppellation;
    /**
     * Starts as UNKONW so getSex returns a value before any setSex call; it can still become null
     * if setSex(null) is called.
     */
    private Sex sex = Sex.UNKONW;
    private int age;
    private Date signupTime;
    private boolean marketUser;
    /**
     * Starts at NORMAL_USER for the same reason, so an unset level reads as an ordinary member.
     */
    private VipLevel vipLevel = VipLevel.NORMAL_USER;
    /**
     * The VIP dates are held by reference: getVipStartTime and getVipEndTime return the stored
     * Date itself, so changing the returned object changes this user too.
     */
    private Date vipStartTime;
    private Date vipEndTime;
    private int popularity;
    private int nextLevelPopularity;
    private String oauthToken;
    private String oauthTokenSecret;
    private Date loginTime;
    private boolean autoLogin;
    private String emChatUsername;
    private String emChatPassword;
    private String invitecode;
    private boolean barMaster;
    private boolean thirdLogin;
    /**
     * Plain int with no named values in this class; its accessors are spelled getdataType and
     * setdataType.
     */
    private int dataType;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getAppellation() {
        return appellation;
    }

    public void setAppellation(String appellation) {
        this.appellation = appellation;
    }

    public String getNextAppellation() {
        return nextAppellation;
    }

    public void setNextAppellation(String nextAppellation) {
        this.nextAppellation = nextAppellation;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSignupTime(Date signupTime) {
        this.signupTime = signupTime;
    }

    public boolean isMarketUser() {
        return marketUser;
    }

    public void setMarketUser(boolean marketUser) {
        this.marketUser = marketUser;
    }

    public VipLevel getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(VipLevel vipLevel) {
        this.vipLevel = vipLevel;
    }

    public Date getVipStartTime() {
        return vipStartTime;
    }

    public void setVipStartTime(Date vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    public Date getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(Date vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public int getNextLevelPopularity() {
        return nextLevelPopularity;
    }

    public void setNextLevelPopularity(int nextLevelPopularity) {
        this.nextLevelPopularity = nextLevelPopularity;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getEmChatUsername() {
        return emChatUsername;
    }

    public void setEmChatUsername(String emChatUsername) {
        this.emChatUsername = emChatUsername;
    }

    public String getEmChatPassword() {
        return emChatPassword;
    }

    public void setEmChatPassword(String emChatPassword) {
        this.emChatPassword = emChatPassword;
    }

    /**
     * The invitation code.
     */
    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public boolean isBarMaster() {
        return barMaster;
    }

    public void setBarMaster(boolean barMaster) {
        this.barMaster = barMaster;
    }

    public boolean isThirdLogin() {
        return thirdLogin;
    }

    public void setThirdLogin(boolean thirdLogin) {
        this.thirdLogin = thirdLogin;
    }

    public int getdataType() {
        return dataType;
    }

    public void setdataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Prints only userId, mobile, name, sex, vipLevel, emChatUsername and autoLogin. The tokens,
     * the chat password and every other field are left out, so a new field appears here only if it
     * is added to this string.
     */
    @Override
    public String toString() {
        return "AppUser{userId=" + userId + ", mobile=" + mobile + ", name=" + name + ", sex=" + sex
                + ", vipLevel=" + vipLevel + ", emChatUsername=" + emChatUsername + ", autoLogin=" + autoLogin + "}";
    }
}
