/*
 * Starts three independent background jobs from loadBeforeFirstActivityCreated: refreshing the
 * saved logged-in user from the server, syncing a server timestamp, and starting periodic location
 * updates. Each job hands its result to a listener field, which writes into the AppManager
 * singleton or AndroidHelper instead of returning anything. The user refresh also broadcasts a
 * login action on success and clears the saved user on failure. The jobs share no state and need
 * no particular order.
 */
package com.solnorel.android.nightclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solnorel.android.nightclub.base.BaseActivityLifecycleCallbacks;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV1;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV2;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.UserInfoEntity;
import com.solnorel.legolas.Legolas;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>应用程序ActivityLifecycle接口实现</p>
 *
 */
public class AppActivityLifecycleCallbacks extends BaseActivityLifecycleCallbacks {
    private static Logger logger = LoggerFactory.getLogger(AppActivityLifecycleCallbacks.class);

    /**
     * On success the server's user replaces the current user, is flagged for auto-login and is
     * saved before the login broadcast goes out, so broadcast receivers see the new current user;
     * a null or unsuccessful response logs the user out locally.
     */
    private OnResponseListener<ResponseEntity<UserInfoEntity>> userinfoResponseListener = new OnResponseListener<ResponseEntity<UserInfoEntity>>() {
        @Override
        public void onResponse(ResponseEntity<UserInfoEntity> res) {
            logger.debug("request getUserInfo success.");
            if (res != null && res.isSuccess()) {
                logger.info("updateUserinfo success.");
                AppUser user = res.getResult().parseAppUser();
                user.setAutoLogin(true);
                AppManager.getInstance().setCurrentUser(user);
                AppManager.getInstance().saveCurrentUser();

                Intent intent = new Intent();
                intent.setAction("com.solnorel.android.nightclub.appuser.login");
                AppApplication.getInstance().sendBroadcast(intent);
            } else {
                logger.info("clearCurrentUser");
                AppManager.getInstance().clearCurrentUser();
            }
        }
    };

    /**
     * Only a successful response updates the network time; a failed one changes nothing here.
     */
    private OnResponseListener<ResponseEntity<Long>> timestampResponseListener = new OnResponseListener<ResponseEntity<Long>>() {
        @Override
        public void onResponse(ResponseEntity<Long> res) {
            if (res.isSuccess()){
                Long timestamp = res.getResult();
                AndroidHelper.updateNetworkTime(timestamp);
                logger.info("updateNetworkTime success.");
            }
        }
    };

    @Override
    protected void loadBeforeFirstActivityCreated(Activity activity, Bundle savedInstanceState) {
        logger.debug("loadBeforeFirstActivityCreated");

        loadUserinfo();
        loadTimestamp();
        startRequestLocation();
    }

    /**
     * Sends a request only when AppManager reports a logged-in user, using that user's OAuth
     * token; the reply is handled by userinfoResponseListener.
     */
    private void loadUserinfo(){
        if (!AppManager.getInstance().hasLoginedUser()){
            logger.info("no user auto login, so skip loadUserinfo.");
        }else{
            logger.debug("has auto login user, loadUserinfo.");
            Legolas legolas = Legolas.getBindLegolas(AppApplication.getInstance());
            NightClubBaseApiV2 api = legolas.getInstanceByBindOrNew(AppApplication.getInstance(), NightClubBaseApiV2.class);
            String token = AppManager.getInstance().getCurrentUser().getOauthToken();
            api.getUserInfo(token, null, userinfoResponseListener, null);
        }
    }

    private void loadTimestamp(){
        logger.debug("loadTimestamp");
        Legolas legolas = Legolas.getBindLegolas(AppApplication.getInstance());
        NightClubBaseApiV1 api = legolas.getInstanceByBindOrNew(AppApplication.getInstance(), NightClubBaseApiV1.class);
        // The device's current time, in milliseconds since the epoch, goes with the request; the
        // server's reply is applied by timestampResponseListener.
        long nowTimestamp = new Date().getTime();
        api.timestamp(nowTimestamp, null, timestampResponseListener,null);
    }

    //bd location listener
    private BDLocationListener locationListener = new BDLocationListener() {

        // Ignores a null location; otherwise stores city code, city name and coordinates in
        // AppManager. If either coordinate equals Double.MIN_VALUE, both are replaced, so latitude
        // 4.9E-324 with any longitude is stored as 30.135519, 120.087549.
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.d("百度坐标", "latitude");
            if (null != location) {
                String citycode = location.getCityCode();
                String cityname = location.getCity();
                double latitude = location.getLatitude();
                double lontitude = location.getLongitude();
                //定位回调的经纬度为 Double.MIN_VALUE 时使用默认坐标
                if (latitude == 4.9E-324 || lontitude == 4.9E-324) {
                    latitude = 30.135519;
                    lontitude = 120.087549;
                }
                String nowlocation = location.getAddrStr();
                Log.d("百度坐标", "latitude" + latitude + ":" + lontitude + nowlocation);
                AppManager.getInstance().setLocationCity(citycode, cityname, latitude, lontitude);
                logger.info("cityname:{}, citycode:{}, latitude:{}, lontitude:{}", cityname, citycode, latitude, lontitude);
            }
        }

    };
    /**
     * Null until the first startRequestLocation call; keeping it lets a later call stop the
     * previous client.
     */
    private LocationClient mLocationClient;

    private void startRequestLocation() {
        logger.info("startRequestLocation");
        // The client is created anew on each call and kept in a field. Calling this again stops
        // the previous client and unregisters its listener before starting a new one.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(locationListener);
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(AppApplication.getInstance());
        LocationClientOption option = new LocationClientOption();
        // Battery-saving mode with bd09ll coordinates; address details are requested, which the
        // listener reads through getCity, getCityCode and getAddrStr.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        option.setScanSpan(60 * 60 * 1000);//发起定位请求的间隔时间为1小时

        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
        // The listener is registered before start, so it is in place before any location can be
        // reported.
        mLocationClient.registerLocationListener(locationListener);
        mLocationClient.start();
    }

    @Override
    protected void loadAfterLastActivityDestroyed() {
        super.loadAfterLastActivityDestroyed();
        logger.info("loadAfterLastActivityDestroyed");

    }
}
