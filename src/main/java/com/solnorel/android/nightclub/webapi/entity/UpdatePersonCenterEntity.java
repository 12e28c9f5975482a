/*
 * Profile fields sent back by a personal-centre update: nickname, user id, birthday, job, haunt
 * and description. Only the nickname can be changed after parsing; the other fields stay as the
 * server sent them.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdatePersonCenterEntity implements Serializable {
    private static final long serialVersionUID = 7594599609474914192L;

    @SerializedName("nickName")
    private String nickName;

    /**
     * Mapped from the lowercase key userid, unlike the userId key used by the other entities; a
     * missing key leaves 0.
     */
    @SerializedName("userid")
    private int userId;

    /**
     * Kept as the server's string with no date parsing, so its format is whatever the response
     * carries.
     */
    @SerializedName("birthday")
    private String birthday;

    @SerializedName("job")
    private String job;

    @SerializedName("haunt")
    private String haunt;

    @SerializedName("description")
    private String description;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUserId() {
        return userId;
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

    public String getJob() {
        return job;
    }

    public String getHaunt() {
        return haunt;
    }
}
