/*
 * Builds the addresses the app needs: web pages under one web root derived from the API root,
 * fixed API roots, and upload bucket names with their form API secrets. Every page method goes
 * through page(), which appends a path, plus any query string, to that root. Some methods are
 * static and some need the eager singleton from getInstance, but none reads instance state, so
 * both kinds give the same result.
 */
package com.solnorel.android.nightclub.manager;

import com.solnorel.android.nightclub.AppApplication;

/**
 * The URL catalogue: the web pages opened in AppWebViewActivity (served from the API host), and
 * the roots, buckets and secrets of the Upyun form API and the WeChat OAuth API.
 */
public class UrlManager {

    /**
     * Computed once at class load: everything after the last '/' of API_ROOT_URL is replaced by
     * /web, so a root of the form <prefix>/api becomes <prefix>/web. A root ending in /api/ gives
     * <prefix>/api/web instead, and a root with no '/' makes substring(0, -1) throw during class
     * initialization.
     */
    private static final String WEB_ROOT_URL = AppApplication.API_ROOT_URL.substring(0,
            AppApplication.API_ROOT_URL.lastIndexOf('/')) + "/web";

    private static final String UPYUN_API = "http://v0.api.upyun.com";
    private static final String WX_API = "http://api.weixin.qq.com/sns/oauth2";

    /**
     * Images and voice use separate bucket and secret pairs; the getters below return these
     * constants unchanged.
     */
    private static final String UPYUN_IMAGE_BUCKET = "nightclub-image";
    private static final String UPYUN_IMAGE_SECRET = "YOUR_UPYUN_IMAGE_FORM_API_SECRET";
    private static final String UPYUN_VOICE_BUCKET = "nightclub-voice";
    private static final String UPYUN_VOICE_SECRET = "YOUR_UPYUN_VOICE_FORM_API_SECRET";

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static UrlManager instance = new UrlManager();

    public static UrlManager getInstance() {
        return instance;
    }

    private UrlManager() {
    }

    /**
     * Plain concatenation with no encoding or separator added, so each path must begin with '/'
     * and carry any query string already built.
     */
    private static String page(String path) {
        return WEB_ROOT_URL + path;
    }

    // ---------------API roots-----------

    public static String getUpyunApi() {
        return UPYUN_API;
    }

    public static String getWxApi() {
        return WX_API;
    }

    public String getUpyunImageBucket() {
        return UPYUN_IMAGE_BUCKET;
    }

    public String getUpyunImageSecret() {
        return UPYUN_IMAGE_SECRET;
    }

    public String getUpyunVoiceBucket() {
        return UPYUN_VOICE_BUCKET;
    }

    public String getUpyunVoiceSecret() {
        return UPYUN_VOICE_SECRET;
    }

    // ---------------Pages with parameters-----------

    public static String getUserIndexUrl(long userId) {
        // Numeric ids go straight into the query, e.g. userId 42 gives the web root plus
        // /user/index?userId=42; numbers need no URL encoding.
        return page("/user/index?userId=" + userId);
    }

    public static String getShopUrl(int shopId) {
        return page("/shop/detail?shopId=" + shopId);
    }

    public static String getPhotoUrl(int barId) {
        return page("/shop/photos?barId=" + barId);
    }

    public static String getRenzhengUrl(int barId) {
        return page("/shop/renzheng?barId=" + barId);
    }

    public static String getRuzhuUrl(int barId) {
        return page("/shop/ruzhu?barId=" + barId);
    }

    public static String luxuryCar(long userId) {
        return page("/user/luxurycar?userId=" + userId);
    }

    public static String wallet() {
        return page("/wallet");
    }

    public static String scoreStore() {
        return page("/score/store");
    }

    public static String agreement() {
        return page("/agreement");
    }

    /**
     * The app's own pages, as opposed to outside pages a user navigated to.
     */
    public static boolean isSpecialUrl(String url) {
        // A plain case-sensitive prefix test on the web root text: null gives false, and a URL
        // that spells the scheme or host differently from the root does not match, even if it
        // names the same page.
        return url != null && url.startsWith(WEB_ROOT_URL);
    }

    // ---------------Pages-----------

    public String agreeServiceSpecification() {
        return page("/service/specification");
    }

    public String familyDes() {
        return page("/family/description");
    }

    public String statement() {
        return page("/statement");
    }

    public String findBuyGold() {
        return page("/gold/buy");
    }

    public String moreItemUserIndex() {
        return page("/more/userindex");
    }

    public String moreItemVip() {
        return page("/more/vip");
    }

    public String moreItemScoreMall() {
        return page("/more/scoremall");
    }

    public String moreItemPrivategifts() {
        return page("/more/privategifts");
    }

    public String moreItemComein() {
        return page("/more/comein");
    }

    public String findWeiQuan() {
        return page("/find/weiquan");
    }

    public String findWantSing() {
        return page("/find/wantsing");
    }

    public String findMyWeiQuan() {
        return page("/find/myweiquan");
    }

    public String findLookMe() {
        return page("/find/lookme");
    }

    public String findMarketing() {
        return page("/find/marketing");
    }

    public String findBaring() {
        return page("/find/baring");
    }

    public String feedBack() {
        return page("/feedback");
    }

    public String menuQiaodao() {
        return page("/menu/qiaodao");
    }

    public String nighthiDingTai() {
        return page("/nighthi/dingtai");
    }

    public String nighthiActivitys() {
        return page("/nighthi/activitys");
    }

    public String nighthiGroupTable() {
        return page("/nighthi/grouptable");
    }

    public String nighthiRankingMarket() {
        return page("/nighthi/rankingmarket");
    }

    public String nighthiVipCard() {
        return page("/nighthi/vipcard");
    }

    public String nighthiSetTable() {
        return page("/nighthi/settable");
    }
}
