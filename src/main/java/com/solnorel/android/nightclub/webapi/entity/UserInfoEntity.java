/*
 * Full account response, which parseAppUser turns into a new AppUser session object. On the way it
 * converts numeric codes into enums and booleans and epoch-millisecond longs into Dates, and it
 * copies the chat credentials and OAuth token pair. The entity itself keeps the raw server values,
 * and getters return them unchanged.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;
import java.util.Date;

public class UserInfoEntity implements Serializable {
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

    /**
     * Epoch milliseconds; parseAppUser turns it into the signup Date.
     */
    @SerializedName("createTime")
    private long createTime;

    @SerializedName("popularity")
    private int popularity;

    /**
     * Paired with nextAppellation to describe the next level; both are passed through unchanged.
     */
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

    @SerializedName("title") // 等级名称
    private String appellation;

    @SerializedName("title_next") //下级等级名称
    private String nextAppellation;

    /**
     * Only the value 1 marks a market user; the name differs from the JSON key sale.
     */
    @SerializedName("sale")
    private int marketUser;

    @SerializedName("invitecode")
    private String invitecode;

    @SerializedName("isBarMaster")
    private boolean isBarMaster;

    /**
     * Has no SerializedName, so Gson matches the JSON key dataType by field name; if the key is
     * absent it stays 0 unless setdataType is called before parseAppUser.
     */
    private int dataType;

    /**
     * Builds a new AppUser on every call and leaves this entity untouched, so calling it twice
     * gives two independent objects. It should run after Gson has filled the fields or after
     * setdataType, because it reads each value at call time.
     */
    public AppUser parseAppUser() {
        AppUser appUser = new AppUser();
        appUser.setUserId(this.getUserId());
        appUser.setMobile(this.getTelephone());
        appUser.setName(this.getNickName());
        appUser.setPortraitUrl(this.getPhoto());
        appUser.setDescription(this.getDescription());

        // Sex 1 becomes BOY; 0 and every other value become GRIL.
        if (1 == this.getSex()) {
            appUser.setSex(AppUser.Sex.BOY);
        } else {
            appUser.setSex(AppUser.Sex.GRIL);
        }

        appUser.setAge(this.getAge());
        appUser.setConstellation(this.getConstellation());
        appUser.setSignupTime(new Date(this.getCreateTime()));

        if (this.marketUser == 1) {
            appUser.setMarketUser(true);
        } else {
            appUser.setMarketUser(false);
        }

        // Only 0 is a normal user; any other value, such as 2 or -1, becomes VIP_USER without
        // checking the end date, which differs from SearchUserItemEntity.isVip.
        if (this.vipLevel == 0) {
            appUser.setVipLevel(AppUser.VipLevel.NORMAL_USER);
        } else {
            appUser.setVipLevel(AppUser.VipLevel.VIP_USER);
        }

        // A missing vipStart or vipEnd gives 0 and so the 1970 epoch Date rather than null.
        appUser.setVipStartTime(new Date(this.getVipStartTime()));
        appUser.setVipEndTime(new Date(this.getVipEndTime()));
        appUser.setAppellation(this.getAppellation());
        appUser.setNextAppellation(this.getNextAppellation());
        appUser.setPopularity(this.getPopularity());
        appUser.setNextLevelPopularity(this.getNextLevelPopularity());
        appUser.setOauthToken(this.getToken());
        appUser.setOauthTokenSecret(this.getTokenSecret());
        // Stamped with the device clock at parse time, not with AndroidHelper.getNetworkTime as
        // the VIP checks elsewhere use.
        appUser.setLoginTime(new Date());
        // Always starts with auto-login off, whatever the caller had before; turning it on is left
        // to later code.
        appUser.setAutoLogin(false);

        appUser.setEmChatUsername(this.getEmChatUsername());
        appUser.setEmChatPassword(this.getEmChatPassword());
        appUser.setInvitecode(this.getInvitecode());
        appUser.setBarMaster(this.getIsBarMaster());
        appUser.setdataType(this.getdataType());

        return appUser;
    }

    /**
     * Named getIsBarMaster rather than isBarMaster; parseAppUser calls it by this name.
     */
    public boolean getIsBarMaster() {
        return isBarMaster;
    }

    public String getInvitecode() {
        return invitecode;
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

    public int getdataType() {
        return dataType;
    }

    public void setdataType(int dataType) {
        this.dataType = dataType;
    }
}
