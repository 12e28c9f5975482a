/*
 * Keeps one process-wide instance holding the signed-in user, the location and a few first-time
 * flags, all read from and written to one SharedPreferences file. Objects are stored as
 * Java-serialized bytes in Base64 text by writeObject and read back by readObject, so AppUser and
 * AppLocation must stay serializable and compatible. Location setters store the location at once,
 * while setCurrentUser changes only memory until saveCurrentUser runs. Every instance method is
 * synchronized on the manager; the static chat-admin helpers compare usernames, ignoring case,
 * against four fixed accounts.
 */
package com.solnorel.android.nightclub.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the signed-in user, the location and the app's flags, and keeps them in SharedPreferences,
 * so that a restart finds the signed-in user again.
 */
public class AppManager {
    private static Logger logger = LoggerFactory.getLogger(AppManager.class);

    private static final String PREFERENCES_NAME = "app_manager";
    private static final String KEY_USER = "current_user";
    private static final String KEY_LOCATION = "app_location";
    private static final String KEY_FIRST_SETTING = "first_setting";
    private static final String KEY_FIRST_TOPIC = "first_topic";
    private static final String KEY_FIRST_NINE_CLOCK = "first_nine_clock";
    private static final String KEY_SHOW_GUIDE = "show_guide";

    /** Easemob accounts of the app's own service rows (system, notices, games). */
    private static final String EM_ADMIN_SYSTEM = "yaonie12034";
    private static final String EM_ADMIN_NOTIFY = "consumer";
    private static final String EM_ADMIN_GAME = "gmadmin";
    private static final String EM_ADMIN_GAME_OLD = "gameadmin12034";

    /**
     * volatile makes the double-checked creation in getInstance hand a fully built manager to
     * other threads.
     */
    private static volatile AppManager instance;

    /**
     * The first call builds the manager from the application context; later calls skip the lock
     * once the field is set.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager(AppApplication.getInstance());
                }
            }
        }
        return instance;
    }

    private final SharedPreferences preferences;

    private AppUser currentUser;
    private AppLocation appLocation;
    private boolean firstSetting;
    private boolean firstTopic;
    private boolean firstNineClock;
    private boolean showGuide;

    /**
     * Package-private, so apart from getInstance only code in this package can build one, for
     * example with another context.
     */
    AppManager(Context context) {
        // MODE_MULTI_PROCESS asks the framework to reload the file when another process of the app
        // has written it, which lets reloadAppData see those writes.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        reloadAppData();
    }

    /**
     * Reads everything again from storage; sent on login, logout, user update and city switch so
     * that every process of the app sees the same state.
     */
    public synchronized void reloadAppData() {
        currentUser = (AppUser) readObject(KEY_USER);
        AppLocation location = (AppLocation) readObject(KEY_LOCATION);
        // A missing or unreadable stored location gives a fresh AppLocation with its defaults, so
        // getAppLocation never returns null.
        appLocation = location == null ? new AppLocation() : location;
        // The first-time flags are true until saved otherwise; the guide flag defaults to false.
        firstSetting = preferences.getBoolean(KEY_FIRST_SETTING, true);
        firstTopic = preferences.getBoolean(KEY_FIRST_TOPIC, true);
        firstNineClock = preferences.getBoolean(KEY_FIRST_NINE_CLOCK, true);
        showGuide = preferences.getBoolean(KEY_SHOW_GUIDE, false);
        logger.debug("reloadAppData, user:{}, location:{}", currentUser, appLocation);
    }

    // ---------------User-----------

    /**
     * A stored user counts as signed in only while it holds an OAuth token.
     */
    public synchronized boolean hasLoginedUser() {
        return currentUser != null && !TextUtils.isEmpty(currentUser.getOauthToken());
    }

    public synchronized AppUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Changes memory only; a restart or reloadAppData drops the change unless saveCurrentUser
     * follows.
     */
    public synchronized void setCurrentUser(AppUser user) {
        this.currentUser = user;
    }

    public synchronized void saveCurrentUser() {
        writeObject(KEY_USER, currentUser);
    }

    /**
     * Signs out: drops the user from memory and storage, together with the account's WeChat-bind
     * flag, so that the next user's first visit to the settings seeds it again.
     */
    public synchronized void clearCurrentUser() {
        currentUser = null;
        appLocation.setBlind(false);
        firstSetting = true;
        // One edit removes the user and resets the flag; apply writes the file in the background
        // while memory is already updated.
        preferences.edit().remove(KEY_USER).putBoolean(KEY_FIRST_SETTING, true).apply();
        // The location is written again so the cleared bind flag survives a restart; the city
        // choices stay as they were.
        writeObject(KEY_LOCATION, appLocation);
    }

    // ---------------Location-----------

    public synchronized AppLocation getAppLocation() {
        return appLocation;
    }

    public synchronized void setLocationCity(String citycode, String cityname, double latitude, double lontitude) {
        // AppLocation keeps the last city when the fix brings none; the whole object is then
        // stored again.
        appLocation.setLocation(citycode, cityname, latitude, lontitude);
        writeObject(KEY_LOCATION, appLocation);
    }

