/*
 * Gson-mapped entry for one rentable-time service listing, joining the service's own fields with
 * its owner's public profile. Most getters return the stored value unchanged. Three getters
 * convert instead: sex becomes an AppUser.Sex, the numeric release time becomes display text
 * measured against network time, and a missing distance reads as 0.
 */
package com.solnorel.android.nightclub.webapi.entity;

import com.google.gson.annotations.SerializedName;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.helper.DateHelper;
import com.solnorel.android.nightclub.manager.AppUser;

import java.io.Serializable;
import java.util.List;

/**
 * Java-serializable, so it can travel between screens whole; keep serialVersionUID unchanged or
 * earlier serialized forms will fail to read back.
 */
public class RentTimeItemEntity implements Serializable {
    private static final long serialVersionUID = -8415377135354739445L;

    /**
     * The JSON key serviceId lands here, so getId identifies the service; the owner's identifier
     * is the separate userId field.
     */
    @SerializedName("serviceId")
    private int id;

    @SerializedName("img")
    private List<String> images;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("describe")
    private String describe;

    @SerializedName("age")
    private int age;

    @SerializedName("sex")
    private int userSex;

    /**
     * Raw timestamp exactly as sent; getTime never exposes it and only returns text derived from
     * it.
     */
    @SerializedName("rtime")
    private long time;

    @SerializedName("serviceType")
    private String serviceType;

    @SerializedName("address")
    private String address;

    @SerializedName("className")
    private String className;

    @SerializedName("serviceObject")
    private String serviceObject;

    @SerializedName("lv")
    private int lv;

    @SerializedName("monAndSunDay")
    private String monAndSunDay;

    @SerializedName("price")
    private String price;

    @SerializedName("photourl")
    private String photourl;

    /**
     * Boxed Double keeps an absent key as null rather than 0.0, which is also why getDistance has
     * to guard its unboxing.
     */
    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("emUserName")
    private String emUserName;

    @SerializedName("distance")
    private Double distance;

    @SerializedName("vip")
    private int vip;

    @SerializedName("constellation")
    private String constellation;

    @SerializedName("userId")
    private int userId;

    @SerializedName("userOrderTotal")
    private int userOrderTotal;

    public int getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDescribe() {
        return describe;
    }

    public int getAge() {
        return age;
    }

    /**
     * Only a sex value of exactly 1 gives BOY; 0, which is also what a missing key leaves, and
     * every other value give GRIL.
     */
    public AppUser.Sex getUserSex() {
        return userSex == 1 ? AppUser.Sex.BOY : AppUser.Sex.GRIL;
    }

    public String getPhotourl() {
        return photourl;
    }

    /**
     * Recomputed on every call from rtime against AndroidHelper.getNetworkTime(), so the same item
     * can show a different text later, and the server clock rather than the device clock sets the
     * reference point.
     */
    public String getTime() {
        return DateHelper.getDiffString(time, AndroidHelper.getNetworkTime());
    }

    public int getVip() {
        return vip;
    }

    public int getLv() {
        return lv;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getAddress() {
        return address;
    }

    public String getPrice() {
        return price;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getClassName() {
        return className;
    }

    public String getMonAndSunDay() {
        return monAndSunDay;
    }

    /**
     * Unboxing a null Double would throw NullPointerException, so an absent distance is reported
     * as 0 and a list sorted by distance puts such items first.
     */
    public double getDistance() {
        return distance == null ? 0 : distance;
    }

    public String getServiceObject() {
        return serviceObject;
    }

    /**
     * Returned boxed and may be null when the key is absent, so callers must check before doing
     * arithmetic with it; the same holds for getLongitude.
     */
    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getEmUserName() {
        return emUserName;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserOrderTotal() {
        return userOrderTotal;
    }
}
