/*
 * Application base that sets the default Calligraphy font to fonts/ios_font.ttf, bound to the
 * fontPath attribute, and then registers a BaseActivityLifecycleCallbacks through the compat
 * ApplicationHelper so activity lifecycle events reach it. The other overrides only log and call
 * the superclass.
 */
package com.solnorel.android.nightclub.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.res.Configuration;

import com.solnorel.android.nightclub.R;

import org.jraf.android.util.activitylifecyclecallbackscompat.ApplicationHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * <p>BaseApplication</p>
 *
 * @progect NightClub
 */
public class BaseApplication extends Application{
    private static Logger logger = LoggerFactory.getLogger(BaseApplication.class);

    private boolean isRegisterActivityLifecycleCallbacks = false;

    @Override
    public void onCreate() {
        logger.debug("onCreate");
        super.onCreate();

        CalligraphyConfig.initDefault("fonts/ios_font.ttf", R.attr.fontPath);
        
        // The flag is set inside registerActivityLifecycleCallbacks, so a subclass that registers
        // its own callbacks before calling super.onCreate keeps the default one from being added
        // too.
        if(!isRegisterActivityLifecycleCallbacks) {
            registerActivityLifecycleCallbacks(new BaseActivityLifecycleCallbacks());
        }
    }
    
    /** 
     * 注册Activity生命周期监听器
     * @param lifecycleCallback Activity生命周期监听器
     */
    protected void registerActivityLifecycleCallbacks(BaseActivityLifecycleCallbacks lifecycleCallback) {
        logger.debug("registerActivityLifecycleCallbacks");
        ApplicationHelper.registerActivityLifecycleCallbacks(this, lifecycleCallback);
        isRegisterActivityLifecycleCallbacks = true;
    }
    
    @Override
    public void onTerminate() {
        logger.debug("onTerminate");
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.debug("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        logger.debug("onLowMemory");
        super.onLowMemory();
    }

    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        logger.debug("onTrimMemory");
        super.onTrimMemory(level);
    }
}
