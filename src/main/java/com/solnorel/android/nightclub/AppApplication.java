/*
 * Sets up the app's SDKs and shared services when each process starts. onCreate first records this
 * instance and reads the channel and Wi-Fi MAC, then runs three independent init tasks on a thread
 * pool and waits for them. The first task sets up crash reporting, activity callbacks and
 * AppManager. The second builds the Legolas HTTP client and then the update service, whose
 * delivery looks that client up. The third configures ImageLoader and the broadcast receivers.
 * Chat and the WeChat API start last, and only in the main process.
 */
package com.solnorel.android.nightclub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solnorel.android.library.autoupdate.AppUpdateService;
import com.solnorel.android.library.autoupdate.AppUpdateServiceConfiguration;
import com.solnorel.android.library.autoupdate.RequestInfo;
import com.solnorel.android.library.autoupdate.ResponseDelivery;
import com.solnorel.android.library.autoupdate.UpdatePolicy;
import com.solnorel.android.library.autoupdate.Version;
import com.solnorel.android.nightclub.base.BaseApplication;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.listener.ChatConnectionListener;
import com.solnorel.android.nightclub.listener.ChatMessageNotifyListener;
import com.solnorel.android.nightclub.listener.ChatNotificationClickListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.receiver.EmUserStateChangeReceiver;
import com.solnorel.android.nightclub.receiver.UserContactChangeReceiver;
import com.solnorel.android.nightclub.webapi.NightClubBaseApiV1;
import com.solnorel.android.nightclub.webapi.UpyunFormApi;
import com.solnorel.android.nightclub.webapi.WxApi;
import com.solnorel.android.nightclub.webapi.common.LocalMockHttpSender;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.common.UserAgent;
import com.solnorel.android.nightclub.webapi.entity.VersionInfoEntity;
import com.solnorel.legolas.Endpoint;
import com.solnorel.legolas.Endpoints;
import com.solnorel.legolas.Legolas;
import com.solnorel.legolas.Platform;
import com.solnorel.legolas.converter.GsonConverter;
import com.solnorel.legolas.internal.platform.AndroidPlatform;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用总入口
 * <p>
 * 加入各种配置的初始化
 *
 */
@ReportsCrashes(formUri = "http://crash-report.example/report/crash", connectionTimeout = 30000, socketTimeout = 30000, httpMethod = HttpSender.Method.POST, reportType = HttpSender.Type.JSON, formKey = "")
public class AppApplication extends BaseApplication {
    private static Logger logger = LoggerFactory.getLogger(AppApplication.class);

    /**
     * API地址
     */
    public static final String API_ROOT_URL = "http://server.example:8080/api";

    /**
     * 更新检查的地址
     */
    private static final String CHECK_UPDATE_URL = API_ROOT_URL + "/v1/update";

    /**
     * Set at the start of onCreate, before any init task is submitted, so tasks, the update
     * delivery and receivers can reach it through getInstance; null until then.
     */
    private static AppApplication instance;
    /**
     * Assigned only in initEMChat, so it stays null in any process other than the main one.
     */
    public static IWXAPI api;

    public static AppApplication getInstance() {
        return instance;
    }

    /**
     * Manifest meta-data key for the channel; it is read once into the channel field and again for
     * the update request params.
     */
    private static final String META_KEY_CHANNEL = "BaiduMobAd_CHANNEL";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_APP_TYPE = "appType";
    private static final String PARAM_TIME = "time";

    /**
     * Both fields are filled in onCreate before the init tasks start, so initReportsCrashes always
     * sees their final values.
     */
    private String channel;
    private String wifiMac;

