/*
 * Search result for one bar, carrying its id and name from the keys barid and barname plus a
 * chatRoom value. Setters let the same object be filled in by code as well as by Gson.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchSpaceItemEntity implements Serializable {
    private static final long serialVersionUID = -8415377135354739445L;

    /**
     * The server's barid becomes shopId, so callers use getShopId for it.
     */
    @SerializedName("barid")
    private int shopId;
    @SerializedName("barname")
    private String name;
    @SerializedName("chatRoom")
    private String chatRoom;

    public String getChatRoom() {
        return chatRoom;
    }

    public void setChatRoom(String chatRoom) {
        this.chatRoom = chatRoom;
    }

    public int getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