    public synchronized void setUserCity(String citycode, String cityname) {
        // From now on getCitycode and getCityname give this city until another pick, while the
        // coordinates still follow the fix.
        appLocation.setUserCity(citycode, cityname);
        writeObject(KEY_LOCATION, appLocation);
    }

    /**
     * The current city is not served: switch to Hangzhou.
     */
    public synchronized void setSwitchHz() {
        setUserCity(AppLocation.DEFAULT_CITYCODE, AppLocation.DEFAULT_CITYNAME);
    }

    /**
     * WeChat bound to the account; read back through getAppLocation().isBlind().
     */
    public synchronized void setBlind(boolean blind) {
        appLocation.setBlind(blind);
        writeObject(KEY_LOCATION, appLocation);
    }

    // ---------------Flags-----------

    public synchronized boolean isFirstSetting() {
        return firstSetting;
    }

    public synchronized void setAndSaveFirstSetting(boolean firstSetting) {
        this.firstSetting = firstSetting;
        // Memory changes at once and apply writes the file in the background; the same holds for
        // the other flag setters.
        preferences.edit().putBoolean(KEY_FIRST_SETTING, firstSetting).apply();
    }

    public synchronized boolean isFirstTopic() {
        return firstTopic;
    }

    public synchronized void setAndSaveFirstTopic(boolean firstTopic) {
        this.firstTopic = firstTopic;
        preferences.edit().putBoolean(KEY_FIRST_TOPIC, firstTopic).apply();
    }

    public synchronized boolean isFirstNineClock() {
        return firstNineClock;
    }

    public synchronized void setAndSaveFirstNineClock(boolean firstNineClock) {
        this.firstNineClock = firstNineClock;
        preferences.edit().putBoolean(KEY_FIRST_NINE_CLOCK, firstNineClock).apply();
    }

    public synchronized void setAndSaveShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
        preferences.edit().putBoolean(KEY_SHOW_GUIDE, showGuide).apply();
    }

    // ---------------Chat admins-----------

    private static String adminKey(String emUsername) {
        // Lowercasing with Locale.ENGLISH makes the match ignore case and the device language,
        // e.g. "GMAdmin" becomes "gmadmin"; null becomes the empty string, which matches no
        // account.
        return emUsername == null ? "" : emUsername.toLowerCase(Locale.ENGLISH);
    }

    public static boolean isEMChatAdmin(String emUsername) {
        String key = adminKey(emUsername);
        return EM_ADMIN_SYSTEM.equals(key) || EM_ADMIN_NOTIFY.equals(key) || EM_ADMIN_GAME.equals(key)
                || EM_ADMIN_GAME_OLD.equals(key);
    }

    /**
     * The admin accounts have their own fixed rows, so their conversations are not listed as chats.
     */
    public static boolean canChat(String emUsername) {
        return !isEMChatAdmin(emUsername);
    }

    public static String getEMChatAdminName(String emUsername) {
        String key = adminKey(emUsername);
        if (EM_ADMIN_SYSTEM.equals(key)) {
            return "系统消息";
        } else if (EM_ADMIN_NOTIFY.equals(key)) {
            return "通知消息";
        } else if (EM_ADMIN_GAME.equals(key) || EM_ADMIN_GAME_OLD.equals(key)) {
            return "游戏消息";
        }
        // Any other username comes back unchanged, in its own case, and null stays null.
        return emUsername;
    }

    public static int getEMAdminHead(String emUsername) {
        String key = adminKey(emUsername);
        if (EM_ADMIN_SYSTEM.equals(key)) {
            return R.drawable.icon_msg_system;
        } else if (EM_ADMIN_NOTIFY.equals(key)) {
            return R.drawable.icon_msg_notify;
        } else if (EM_ADMIN_GAME.equals(key) || EM_ADMIN_GAME_OLD.equals(key)) {
            return R.drawable.icon_msg_game;
        }
        // Any username that is not an admin account gets the default head.
        return R.drawable.icon_head_df;
    }

    /**
     * The admin's head as an image URL (Universal Image Loader's drawable scheme).
     */
    public static String getEMAdminPortraitUrl(String emUsername) {
        return "drawable://" + getEMAdminHead(emUsername);
    }

    // ---------------Storage-----------

    private Object readObject(String key) {
        String value = preferences.getString(key, null);
        // An absent or empty value means nothing is stored.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // Decodes with the same NO_WRAP flag that writeObject encodes with.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a changed class or corrupt text, is logged and counts as
            // nothing stored, so reloadAppData falls back to its defaults.
            logger.error("read " + key + " fail", e);
            return null;
        }
    }

    private void writeObject(String key, Serializable value) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null value removes the key, e.g. saveCurrentUser after the user was set to null.
        if (value == null) {
            editor.remove(key);
        } else {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                // Closing flushes the stream's buffer, so toByteArray must come after it to get
                // the whole object.
                out.close();
                editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                logger.error("write " + key + " fail", e);
                // A failed write returns before apply, leaving the value stored earlier in place.
                return;
            }
        }
        editor.apply();
    }
}
