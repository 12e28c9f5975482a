/*
 * Response holding a boolean operate flag and a fan count, both settable so a screen can update
 * the counts locally after an action. It has the same fields and serialVersionUID as
 * TocgzItemEntity.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopgzItemEntity implements Serializable {
    private static final long serialVersionUID = -2991516356522864954L;

    /**
     * Missing in the JSON leaves false; fansnum likewise falls to 0.
     */
    @SerializedName("operate")
    private boolean operate;

    @SerializedName("fansnum")
    private int fansnum;

    public boolean isOperate() {
        return operate;
    }

    public void setOperate(boolean operate) {
        this.operate = operate;
    }

    public int getFansnum() {
        return fansnum;
    }

    public void setFansnum(int fansnum) {
        this.fansnum = fansnum;
    }

}
