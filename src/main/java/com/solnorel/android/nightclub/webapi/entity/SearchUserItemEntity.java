/*
 * Gson-mapped user search hit carrying profile fields, an isFriend flag and VIP dates. Sex is
 * exposed as an AppUser.Sex. VIP status is worked out on each call from the level and the end time
 * checked against network time, not read from a stored flag.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;
import java.util.Date;

public class SearchUserItemEntity implements Serializable {
    private static final long serialVersionUID = -8415377135354739445L;

    @SerializedName("userId")
    private long userId;

    @SerializedName("nickname")
    private String name;

    @SerializedName("age")
    private int age;

    @SerializedName("desc")
    private String description;

    @SerializedName("vip")
    private int vipLevel;

    /**
     * Epoch milliseconds as sent; isVip reads only the end time, so this value never affects the
     * result.
     */
    @SerializedName("vipStart")
    private long vipStartTime;

    @SerializedName("vipEnd")
    private long vipEndTime;

    @SerializedName("emChatUsername")
    private String emChatUsername;

    @SerializedName("constellation")
    private String constellation;

    @SerializedName("photourl")
    private String portraitUrl;

    @SerializedName("sex")
    private int sex;

    /**
     * The server's username key is stored as telephone and returned by getTelephone.
     */
    @SerializedName("username")
    private String telephone;

    /**
     * Gson uses the implicit no-argument constructor, so this initializer runs and a response
     * without isFriend reads as not a friend.
     */
    @SerializedName("isFriend")
    private boolean friend = false;

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getTelephone() {
        return telephone;
    }

    /**
     * Same mapping as the other entities: 1 is BOY, any other value including the default 0 is
     * GRIL.
     */
    public AppUser.Sex getSex() {
        return sex == 1 ? AppUser.Sex.BOY : AppUser.Sex.GRIL;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getAge() {
        return age;
    }

    public String getDescription() {
        return description;
    }

    /**
     * True only when the level is exactly 1 and vipEnd, read as epoch milliseconds, lies strictly
     * after the current network time. For example, level 1 with an end time one second in the past
     * gives false, and level 2 gives false whatever the dates are.
     */
    public boolean isVip() {
        boolean isVip = false;
        if (vipLevel == 1) {
            Date nowTime = AndroidHelper.getNetworkTime();
            Date vipEndTime = new Date(this.vipEndTime);
            // Date.after is strict, so an end time equal to now already counts as expired.
            if (vipEndTime.after(nowTime)) {
                isVip = true;
            }
        }
        return isVip;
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
}