    /**
     * 是否是测试版本
     */
    public boolean isDebug() {
        // Always returns false, so the ImageLoader debug-log branch never runs.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the tasks below, which call getInstance or pass instance to Legolas.
        instance = this;

        //初始化 百度SDK
        SDKInitializer.initialize(this);

        // Any exception sets wifiMac to empty; channel becomes empty only if the exception came
        // before it was read, otherwise it keeps the value already read.
        try {
            channel = AndroidHelper.getMetaData(this, META_KEY_CHANNEL);

            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            wifiMac = info.getMacAddress();
        } catch (Exception e) {
            wifiMac = "";
            if (channel == null) {
                channel = "";
            }
        }

        //初始化APP配置，Sync
        ExecutorService threadPool = Executors.newFixedThreadPool(4);
        // The three tasks run concurrently on the four-thread pool, so no task may depend on
        // another; order is kept only inside each run method.
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("init Thread1");

                initReportsCrashes();
                registerActivityLifecycleCallbacks(new AppActivityLifecycleCallbacks());
                Log.d("d", "开启线程");

                AppManager.getInstance();
            }
        });
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("init Thread2");
                initApiUseLegolas();
                initAppAutoUpdateService();
            }
        });
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("init Thread3");

                initImageLoader();
                initAppDataListener();
            }
        });

        // shutdown accepts no more tasks, then the main thread blocks up to 30 seconds; on timeout
        // onCreate goes on while tasks may still run, and an interrupt is only logged.
        threadPool.shutdown();
        try {
            threadPool.awaitTermination(30l, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.error("", e);
        }

        // onCreate runs in every process of the app, so the chat SDK and WeChat API are set up
        // only in the main one.
        if (AndroidHelper.isMainProcess(this)) {
            initEMChat();
        }
    }

    /**
     * ACRA.init must run before getErrorReporter; each putCustomData value is attached to every
     * later crash report. For example, a 1080x1920 screen at density 3.0 and 480 dpi gives DISPLAY
     * "w:1080, h:1920, d:3.0, dpi:480".
     */
    private void initReportsCrashes() {
        logger.debug(" ");

        ACRA.init(this);
        final ErrorReporter reporter = ACRA.getErrorReporter();

        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        float d = getResources().getDisplayMetrics().density;
        int dpi = getResources().getDisplayMetrics().densityDpi;

        String display = String.format("w:%s, h:%s, d:%s, dpi:%s", w, h, d, dpi);
        reporter.putCustomData("DISPLAY", display);
        logger.trace("putCustomData : DISPLAY = {}", display);

        TelephonyManager mTelephoneManager = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        reporter.putCustomData("DEVICE_ID", mTelephoneManager.getDeviceId());
        logger.trace("putCustomData : DEVICE_ID:{}", mTelephoneManager.getDeviceId());

        reporter.putCustomData("DEBUG", String.valueOf(false));
        logger.trace("putCustomData : DEBUG = {}", false);

        reporter.putCustomData("CHANNEL", channel);
        logger.trace("putCustomData : CHANNEL = {}", channel);

        reporter.putCustomData("WIFIMAC", wifiMac);
        logger.trace("putCustomData : WIFIMAC = {}", wifiMac);
    }

    /**
     * Runs after initApiUseLegolas on the same thread, so the Legolas client bound to this
     * application exists before the update service that looks it up is initialized.
     */
    private void initAppAutoUpdateService() {
        //初始化并开启更新服务
        logger.debug("initAppAutoUpdateService, use android-auto-update-service");

        AppUpdateServiceConfiguration.Build config = new AppUpdateServiceConfiguration.Build();
        config.setCheckUpdateUrl(CHECK_UPDATE_URL);
        config.setDefaultRequestParamsIgnore(false, false, false, false, false);
        // The channel is re-read from meta-data here rather than taken from the channel field.
        config.addRequestParams(PARAM_CHANNEL, AndroidHelper.getMetaData(this, META_KEY_CHANNEL));
        config.addRequestParams(PARAM_APP_TYPE, "APK");
        // The Date object is created once, when this method runs.
        config.addRequestParams(PARAM_TIME, new Date());

        ResponseDelivery<VersionInfoEntity> delivery = new ResponseDelivery<VersionInfoEntity>() {
            @Override
            public VersionInfoEntity submitRequest(RequestInfo requestInfo) throws IOException {
                logger.info("checkUpdate submitRequest");
                Legolas legolas = Legolas.getBindLegolas(instance);
                NightClubBaseApiV1 baseApiV1 = legolas.getInstanceByBindOrNew(instance, NightClubBaseApiV1.class);

                try {
                    Map<String, Object> map = requestInfo.getRequestParams();

                    // Copies the values under the keys the server reads while keeping the
                    // originals: versionCode 12 and versionName "1.2" add version=12 and
                    // name="1.2".
                    map.put("version", map.get("versionCode"));
                    map.put("name", map.get("versionName"));

                    ResponseEntity<VersionInfoEntity> entity = baseApiV1.checkUpdate(map);

                    logger.debug("checkUpdate is come back:{}", entity == null ? "" : entity.getResult());

                    if (entity != null && entity.isSuccess()) {
                        return entity.getResult();
                    }
                } catch (Throwable e) {
                    logger.warn("checkUpdate fail", e);
                }

                return null;
            }

            @Override
            public Version parserResponse(VersionInfoEntity response) throws Exception {
                // A null response from submitRequest passes through as a null Version instead of
                // being parsed.
                return response == null ? null : response.parseVersion();
            }
        };
        config.setResponseDelivery(delivery);

        UpdatePolicy up = new UpdatePolicy();
        up.setIgnorePolicy(UpdatePolicy.JUST_THIS_LAUNCHER);
        config.setUpdatePolicy(up);

        AppUpdateService.init(this, config.create(this));
    }

    private void initApiUseLegolas() {
        logger.info("init Legolas for Http Request...");

        // The platform must be initialized before the Legolas builder runs below.
        Platform.initPlatform(new AndroidPlatform(this));

        // Serves every API interface except the two given their own endpoints at the end of this
        // method.
        Endpoint defaultEndpoint = Endpoints.newFixedEndpoint(API_ROOT_URL, "默认");

        Map<String, Object> defaultHeaders = new HashMap<>();
        defaultHeaders.put("User-Agent", new UserAgent(this));

        // Every request from this client is sent through the shared LocalMockHttpSender instance.
        LocalMockHttpSender httpSender = LocalMockHttpSender.getInstance();
        GsonConverter converter = new GsonConverter("UTF-8", false);

        // setBind(this) is what lets the update delivery find this client through
        // Legolas.getBindLegolas(instance).
        Legolas legolas = new Legolas.Build()
                .setBind(this)
                .setHttpSender(httpSender)
                .setDefaultEndpoint(defaultEndpoint)
                .setDefaultHeaders(defaultHeaders)
                .setDefaultConverter(converter)
                .create();

        // Per-interface endpoints override the default root: UpyunFormApi and WxApi requests go to
        // the URLs from UrlManager.
        legolas.setEndpoint(UpyunFormApi.class, Endpoints.newFixedEndpoint(UrlManager.getUpyunApi(), "又拍云存储"));
        legolas.setEndpoint(WxApi.class, Endpoints.newFixedEndpoint(UrlManager.getWxApi(), "微信API"));
    }

    private void initImageLoader() {
        logger.info("init initImageLoader writeDebugLogs:{}.", false);

        // Default options: images are cached in memory and on disk, and the same empty-image shape
        // is shown while loading, on failure and for an empty URI.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheInMemory(true);
        options.cacheOnDisk(true);
        options.considerExifParams(false);
        options.showImageOnFail(R.drawable.shape_default_img_empty);
        options.showImageOnLoading(R.drawable.shape_default_img_empty);
        options.showImageForEmptyUri(R.drawable.shape_default_img_empty);

        // ImageLoader配置
        ImageLoaderConfiguration.Builder configuration = new ImageLoaderConfiguration.Builder(this);

        //debug模式 开启ImageLoader log
        if (isDebug()) {
            configuration.writeDebugLogs();
        }

        // Disk cache files are named by the MD5 hash of the image URI.
        configuration.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // Keeps only one decoded size of each image URI in the memory cache.
        configuration.denyCacheImageMultipleSizesInMemory();
        configuration.defaultDisplayImageOptions(options.build());

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration.build());
    }
    
    private void initAppDataListener() {
        logger.info("init AppData Listener ");

        //初始化APP数据的监听器

        BroadcastReceiver emUserStateReceiver = new EmUserStateChangeReceiver();
        // EmUserStateChangeReceiver gets the login, logout and update user actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solnorel.android.nightclub.appuser.login");
        intentFilter.addAction("com.solnorel.android.nightclub.appuser.logout");
        intentFilter.addAction("com.solnorel.android.nightclub.appuser.update");
        registerReceiver(emUserStateReceiver, intentFilter);

        // Reloads AppManager data on the same three user actions and also on a city switch.
        BroadcastReceiver reloadCityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppManager.getInstance().reloadAppData();
            }
        };
        IntentFilter reloadCityIntentFilter = new IntentFilter();
        reloadCityIntentFilter.addAction("com.solnorel.android.nightclub.appuser.login");
        reloadCityIntentFilter.addAction("com.solnorel.android.nightclub.appuser.logout");
        reloadCityIntentFilter.addAction("com.solnorel.android.nightclub.appuser.update");
        reloadCityIntentFilter.addAction("com.solnorel.android.nightclub.switch_city");
        registerReceiver(reloadCityReceiver, reloadCityIntentFilter);

        //联系人变化及时刷新更改的广播
        BroadcastReceiver emContactsReceiver = new UserContactChangeReceiver();
        IntentFilter contactsFilter = new IntentFilter();
        contactsFilter.addAction("com.solnorel.android.nightclub.contacts.update");
        // Contact changes come either from the app's own action or from the chat SDK's
        // contact-change action.
        contactsFilter.addAction(EMContactManager.getContactChangeAction());
        registerReceiver(emContactsReceiver, contactsFilter);

        //启动时刷新一次联系人
        Intent contactsUpdateIntent = new Intent();
        contactsUpdateIntent.setAction("com.solnorel.android.nightclub.contacts.update");
        AppApplication.getInstance().sendBroadcast(contactsUpdateIntent);
    }

    /**
     * Called only from the main process. EMChat.init must come before the connection listener and
     * chat options are set; the WeChat API is created and registered with APPID at the end.
     */
    private void initEMChat() {
        logger.info("init EMChat setDebugMode:{}.", false);

        /**
         * 初始化环信即时聊天SDK
         */
        EMChat emChat = EMChat.getInstance();
        emChat.init(this);
        emChat.setDebugMode(false);//关闭debug模式

        // 设置连接监听
        EMChatManager.getInstance().addConnectionListener(new ChatConnectionListener());

        /**
         * 设置通知
         */
        // 获取到主动消息管理对象
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();

        options.setUseRoster(true);// 设置是否开启好友功能
        // With the roster on and invitations accepted automatically, friend requests are accepted
        // without asking the user.
        options.setAcceptInvitationAlways(true);// 设置是否自动同意好友请求

        options.setNotifyBySoundAndVibrate(true);// 设置消息提示方式

        options.setNoticeBySound(true);// 设置提醒是否用铃声
        options.setNoticedByVibrate(true);// 设置提醒是否用震动效果
        options.setUseSpeaker(true);// 是否用扬声器播放语音

        options.setNotificationEnable(true);// 是否可以接收通知

        // 点击聊天通知时的动作及显示的视图
        options.setOnNotificationClickListener(new ChatNotificationClickListener());

        // 接收到消息时，Notification Bar上的显示
        options.setNotifyText(new ChatMessageNotifyListener());

        // 创建微信API实例
        api = WXAPIFactory.createWXAPI(this, APPID);

        // 将应用的appId注册到微信
        api.registerApp(APPID);
    }

    /**
     * Used for both createWXAPI and registerApp.
     */
    private static final String APPID = "YOUR_WECHAT_APP_ID";
}
