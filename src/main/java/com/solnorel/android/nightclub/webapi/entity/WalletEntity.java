/*
 * Gson-mapped wallet summary holding a user's nickname, photo, sex code, score, balance and an
 * alipay flag with its account number. Each read-only getter returns the raw value, and the sex
 * stays an int rather than an AppUser.Sex.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure, and any field
 * change alters it.
 */
public class WalletEntity implements Serializable {

    @SerializedName("userId")
    private int userId;

    @SerializedName("sex")
    private int sex;

    @SerializedName("photoUrl")
    private String photoUrl;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("score")
    private int score;

    /**
     * Read from JSON as a double; an absent key gives 0.0.
     */
    @SerializedName("wallet")
    private double wallet;

    /**
     * Missing in the response leaves false; alipayNumber is then null.
     */
    @SerializedName("alipay")
    private boolean alipay;

    @SerializedName("alipayNumber")
    private String alipayNumber;

    public String getNickName() {
        return nickName;
    }

    public double getWallet() {
        return wallet;
    }

    public int getSex() {
        return sex;
    }

    public int getScore() {
        return score;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean getAlipay() {
        return alipay;
    }

    public String getAlipayNumber() {
        return alipayNumber;
    }
}
