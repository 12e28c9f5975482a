package com.solnorel.android.nightclub.manager;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The app's current city and coordinates, held by AppManager and never null.
 * <p>
 * The located city comes from the hourly location fix; a city the user picks overrides it for
 * getCitycode/getCityname until the next pick. Coordinates always come from the fix, since a
 * picked city has none. Until a fix arrives the app's own fallback (Hangzhou) is used.
 */
public class AppLocation implements Serializable {
    private static final long serialVersionUID = -3318529170443250178L;

    public static final String DEFAULT_CITYCODE = "179";
    public static final String DEFAULT_CITYNAME = "杭州";
    public static final double DEFAULT_LATITUDE = 30.135519;
    public static final double DEFAULT_LONTITUDE = 120.087549;

    private String locCitycode = DEFAULT_CITYCODE;
    private String locCityname = DEFAULT_CITYNAME;
    private double latitude = DEFAULT_LATITUDE;
    private double lontitude = DEFAULT_LONTITUDE;

    private boolean setByUser;
    private String userCitycode;
    private String userCityname;

    /**
     * WeChat bound to the account; written through AppManager.setBlind.
     */
    private boolean blind;

    public String getCitycode() {
        return setByUser ? userCitycode : locCitycode;
    }

    public String getCityname() {
        return setByUser ? userCityname : locCityname;
    }

    /**
     * @param located true for the city of the location fix, whatever city the user picked
     */
    public String getCityname(boolean located) {
        return located ? locCityname : getCityname();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLatitude(boolean located) {
        return latitude;
    }

    public double getLontitude() {
        return lontitude;
    }

    public double getLontitude(boolean located) {
        return lontitude;
    }

    public boolean isSetByUser() {
        return setByUser;
    }

    public boolean isBlind() {
        return blind;
    }

    void setBlind(boolean blind) {
        this.blind = blind;
    }

    /**
     * A fix without a city keeps the last known city; the coordinates are taken as given.
     */
    void setLocation(String citycode, String cityname, double latitude, double lontitude) {
        if (!TextUtils.isEmpty(citycode) && !TextUtils.isEmpty(cityname)) {
            this.locCitycode = citycode;
            this.locCityname = cityname;
        }
        this.latitude = latitude;
        this.lontitude = lontitude;
    }

    void setUserCity(String citycode, String cityname) {
        this.userCitycode = citycode;
        this.userCityname = cityname;
        this.setByUser = true;
    }

    @Override
    public String toString() {
        return "AppLocation{citycode=" + getCitycode() + ", cityname=" + getCityname() + ", latitude=" + latitude
                + ", lontitude=" + lontitude + ", setByUser=" + setByUser + ", locCitycode=" + locCitycode
                + ", locCityname=" + locCityname + ", blind=" + blind + "}";
    }
}
