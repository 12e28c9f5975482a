/*
 * Service base that writes a debug line naming the concrete subclass for each lifecycle, binding
 * and memory callback, then hands the callback to the platform Service. Subclasses keep the
 * logging by calling super in their overrides.
 */
package com.solnorel.android.nightclub.base;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础Service
 */
public class BaseService extends Service {
    /**
     * Per-instance logger keyed to BaseService; the class name in each message tells subclasses
     * apart.
     */
    private Logger logger = LoggerFactory.getLogger(BaseService.class);

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("onBind:{}", this.getClass().getName());
        // Returning null gives binding clients no IBinder; a subclass that supports binding has to
        // override onBind.
        return null;
    }

    @Override
    public void onCreate() {
        logger.debug("onCreate:{}", this.getClass().getName());
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("onStartCommand:{} intent:{}, flags:{}, startId:{}", this.getClass().getName(), intent, flags,
                startId);
        // The restart behaviour is whatever the platform default returns; a subclass overrides
        // this to choose another.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        logger.debug("onRebind:{} intent:{}", this.getClass().getName(), intent);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.debug("onUnbind:{} intent:{}", this.getClass().getName(), intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.debug("onConfigurationChanged:{}, newConfig:{}", this.getClass().getName(), newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy:{}", this.getClass().getName());
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        logger.debug("onLowMemory:{}", this.getClass().getName());
        super.onLowMemory();
    }

    /**
     * TargetApi(14) tells lint these two callbacks come from API 14; older platforms never invoke
     * them.
     */
    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        logger.debug("onTrimMemory:{}, level:{}", this.getClass().getName(), level);
        super.onTrimMemory(level);
    }

    @TargetApi(14)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        logger.debug("onTaskRemoved:{}, rootIntent:{}", this.getClass().getName(), rootIntent);
        super.onTaskRemoved(rootIntent);
    }

}
