/*
 * Stand-in for the app's backend, which can't be had: the table of its endpoints (paths under /api, as in
 * gaps/server-api.md §2) and their handlers, answering from the in-memory Store. Keys of the answers follow the
 * app's entity classes (@SerializedName) and, for the classes rebuilt elsewhere, server-api.md §3.2; where the
 * app reads one value under two names both are sent.
 */
package backend;

import backend.BackendServer.Fail;
import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.Store.Apply;
import backend.Store.Bar;
import backend.Store.Bill;
import backend.Store.Comment;
import backend.Store.Order;
import backend.Store.Service;
import backend.Store.Sms;
import backend.Store.Toc;
import backend.Store.User;
import backend.Store.Visit;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Maps each lower-cased API path to a handler that reads a Req, checks it, reads or changes the
 * shared Store, and returns the object that BackendServer.api puts under "result". Before the
 * handler runs, api calls touch to set Req.user from a session token, and it holds the store's
 * lock for the whole call, so handlers change Store collections with no locking of their own. A
 * handler rejects a request by throwing Fail, which api turns into code -1 with the message.
 * Handlers that need a signed-in caller go through auth, which throws the login-expired Fail when
 * touch found no session. Lists go through page, which slices them by the page and size parameters
 * (default 1 and 40) and adds the paging keys. Stored paths go out through abs as URLs on
 * IMAGE_HOST. Bills are written only by changeOrderState, drawCash and the static confirmPayment.
 */
class Endpoints {

    private static final Logger logger = Logger.getLogger("backend");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String LOGIN_EXPIRED = "登录失效";
    private static final String[] CLASS_NAMES = {"", "喝酒", "K歌", "看电影", "游戏", "运动", "美食", "聊天", "逛街", "其他"};
    private static final int TOPIC_SCORE = 5, COMMENT_SCORE = 1;

    private final Store st;

    Endpoints(Store store) {
        this.st = store;
    }

    Map<String, Handler> table() {
        Map<String, Handler> t = new HashMap<>();
        // BV1 /v1
        t.put("/v1/local", this::checkLocalCity);
        t.put("/v1/sendsms", this::sendSms);
        t.put("/v1/verifysms", this::verifySms);
        t.put("/v1/findpsd", this::forgetPassword);
        t.put("/v1/changepsd", this::resetPassword);
        t.put("/v1/timestamp", r -> System.currentTimeMillis());
        t.put("/v1/update", r -> st.seed.version);
        t.put("/v1/reporterror", this::reportError);
        // BV2 /v2
        t.put("/v2/findpsd", this::forgetPassword);
        t.put("/v2/changepsd", this::resetPassword);
        t.put("/v2/citylist", this::cityList);
        t.put("/v2/authorize", this::authorize);
        t.put("/v2/thirdloginqq", this::qqLogin);
        t.put("/v2/thirdloginwx", r -> loginWithOpenid(openidFor(st, need(r, "code"))));
        t.put("/v2/access_token", this::userInfo);
        t.put("/v2/register", this::signup);
        t.put("/v2/userinfo", this::improveUserInfo);
        // IM1, IM2 /v2
        t.put("/v2/friendapply", this::friendApply);
        t.put("/v2/forfriendapply", this::forFriendApply);
        t.put("/v2/blackapply", this::blackApply);
        t.put("/v2/searchuser", this::searchUser);
        t.put("/v2/friendslist", this::friendsList);
        t.put("/v2/friendsapplylist", this::friendsApplyList);
        t.put("/v2/deletefriend", this::deleteFriend);
        t.put("/v2/setremarks", this::setRemarks);
        t.put("/v2/searchuserbyem", this::searchUserByEm);
        t.put("/v2/chatroomuserlist", this::chatRoomUserList);
        t.put("/v2/chatroomopertion", this::chatRoomOperation);
        t.put("/v2/blacklist", this::blackList);
        t.put("/v2/poplists", this::popLists);
        t.put("/v2/wantgobars", r -> {
            User me = auth(r);
            return page(r, barsWhere(b -> b.followers.containsKey(me.id)).stream().map(b -> barItem(b, me)).collect(Collectors.toList()));
        });
        t.put("/v2/nearuser", this::nearUser);
        t.put("/v2/nightdate", this::nightDate);
        // SV1 /v1
        t.put("/v1/findpage", this::findPage);
        t.put("/v1/homepage", r -> withAbs(st.seed.adsV1, "imgurl"));
        t.put("/v1/firstpageapi", this::indexPage);
        t.put("/v1/gifts", this::gifts);
        t.put("/v1/nearbyshops", r -> page(r, barsInCity(r).stream().map(this::shopItem).collect(Collectors.toList())));
        t.put("/v1/givegifts", this::presentGift);
        t.put("/v1/followedshop", r -> {
            User me = auth(r);
            return page(r, barsWhere(b -> b.followers.containsKey(me.id)).stream().map(this::shopItem).collect(Collectors.toList()));
        });
        t.put("/v1/picart", this::pushTopic);
        t.put("/v1/picvoice", r -> newTopic(r).id);
        // SV2 /v2
        t.put("/v2/tocsquare", this::tocSquare);
        t.put("/v2/nearbyshops", this::hiSpaces);
        t.put("/v2/homepage", r -> withAbs(st.seed.adsV2, "imgurl"));
        t.put("/v2/shopdetails", this::shopDetails);
        t.put("/v2/shopmovie", r -> withAbs(bar(r.longOf(0, "barid")).movies, "image"));
        t.put("/v2/shopgz", this::shopFollow);
        t.put("/v2/searchshoplist", this::searchShops);
        t.put("/v2/personalcenter", this::personalCenterV2);
        t.put("/v2/tocdetail", this::tocDetail);
        t.put("/v2/toccomment", this::tocComment);
        t.put("/v2/tocreport", this::tocReport);
        t.put("/v2/tocgz", this::tocLike);
        t.put("/v2/personalupdate", this::personalUpdate);
        t.put("/v2/picart", this::pushTopic);
        t.put("/v2/amoywine", r -> page(r, Store.copy(bar(r.longOf(0, "shopid")).wines)));
        // SV3 /v3
        t.put("/v3/accountoption/updatedatatype", this::updateDataType);
        t.put("/v3/accountoption/wxbind", this::wxBind);
        t.put("/v3/accountoption/wxbindcancel", this::wxBindCancel);
        t.put("/v3/accountoption/wxlogin", r -> loginWithOpenid(need(r, "openid")));
        t.put("/v3/accountoption/wxregister", this::wxRegister);
        t.put("/v3/order/addbountyorder", r -> addOrder(r, 1));
        t.put("/v3/userservice/addservice", this::addService);
        t.put("/v3/userservice/addserviceorder", r -> addOrder(r, 2));
        t.put("/v3/bill/bindingalipay", this::bindAlipay);
        t.put("/v3/order/clientupdateorder", this::changeOrderState);
        t.put("/v3/shopoption/callmarket", this::callMarket);
        t.put("/v3/accountoption/checkpassword", this::checkPassword);
        t.put("/v3/tocoption/clickaliketoc", this::tocLikers);
        t.put("/v3/userservice/delorder", this::deleteOrder);
        t.put("/v3/tocoption/deletecomment", this::deleteComment);
        t.put("/v3/bill/cash", this::drawCash);
        t.put("/v3/order/yueorderdetails", this::orderDetail);
        t.put("/v3/userfoot/foot", this::keepFoot);
        t.put("/v3/accountoption/personalcenterforphoto", r -> auth(r).photos.stream().map(p -> abs(p) + BackendServer.THUMB).collect(Collectors.toList()));
        t.put("/v3/bill/mybill", this::myBills);
        t.put("/v3/bill/billdetails", this::billDetails);
        t.put("/v3/wallet/getlistinv", this::family);
        t.put("/v3/userfoot/myfootlist", this::myFootList);
        t.put("/v3/order/myreleaseservice", this::myIssues);
        t.put("/v3/accountoption/personalcenterforedit", r -> profile(auth(r), null, "edit"));
        t.put("/v3/accountoption/personalcenterfortoc", this::topicsOfUser);
        t.put("/v3/order/mybountylist", r -> orders(r, o -> (o.buyer == r.user.id && !o.delBuyer || o.seller == r.user.id && !o.delSeller) && service(o).type == 1));
        t.put("/v3/userservice/mysellservicelist", r -> orders(r, o -> o.seller == r.user.id && !o.delSeller && service(o).type == 2));
        t.put("/v3/userservice/myservicelist", r -> orders(r, o -> o.buyer == r.user.id && !o.delBuyer && service(o).type == 2));
        t.put("/v3/accountoption/personalcenter", this::personalCenterV3);
        t.put("/v3/accountoption/personalcenterforme", r -> profile(auth(r), null, "me"));
        t.put("/v3/userfoot/readme", this::visitors);
        t.put("/v3/userservice/servicelist", this::serviceList);
        t.put("/v3/userservice/servicedetails", r -> serviceItem(service(r.longOf(0, "sId", "sid", "id")), r.user));
        t.put("/v3/tocdetail", this::tocDetail);
        t.put("/v3/wallet/getwallet", this::wallet);
        t.put("/v3/accountoption/photoadd", this::photoAdd);
        t.put("/v3/accountoption/photosub", this::photoSub);
        t.put("/v3/tocoption/toccomment", this::tocComment);
        t.put("/v3/userservice/updatemyservice", this::updateMyService);
        t.put("/v3/accountoption/personalcenterupdate", this::updatePersonCenter);
        t.put("/v3/tocoption/deletetoc", this::deleteToc);
        t.put("/v3/accountoption/updatetelephone", this::updateTelephone);
        return t;
    }

    // ---- common helpers: sessions, parameters, paging, URLs ----

    /**
     * Runs before every handler: resolves the caller from any oauth_token (or token) value that maps to a
     * session (a request may carry several, e.g. the SMS id in updateTelephone), and keeps its last position
     * and activity time.
     */
    static void touch(Store st, Req r) {
        for (String t : sessionTokens(r)) {
            Long id = st.tokens.get(t);
            if (id != null && st.users.containsKey(id)) {
                r.user = st.users.get(id);
                break;
            }
        }
        if (r.user == null) return;
        r.user.lastActive = System.currentTimeMillis();
        Double lat = r.doubleOf("latitude"), lng = r.doubleOf("longitude");
        if (lat != null && lng != null && (lat != 0 || lng != 0)) {
            r.user.latitude = lat;
            r.user.longitude = lng;
        }
    }

    private static List<String> sessionTokens(Req r) {
        List<String> candidates = new ArrayList<>(r.all("oauth_token"));
        candidates.addAll(r.all("token"));
        return candidates;
    }

    private static User auth(Req r) {
        if (r.user == null) throw new Fail(LOGIN_EXPIRED);
        return r.user;
    }

    private static String need(Req r, String... names) {
        String v = r.text(names);
        if (v == null) throw new Fail("缺少参数" + names[0]);
        return v;
    }

    private User user(long id) {
        User u = st.users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    private static <T> Map<String, Object> page(Req r, List<T> all) {
        int page = Math.max(1, r.intOf(1, "page", "Page"));
        int size = r.intOf(40, "size", "Size");
        if (size <= 0) size = 40;
        int from = Math.min((page - 1) * size, all.size()), to = Math.min(from + size, all.size());
        List<T> content = new ArrayList<>(all.subList(from, to));
        boolean hasNext = (long) page * size < all.size();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content", content);
        m.put("number", page);
        m.put("size", size);
        m.put("totalElements", (long) all.size());
        m.put("totalPages", (all.size() + size - 1) / size);
        m.put("numberOfElements", content.size());
        m.put("firstPage", page <= 1);
        m.put("lastPage", !hasNext);
        m.put("hasNextPage", hasNext);
        m.put("hasContent", !content.isEmpty());
        return m;
    }

    /** Stored upload paths go out as absolute URLs on the image host. */
    static String abs(String url) {
        if (url == null || url.isEmpty()) return "";
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        return BackendServer.IMAGE_HOST + BackendServer.normalise(url);
    }

    private static List<String> abs(List<String> urls) {
        return urls.stream().map(Endpoints::abs).collect(Collectors.toList());
    }

    /** A copy of seeded objects with the image under {@code key} made absolute. */
    private static List<Map<String, Object>> withAbs(List<Map<String, Object>> seeded, String key) {
        List<Map<String, Object>> list = Store.copy(seeded);
        for (Map<String, Object> m : list) m.put(key, abs((String) m.get(key)));
        return list;
    }

    private static List<String> splitList(String joined) {
        List<String> out = new ArrayList<>();
        if (joined != null) for (String s : joined.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String display(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }

    private static Visit visit(List<Visit> into, long userId, long targetId) {
        Visit v = new Visit();
        v.userId = userId;
        v.targetId = targetId;
        v.time = System.currentTimeMillis();
        into.add(v);
        return v;
    }

    private String session(User u) {
        String t = token();
        st.tokens.put(t, u.id);
        return t;
    }

    /**
     * The openid of a WeChat code (the WeChat token call and WxBind share the table). The WeChat stand-in's codes read
     * "user.fresh part": as WeChat's own, every code of the same WeChat user gives the same openid.
     */
    static String openidFor(Store st, String code) {
        return st.wxCodes.computeIfAbsent(code, c -> {
            try {
                byte[] d = MessageDigest.getInstance("MD5").digest(c.split("\\.")[0].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder("o");
                for (int i = 0; i < 12; i++) sb.append(String.format("%02x", d[i]));
                return sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    // ---- user views ----

    private Map<String, Object> authJson(User u, String token) {
        int pop = st.popularity(u.id), lv = st.level(pop);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.id);
        m.put("telephone", u.telephone);
        m.put("nickname", u.nickname);
        m.put("photourl", abs(u.photo));
        m.put("age", Store.age(u.birthday));
        m.put("constellation", Store.constellation(u.birthday));
        m.put("sex", u.sex);
        m.put("desc", u.desc);
        m.put("createTime", u.createTime);
        m.put("popularity", pop);
        m.put("popularity_next", st.nextLevelPopularity(lv));
        m.put("vip", u.vip);
        m.put("vipStart", u.vipStart);
        m.put("vipEnd", u.vipEnd);
        m.put("emChatUsername", u.emUser);
        m.put("emChatPassword", u.emPassword);
        m.put("token", token);
        m.put("tokenSecret", token());
        m.put("title", st.levelTitle(lv));
        m.put("title_next", st.levelTitle(lv + 1));
        m.put("appellation", st.levelTitle(lv));
        m.put("nextAppellation", st.levelTitle(lv + 1));
        m.put("isThirdLogin", u.thirdLogin);
        m.put("sale", u.sale);
        m.put("isBarMaster", u.barMaster);
        m.put("invitecode", u.invitecode);
        m.put("dataType", u.dataType);
        return m;
    }

    /** One user in a list: the union of the keys of every user-card entity of the app. */
    private Map<String, Object> card(User u, User viewer) {
        int lv = st.level(st.popularity(u.id));
        String sign = Store.constellation(u.birthday);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.id);
        m.put("nickname", u.nickname);
        m.put("nickName", u.nickname);
        m.put("photourl", abs(u.photo));
        m.put("photoUrl", abs(u.photo));
        m.put("sex", u.sex);
        m.put("age", Store.age(u.birthday));
        m.put("desc", u.desc);
        m.put("constellation", sign);
        m.put("Constellation", sign);
        m.put("lv", lv);
        m.put("vip", u.vip);
        m.put("vipStart", u.vipStart);
        m.put("vipEnd", u.vipEnd);
        m.put("emChatUsername", u.emUser);
        m.put("emUserName", u.emUser);
        // The contact DB is keyed by username, which must be unique and non-null even for accounts without a phone.
        m.put("username", u.telephone != null ? u.telephone : u.emUser);
        m.put("isFriend", viewer != null && st.isFriend(viewer.id, u.id));
        if (u.latitude != null) {
            m.put("latitude", u.latitude);
            m.put("longitude", u.longitude);
        }
        m.put("timestamp", String.valueOf(u.lastActive));
        m.put("state", u.dataType);
        m.put("dataType", u.dataType);
        m.put("thisPop", st.weekPop(u.id, 0));
        m.put("lastPop", st.weekPop(u.id, 1));
        if (viewer != null) m.put("remark", st.friends.getOrDefault(viewer.id, Map.of()).getOrDefault(u.id, ""));
        return m;
    }

    private List<Map<String, Object>> cards(List<User> users, User viewer) {
        return users.stream().map(u -> card(u, viewer)).collect(Collectors.toList());
    }

    private List<User> visibleUsers(User viewer) {
        return st.users.values().stream().filter(u -> viewer == null || !st.blocked(viewer.id, u.id)).collect(Collectors.toList());
    }

    // ---- BV1/BV2: account ----

    private Object checkLocalCity(Req r) {
        String code = r.text("citycode");
        Map<String, Object> city = findCity(st.seed.cities, code);
        boolean support = code != null && st.bars.values().stream().anyMatch(b -> code.equals(b.citycode));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("currCityCode", code);
        m.put("currCityName", city != null ? city.get("cityname") : r.text("cityname"));
        m.put("support", support);
        if (support) {
            m.put("cityCode", code);
            m.put("cityName", city != null ? city.get("simplename") : r.text("cityname"));
        } else if (!st.bars.isEmpty()) {
            // The first supported city is offered instead.
            Bar b = st.bars.values().iterator().next();
            Map<String, Object> other = findCity(st.seed.cities, b.citycode);
            m.put("cityCode", b.citycode);
            m.put("cityName", other != null ? other.get("simplename") : "");
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> findCity(List<Map<String, Object>> level, String code) {
        if (level == null || code == null) return null;
        for (Map<String, Object> c : level) {
            if (code.equals(String.valueOf(c.get("citycode")))) return c;
            Map<String, Object> sub = findCity((List<Map<String, Object>>) c.get("citylist"), code);
            if (sub != null) return sub;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Object cityList(Req r) {
        String code = r.text("code");
        List<Map<String, Object>> level;
        Map<String, Object> m = new LinkedHashMap<>();
        if (code == null) {
            level = st.seed.cities;
            m.put("citycode", 0);
            m.put("cityname", "");
        } else {
            Map<String, Object> parent = findCity(st.seed.cities, code);
            if (parent == null) throw new Fail("没有这个城市");
            level = (List<Map<String, Object>>) parent.getOrDefault("citylist", List.of());
            m.put("citycode", Integer.parseInt(code));
            m.put("cityname", parent.get("cityname"));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> c : level) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("citycode", String.valueOf(c.get("citycode")));
            item.put("cityname", c.get("cityname"));
            item.put("finalcity", !c.containsKey("citylist"));
            item.put("simplename", c.get("simplename"));
            items.add(item);
        }
        m.put("citylist", items);
        return m;
    }

    private Object sendSms(Req r) {
        String tel = need(r, "telephone");
        if (!tel.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        Sms s = new Sms();
        s.id = token();
        s.telephone = tel;
        s.code = String.format("%06d", RANDOM.nextInt(1000000));
        s.expiry = System.currentTimeMillis() + 10 * 60 * 1000L;
        st.sms.put(s.id, s);
        st.lastCode.put(tel, s.code);
        logger.info("SMS code for " + tel + ": " + s.code);
        r.msg = "验证码已发送";
        // "other" prefills the invitation code: the server knows none for a telephone, so it is left empty.
        r.other = "";
        return s.id;
    }

    private Object verifySms(Req r) {
        Sms s = st.sms.get(need(r, "id"));
        if (s == null || s.expiry < System.currentTimeMillis()) throw new Fail("验证码已过期，请重新获取");
        if (!s.code.equals(r.text("code"))) throw new Fail("验证码错误");
        st.sms.remove(s.id);
        String key = token();
        st.verifyKeys.put(key, s.telephone);
        return key;
    }

    /** The latest SMS code sent to a telephone (wxRegister and updateTelephone send only the code). */
    private void checkCode(String tel, String code) {
        if (code == null || !code.equals(st.lastCode.get(tel))) throw new Fail("验证码错误");
        st.lastCode.remove(tel);
    }

    /*
     * Passwords: login, the password check and both password changes send an RSA blob whose private key is not
     * in the project, so the server cannot read it; it checks that the account exists and the blob is present.
     * Signup sends the plain password, which the server keeps.
     */
    private static void needBlob(String blob) {
        if (blob == null || blob.trim().isEmpty()) throw new Fail("请输入密码");
    }

    private Object forgetPassword(Req r) {
        String tel = need(r, "telephone"), key = r.text("verifyKey");
        if (key == null || !tel.equals(st.verifyKeys.get(key))) throw new Fail("验证已失效，请重新验证手机号");
        if (st.userByTel(tel) == null) throw new Fail("该手机号未注册");
        needBlob(r.text("newPassword"));
        st.verifyKeys.remove(key);
        r.msg = "密码已重置";
        return true;
    }

    private Object resetPassword(Req r) {
        User u = st.userByTel(need(r, "telephone"));
        if (u == null) throw new Fail("该手机号未注册");
        needBlob(r.text("oldPassword"));
        needBlob(r.text("newPassword"));
        r.msg = "密码已修改";
        return true;
    }

    private Object reportError(Req r) {
        Map<String, String> report = new LinkedHashMap<>();
        r.params.forEach((k, v) -> report.put(k, String.join(",", v)));
        st.errorReports.add(report);
        return true;
    }

    private Object authorize(Req r) {
        User u = st.userByTel(need(r, "telephone"));
        if (u == null) throw new Fail("该手机号未注册");
        needBlob(r.text("password"));
        return authJson(u, session(u));
    }

    private User newUser(String tel, String password, String invitecode) {
        User u = new User();
        u.id = st.newId();
        u.telephone = tel;
        u.password = password;
        u.createTime = System.currentTimeMillis();
        u.lastActive = u.createTime;
        u.hiCode = 100000 + (int) u.id;
        u.emUser = "nc" + u.id;
        u.emPassword = token().substring(0, 12);
        do {
            u.invitecode = String.format("%06d", RANDOM.nextInt(1000000));
        } while (st.users.values().stream().anyMatch(o -> u.invitecode.equals(o.invitecode)));
        if (invitecode != null)
            st.users.values().stream().filter(o -> invitecode.equals(o.invitecode)).findFirst().ifPresent(o -> u.inviterId = o.id);
        st.users.put(u.id, u);
        return u;
    }

    private Object signup(Req r) {
        String tel = need(r, "telephone"), key = r.text("key");
        if (key == null || !tel.equals(st.verifyKeys.get(key))) throw new Fail("验证已失效，请重新验证手机号");
        if (st.userByTel(tel) != null) throw new Fail("该手机号已注册");
        String password = r.text("password");
        if (password == null || password.length() < 6) throw new Fail("密码至少6位");
        st.verifyKeys.remove(key);
        User u = newUser(tel, password, r.text("invitecode"));
        return authJson(u, session(u));
    }

    private Object improveUserInfo(Req r) {
        User u = auth(r);
        String nickname = r.text("nickname"), birthday = r.text("birthday"), sex = r.text("sex"), photo = r.text("photo");
        if (nickname != null) u.nickname = nickname;
        if (birthday != null) u.birthday = birthday;
        if (sex != null) u.sex = sex.equals("boy") || sex.equals("1") ? 1 : sex.equals("girl") || sex.equals("2") ? 2 : 0;
        if (photo != null) u.photo = photo;
        return authJson(u, currentToken(r));
    }

    private String currentToken(Req r) {
        for (String t : sessionTokens(r)) if (Long.valueOf(r.user.id).equals(st.tokens.get(t))) return t;
        return session(r.user);
    }

    private Object userInfo(Req r) {
        return authJson(auth(r), currentToken(r));
    }

    private Object qqLogin(Req r) {
        String openid = need(r, "openid");
        User u = st.users.values().stream().filter(o -> openid.equals(o.qqOpenid)).findFirst().orElse(null);
        if (u == null) {
            // A first QQ sign-in makes the account (the app has no QQ signup screen).
            u = newUser(null, null, null);
            u.qqOpenid = openid;
        }
        u.thirdLogin = true;
        return authJson(u, session(u));
    }

    private Object loginWithOpenid(String openid) {
        User u = st.users.values().stream().filter(o -> openid.equals(o.wxOpenid)).findFirst().orElse(null);
        if (u == null) throw new Fail("用户未绑定微信");
        u.thirdLogin = true;
        return authJson(u, session(u));
    }

    private Object wxRegister(Req r) {
        String tel = need(r, "telephone"), openid = need(r, "openid");
        checkCode(tel, r.text("regcode"));
        if (st.users.values().stream().anyMatch(o -> openid.equals(o.wxOpenid))) throw new Fail("该微信已绑定其他账号");
        User u = st.userByTel(tel);
        if (u == null) {
            String password = r.text("password");
            if (password == null || password.length() < 6) throw new Fail("密码至少6位");
            u = newUser(tel, password, r.text("invitecode"));
        }
        u.wxOpenid = openid;
        u.thirdLogin = true;
        return authJson(u, session(u));
    }

    private Object wxBind(Req r) {
        User u = auth(r);
        String openid = openidFor(st, need(r, "wxcode"));
        if (st.users.values().stream().anyMatch(o -> o != u && openid.equals(o.wxOpenid))) throw new Fail("该微信已绑定其他账号");
        u.wxOpenid = openid;
        return authJson(u, currentToken(r));
    }

    private Object wxBindCancel(Req r) {
        User u = auth(r);
        u.wxOpenid = null;
        return authJson(u, currentToken(r));
    }

    private Object checkPassword(Req r) {
        auth(r);
        needBlob(r.text("password"));
        return "true";
    }

    private Object updateTelephone(Req r) {
        User u = auth(r);
        String tel = need(r, "newTelephone");
        checkCode(tel, r.text("regCode"));
        User other = st.userByTel(tel);
        if (other != null && other != u) throw new Fail("该手机号已注册");
        u.telephone = tel;
        return tel;
    }

    private Object updateDataType(Req r) {
        User u = auth(r);
        int type = r.intOf(0, "dataType");
        if (type < 0 || type > 9) throw new Fail("状态不存在");
        u.dataType = type;
        return true;
    }

    // ---- contacts ----

    private Object friendApply(Req r) {
        User me = auth(r), to = user(r.longOf(0, "id"));
        if (to.id == me.id) throw new Fail("不能加自己为好友");
        if (st.isFriend(me.id, to.id)) throw new Fail("你们已经是好友了");
        if (st.blocked(me.id, to.id)) throw new Fail("对方拒绝了你的申请");
        if (st.applies.stream().noneMatch(a -> a.from == me.id && a.to == to.id && a.status == 0)) {
            Apply a = new Apply();
            a.from = me.id;
            a.to = to.id;
            a.time = System.currentTimeMillis();
            a.message = "请求加你为好友";
            st.applies.add(a);
        }
        return 1;
    }

    private Object forFriendApply(Req r) {
        User me = auth(r);
        long from = r.longOf(0, "id");
        int type = r.intOf(1, "type");
        List<Apply> pending = st.applies.stream().filter(a -> a.from == from && a.to == me.id && a.status == 0).collect(Collectors.toList());
        if (pending.isEmpty()) throw new Fail("没有这个好友申请");
        for (Apply a : pending) a.status = type == 1 ? 1 : 2;
        if (type == 1) {
            st.friends.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(from, "");
            st.friends.computeIfAbsent(from, k -> new LinkedHashMap<>()).put(me.id, "");
        } else if (type == 3) {
            addToBlacklist(me, from);
        }
        return true;
    }

    private void addToBlacklist(User me, long other) {
        st.black.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(other);
        st.friends.getOrDefault(me.id, new HashMap<>()).remove(other);
        st.friends.getOrDefault(other, new HashMap<>()).remove(me.id);
        st.applies.removeIf(a -> a.status == 0 && (a.from == other && a.to == me.id || a.from == me.id && a.to == other));
    }

    private Object blackApply(Req r) {
        User me = auth(r);
        long other = user(r.longOf(0, "id")).id;
        if (r.intOf(1, "type") == 2) {
            if (!st.black.getOrDefault(me.id, new LinkedHashSet<>()).remove(other)) throw new Fail("不在黑名单中");
        } else {
            if (other == me.id) throw new Fail("不能拉黑自己");
            addToBlacklist(me, other);
        }
        return 1;
    }

    private Object searchUser(Req r) {
        String key = r.text("searchkey");
        if (key == null) return page(r, List.of());
        List<User> found = visibleUsers(r.user).stream().filter(u -> u.nickname.contains(key) || key.equals(u.telephone)
                || key.equals(String.valueOf(u.hiCode))).collect(Collectors.toList());
        return page(r, cards(found, r.user));
    }

    private Object searchUserByEm(Req r) {
        String key = r.text("searchkey");
        return page(r, cards(st.users.values().stream().filter(u -> u.emUser.equals(key)).collect(Collectors.toList()), r.user));
    }

    private Object friendsList(Req r) {
        User me = auth(r);
        List<User> list = st.friends.getOrDefault(me.id, Map.of()).keySet().stream().map(st.users::get).collect(Collectors.toList());
        return page(r, cards(list, me));
    }

    private Object friendsApplyList(Req r) {
        User me = auth(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = st.applies.size() - 1; i >= 0; i--) {
            Apply a = st.applies.get(i);
            if (a.to != me.id || a.status != 0) continue;
            Map<String, Object> m = card(st.users.get(a.from), me);
            m.put("remark", a.message);
            list.add(m);
        }
        return page(r, list);
    }

    private Object deleteFriend(Req r) {
        User me = auth(r);
        long other = r.longOf(0, "id");
        if (!st.isFriend(me.id, other)) throw new Fail("你们还不是好友");
        st.friends.get(me.id).remove(other);
        st.friends.getOrDefault(other, new HashMap<>()).remove(me.id);
        return true;
    }

    private Object setRemarks(Req r) {
        User me = auth(r);
        long other = r.longOf(0, "id");
        if (!st.isFriend(me.id, other)) throw new Fail("你们还不是好友");
        st.friends.get(me.id).put(other, r.text("remarks") == null ? "" : r.text("remarks"));
        return true;
    }

    private Object blackList(Req r) {
        User me = auth(r);
        return page(r, cards(st.black.getOrDefault(me.id, Set.of()).stream().map(st.users::get).collect(Collectors.toList()), me));
    }

    private Object chatRoomUserList(Req r) {
        Bar b = bar(r.longOf(0, "chatRoom"));
        return page(r, cards(b.members.stream().map(st.users::get).collect(Collectors.toList()), r.user));
    }

    /** type 1 enters the bar's chat room, 2 leaves it (the values are not known from the app; plain reading). */
    private Object chatRoomOperation(Req r) {
        User me = auth(r);
        Bar b = bar(r.longOf(0, "barid"));
        if (r.intOf(1, "type") == 2) b.members.remove(me.id);
        else b.members.add(me.id);
        return 1;
    }

    private Object popLists(Req r) {
        List<User> all = new ArrayList<>(st.users.values());
        List<User> last = new ArrayList<>(all);
        last.sort(Comparator.comparingInt((User u) -> -st.weekPop(u.id, 1)).thenComparingInt(u -> -st.popularity(u.id)));
        List<User> now = new ArrayList<>(all);
        now.sort(Comparator.comparingInt((User u) -> -st.weekPop(u.id, 0)).thenComparingInt(u -> -st.popularity(u.id)));
        List<Map<String, Object>> lastWeek = cards(last.subList(0, Math.min(10, last.size())), r.user);
        // The screen reads three places unconditionally: with fewer users the places stay empty.
        while (lastWeek.size() < 3) {
            Map<String, Object> empty = new LinkedHashMap<>();
            empty.put("userId", 0);
            empty.put("nickname", "");
            empty.put("photourl", "");
            empty.put("sex", 0);
            empty.put("lastPop", 0);
            lastWeek.add(empty);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lastWeekList", lastWeek);
        m.put("thisWeekList", cards(now.subList(0, Math.min(50, now.size())), r.user));
        return m;
    }

    private Object nearUser(Req r) {
        User me = r.user;
        Double lat = r.doubleOf("latitude"), lng = r.doubleOf("longitude");
        int sex = r.intOf(0, "sex"), dataType = r.intOf(0, "dataType");
        List<User> list = visibleUsers(me).stream().filter(u -> me == null || u.id != me.id)
                .filter(u -> sex == 0 || u.sex == sex).filter(u -> dataType == 0 || u.dataType == dataType)
                .collect(Collectors.toList());
        if (lat != null && lng != null)
            list.sort(Comparator.comparingDouble(u -> u.latitude == null ? Double.MAX_VALUE : Store.distanceMeters(lat, lng, u.latitude, u.longitude)));
        return page(r, cards(list, me));
    }

    private Object nightDate(Req r) {
        User me = auth(r);
        int ageType = r.intOf(0, "agetype"), sex = r.intOf(0, "sex"), distanceType = r.intOf(0, "distance_type");
        String sign = r.text("constellation");
        List<User> list = visibleUsers(me).stream().filter(u -> u.id != me.id).filter(u -> sex == 0 || u.sex == sex)
                .filter(u -> sign == null || sign.equals(Store.constellation(u.birthday))).filter(u -> {
                    int age = Store.age(u.birthday);
                    switch (ageType) {
                        case 1: return age >= 16 && age <= 20;
                        case 2: return age >= 21 && age <= 25;
                        case 3: return age >= 26 && age <= 30;
                        case 4: return age > 30;
                        default: return true;
                    }
                }).collect(Collectors.toList());
        if (list.isEmpty()) throw new Fail("暂时没有匹配的人");
        User match;
        if (distanceType == 1 && me.latitude != null) {
            match = list.stream().filter(u -> u.latitude != null)
                    .min(Comparator.comparingDouble(u -> Store.distanceMeters(me.latitude, me.longitude, u.latitude, u.longitude)))
                    .orElse(list.get(RANDOM.nextInt(list.size())));
        } else {
            match = list.get(RANDOM.nextInt(list.size()));
        }
        return card(match, me);
    }

    // ---- bars ----

    private Bar bar(long id) {
        Bar b = st.bars.get(id);
        if (b == null) throw new Fail("酒吧不存在");
        return b;
    }

    private List<Bar> barsWhere(Predicate<Bar> p) {
        return st.bars.values().stream().filter(p).collect(Collectors.toList());
    }

    /** The bars of the caller's city (citycode, or the city name); all bars when the request names no city. */
    private List<Bar> barsInCity(Req r) {
        String code = r.text("citycode"), name = r.text("cityname");
        if (code == null && name == null) return new ArrayList<>(st.bars.values());
        String plain = name == null ? null : name.replace("市", "");
        return barsWhere(b -> {
            if (b.citycode.equals(code)) return true;
            Map<String, Object> city = findCity(st.seed.cities, b.citycode);
            return plain != null && city != null && plain.equals(String.valueOf(city.get("simplename")).replace("市", ""));
        });
    }

    private long presentToday(Bar b, int sex) {
        long since = Store.todayStart();
        return st.footprints.stream().filter(f -> f.targetId == b.shopId && f.time >= since).map(f -> f.userId).distinct()
                .filter(id -> st.users.get(id).sex == sex).count();
    }

    private Map<String, Object> barItem(Bar b, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("shopId", b.shopId);
        m.put("name", b.name);
        m.put("sorce", b.score);
        m.put("address", b.address);
        m.put("hasparty", b.activityName != null && !b.activityName.isEmpty());
        m.put("dateNum", b.dateNum);
        m.put("barFollow", b.followers.size());
        // femaleNum is shown as the boys present, maleNum as the girls (the app's swap, served as it reads them).
        m.put("femaleNum", presentToday(b, 1));
        m.put("maleNum", presentToday(b, 2));
        m.put("latitude", b.latitude);
        m.put("longitude", b.longitude);
        m.put("vip", b.vip);
        m.put("cover", abs(b.cover));
        m.put("chatRoomId", Integer.parseInt(b.chatRoomId));
        return m;
    }

    private Map<String, Object> shopItem(Bar b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("shopId", b.shopId);
        m.put("name", b.name);
        m.put("image", abs(b.cover));
        m.put("address", b.address);
        m.put("shopType", b.shoplabel);
        m.put("description", b.description);
        m.put("followNum", b.followers.size());
        m.put("commentNum", 0);
        m.put("score", b.score);
        m.put("canBook", false);
        m.put("latitude", b.latitude);
        m.put("longitude", b.longitude);
        return m;
    }

    private Object hiSpaces(Req r) {
        User me = r.user;
        String type = r.text("type") == null ? "sorce" : r.text("type");
        Double lat = r.doubleOf("latitude"), lng = r.doubleOf("longitude");
        List<Map<String, Object>> list = barsInCity(r).stream().map(b -> barItem(b, me)).collect(Collectors.toList());
        Comparator<Map<String, Object>> c;
        boolean descDefault;
        switch (type) {
            case "distance":
                c = Comparator.comparingDouble(m -> lat == null || lng == null ? 0
                        : Store.distanceMeters(lat, lng, (Double) m.get("latitude"), (Double) m.get("longitude")));
                descDefault = false;
                break;
            case "male":
            case "female":
                String key = type.equals("male") ? "maleNum" : "femaleNum";
                c = Comparator.comparingLong(m -> (Long) m.get(key));
                descDefault = true;
                break;
            default:
                c = Comparator.comparingDouble(m -> (Double) m.get("sorce"));
                descDefault = true;
        }
        String order = r.text("order");
        list.sort(order != null ? (order.equals("desc") ? c.reversed() : c) : (descDefault ? c.reversed() : c));
        return page(r, list);
    }

    private Object shopDetails(Req r) {
        Bar b = bar(r.longOf(0, "barid"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("shopId", b.shopId);
        m.put("name", b.name);
        m.put("dateNum", b.dateNum);
        m.put("score", String.valueOf(b.score));
        m.put("isLike", r.user != null && b.followers.containsKey(r.user.id));
        m.put("barFollow", b.followers.size());
        m.put("activityName", b.activityName);
        m.put("activityUrl", b.activityUrl);
        m.put("address", b.address);
        m.put("workTime", b.workTime);
        m.put("shoplabel", b.shoplabel);
        m.put("description", b.description);
        m.put("chatRoomId", b.chatRoomId);
        m.put("isVip", b.vip);
        m.put("latitude", b.latitude);
        m.put("longitude", b.longitude);
        m.put("market", withAbs(b.market, "imgUrl"));
        return m;
    }

    private Object shopFollow(Req r) {
        User me = auth(r);
        Bar b = bar(r.longOf(0, "shopid"));
        boolean follow = r.intOf(1, "type") != 2;
        if (follow && b.followers.containsKey(me.id)) throw new Fail("已经关注过了");
        if (!follow && !b.followers.containsKey(me.id)) throw new Fail("还没有关注");
        if (follow) b.followers.put(me.id, System.currentTimeMillis());
        else b.followers.remove(me.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("operate", follow);
        m.put("fansnum", b.followers.size());
        return m;
    }

    private Object searchShops(Req r) {
        String key = r.text("key");
        List<Map<String, Object>> list = new ArrayList<>();
        if (key != null) for (Bar b : barsWhere(b -> b.name.contains(key) || b.address.contains(key))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("barid", b.shopId);
            m.put("barname", b.name);
            m.put("chatRoom", b.chatRoomId);
            list.add(m);
        }
        return page(r, list);
    }

    private Object keepFoot(Req r) {
        User me = auth(r);
        Bar b = bar(r.longOf(0, "barId", "barid"));
        visit(st.footprints, me.id, b.shopId);
        return myFootList(r);
    }

    private Object myFootList(Req r) {
        User me = auth(r);
        Set<Long> seen = new LinkedHashSet<>();
        for (int i = st.footprints.size() - 1; i >= 0; i--)
            if (st.footprints.get(i).userId == me.id) seen.add(st.footprints.get(i).targetId);
        return page(r, seen.stream().map(id -> barItem(st.bars.get(id), me)).collect(Collectors.toList()));
    }

    /** marketId carries the bar id (the app sends ShopDetailsEntity.getShopId()). */
    private Object callMarket(Req r) {
        User me = auth(r);
        visit(st.calls, me.id, r.longOf(0, "marketId"));
        return true;
    }

    // ---- legacy V1 home and find pages ----

    private Map<String, Object> rankItem(User u, int rank) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", u.nickname);
        m.put("photo", abs(u.photo));
        m.put("sex", u.sex);
        m.put("age", Store.age(u.birthday));
        m.put("starsigns", Store.constellation(u.birthday));
        m.put("popularity", st.popularity(u.id));
        m.put("description", u.desc);
        m.put("rank", rank);
        m.put("userLevel", st.level(st.popularity(u.id)));
        m.put("vip", u.vip);
        m.put("userUrl", String.valueOf(u.id));
        return m;
    }

    private List<Map<String, Object>> ranking(Comparator<User> by) {
        List<User> list = new ArrayList<>(st.users.values());
        list.sort(by);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < Math.min(10, list.size()); i++) out.add(rankItem(list.get(i), i + 1));
        return out;
    }

    private double spent(long userId) {
        return st.orders.values().stream().filter(o -> o.buyer == userId && o.state != 0 && o.state != 4 && o.state != 11)
                .mapToDouble(o -> o.money).sum();
    }

    private Object findPage(Req r) {
        User me = r.user;
        long today = Store.todayStart();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("visitMeNum", me == null ? 0 : st.visits.stream().filter(v -> v.targetId == me.id).count());
        m.put("todayGoldNum", me == null ? 0 : st.gifts.stream().filter(g -> g.targetId == me.id && g.time >= today).mapToInt(g -> g.amount).sum());
        m.put("weiScopePeople", st.tocs.values().stream().map(t -> t.author).distinct().count());
        m.put("popRank", ranking(Comparator.comparingInt(u -> -st.popularity(u.id))));
        m.put("consumeRank", ranking(Comparator.comparingDouble(u -> -spent(u.id))));
        m.put("richRank", ranking(Comparator.comparingDouble(u -> -u.wallet)));
        return m;
    }

    private Object indexPage(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Bar> bars = barsInCity(r);
        m.put("nslr", bars.stream().map(this::shopItem).collect(Collectors.toList()));
        m.put("cus", ranking(Comparator.comparingInt(u -> -st.popularity(u.id))));
        List<Map<String, Object>> topics = new ArrayList<>();
        for (Toc t : newestTopics(r.user)) {
            User a = st.users.get(t.author);
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("name", a.nickname);
            x.put("photo", abs(a.photo));
            x.put("sex", a.sex);
            x.put("age", Store.age(a.birthday));
            x.put("starsigns", Store.constellation(a.birthday));
            x.put("vip", a.vip);
            x.put("text", t.text);
            x.put("scopeName", "");
            x.put("image", t.images.isEmpty() ? "" : abs(t.images.get(0)));
            x.put("voice", t.voice == null ? "" : abs(t.voice));
            x.put("time", t.time);
            x.put("followNum", t.likes.size());
            x.put("commentaryNum", t.comments.size());
            x.put("topicUrl", String.valueOf(t.id));
            topics.add(x);
        }
        m.put("toc", topics.subList(0, Math.min(10, topics.size())));
        List<Map<String, Object>> events = new ArrayList<>();
        for (Bar b : bars) {
            if (b.activityName == null || b.activityName.isEmpty()) continue;
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("name", b.activityName);
            e.put("description", b.description);
            e.put("image", abs(b.cover));
            e.put("url", b.activityUrl);
            e.put("shopId", b.shopId);
            e.put("shopName", b.name);
            e.put("address", b.address);
            e.put("followNum", b.followers.size());
            e.put("followed", r.user != null && b.followers.containsKey(r.user.id));
            e.put("needLogined", false);
            events.add(e);
        }
        m.put("alr", events);
        return m;
    }

    // ---- gifts ----

    private Object gifts(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("giftsList", withAbs(st.seed.gifts, "imgUrl"));
        m.put("categoryList", Store.copy(st.seed.giftCategories));
        m.put("adImage", abs(st.seed.giftAdImage));
        m.put("adUrl", st.seed.giftAdUrl);
        return m;
    }

    /**
     * A gift costs the giver nothing (no price rule is known); it raises the recipient's popularity by its price.
     */
    private Object presentGift(Req r) {
        User me = auth(r);
        User to = user(r.longOf(0, "customerid", "userId"));
        long giftId = r.longOf(0, "id", "giftId");
        Map<String, Object> gift = st.seed.gifts.stream().filter(g -> ((Number) g.get("id")).longValue() == giftId).findFirst()
                .orElseThrow(() -> new Fail("礼物不存在"));
        if (to.id == me.id) throw new Fail("不能送礼物给自己");
        Visit v = visit(st.gifts, me.id, to.id);
        v.amount = ((Number) gift.get("price")).intValue();
        st.addPop(to.id, v.amount);
        logger.info("gift " + giftId + " from " + me.id + " to " + to.id + ": " + r.text("mess", "message"));
        return true;
    }

    // ---- topics ----

    private Toc newTopic(Req r) {
        User me = auth(r);
        Toc t = new Toc();
        t.text = r.text("text") == null ? "" : r.text("text");
        t.images.addAll(splitList(r.text("image")));
        t.voice = r.text("voice");
        t.voiceLength = r.intOf(0, "voiceLength");
        t.scopeId = r.intOf(0, "scopeId");
        if (t.text.trim().isEmpty() && t.images.isEmpty() && t.voice == null) throw new Fail("请输入内容");
        t.id = st.newId();
        t.author = me.id;
        t.time = System.currentTimeMillis();
        st.tocs.put(t.id, t);
        me.score += TOPIC_SCORE;
        st.addPop(me.id, TOPIC_SCORE);
        return t;
    }

    private Object pushTopic(Req r) {
        Toc t = newTopic(r);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("addScore", TOPIC_SCORE);
        m.put("tocid", t.id);
        return m;
    }

    private List<Toc> newestTopics(User viewer) {
        List<Toc> list = st.tocs.values().stream().filter(t -> viewer == null || !st.blocked(viewer.id, t.author)).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    private Toc toc(Req r) {
        Toc t = st.tocs.get(r.longOf(0, "tocid", "tocId"));
        if (t == null) throw new Fail("此话题已删除");
        return t;
    }

    private Map<String, Object> tocItem(Toc t, User viewer) {
        User a = st.users.get(t.author);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("tocuserCode", a.id);
        m.put("name", a.nickname);
        m.put("photourl", abs(a.photo));
        m.put("sex", a.sex);
        m.put("age", String.valueOf(Store.age(a.birthday)));
        m.put("starsign", Store.constellation(a.birthday));
        m.put("lv", st.level(st.popularity(a.id)));
        m.put("vip", a.vip);
        m.put("time", t.time);
        m.put("text", t.text);
        m.put("original", abs(t.images));
        m.put("image", t.images.stream().map(i -> abs(i) + BackendServer.THUMB).collect(Collectors.toList()));
        m.put("fansNum", t.likes.size());
        boolean like = viewer != null && t.likes.containsKey(viewer.id);
        m.put("islike", like);
        m.put("discussNum", t.comments.size());
        m.put("commentUrl", String.valueOf(t.id));
        if (t.voice != null) {
            m.put("voice", abs(t.voice));
            m.put("voiceLength", t.voiceLength);
        }
        return m;
    }

    private Object tocSquare(Req r) {
        return page(r, newestTopics(r.user).stream().map(t -> tocItem(t, r.user)).collect(Collectors.toList()));
    }

    private Object topicsOfUser(Req r) {
        long id = subjectId(r);
        user(id);
        return page(r, newestTopics(null).stream().filter(t -> t.author == id).map(t -> tocItem(t, r.user)).collect(Collectors.toList()));
    }

    private Map<String, Object> commentItem(Comment c) {
        User u = st.users.get(c.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("reportId", c.id);
        m.put("userId", u.id);
        m.put("nickName", u.nickname);
        m.put("photoUrl", abs(u.photo));
        m.put("sex", u.sex);
        m.put("reportContent", c.content);
        m.put("reportTime", display(c.time));
        m.put("addScore", c.addScore);
        m.put("touserid", c.toUserId);
        return m;
    }

    /** TocDetailItemEntity: the list keys plus comments, likers and both like keys. */
    private Object tocDetail(Req r) {
        Toc t = toc(r);
        Map<String, Object> m = tocItem(t, r.user);
        m.put("iskike", m.get("islike"));
        m.put("report", t.comments.stream().map(this::commentItem).collect(Collectors.toList()));
        List<Map<String, Object>> follow = new ArrayList<>();
        List<Long> likers = new ArrayList<>(t.likes.keySet());
        Collections.reverse(likers);
        for (long id : likers) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("followId", id);
            f.put("followPhotoUrl", abs(st.users.get(id).photo));
            follow.add(f);
        }
        m.put("follow", follow);
        return m;
    }

    private Object tocComment(Req r) {
        User me = auth(r);
        Toc t = toc(r);
        String content = need(r, "content");
        Comment c = new Comment();
        c.id = st.newId();
        c.tocId = t.id;
        c.userId = me.id;
        c.toUserId = r.longOf(0, "touserid");
        c.content = content;
        c.time = System.currentTimeMillis();
        c.addScore = COMMENT_SCORE;
        t.comments.add(c);
        me.score += COMMENT_SCORE;
        st.addPop(me.id, COMMENT_SCORE);
        return commentItem(c);
    }

    private Object tocReport(Req r) {
        User me = auth(r);
        Toc t = toc(r);
        if (!t.reports.contains(me.id)) t.reports.add(me.id);
        logger.info("topic " + t.id + " reported by " + me.id);
        return true;
    }

    private Object tocLike(Req r) {
        User me = auth(r);
        Toc t = toc(r);
        boolean like = r.intOf(1, "type") != 2;
        if (like && t.likes.containsKey(me.id)) throw new Fail("已经点过赞了");
        if (!like && !t.likes.containsKey(me.id)) throw new Fail("还没有点赞");
        if (like) {
            t.likes.put(me.id, System.currentTimeMillis());
            if (t.author != me.id) st.addPop(t.author, 1);
        } else {
            t.likes.remove(me.id);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("operate", like);
        m.put("fansnum", t.likes.size());
        return m;
    }

    private Object tocLikers(Req r) {
        Toc t = toc(r);
        List<Long> ids = new ArrayList<>(t.likes.keySet());
        Collections.reverse(ids);
        return page(r, cards(ids.stream().map(st.users::get).collect(Collectors.toList()), r.user));
    }

    private Object deleteComment(Req r) {
        User me = auth(r);
        long id = r.longOf(0, "commentid");
        for (Toc t : st.tocs.values())
            for (Comment c : t.comments)
                if (c.id == id) {
                    if (c.userId != me.id) throw new Fail("只能删除自己的评论");
                    t.comments.remove(c);
                    return true;
                }
        throw new Fail("评论不存在");
    }

    private Object deleteToc(Req r) {
        User me = auth(r);
        Toc t = toc(r);
        if (t.author != me.id) throw new Fail("只能删除自己的话题");
        st.tocs.remove(t.id);
        return true;
    }

    // ---- profiles and album ----

    private List<String> tocPics(long userId) {
        return newestTopics(null).stream().filter(t -> t.author == userId && !t.images.isEmpty())
                .map(t -> abs(t.images.get(0))).collect(Collectors.toList());
    }

    private int headImageNum(User u) {
        int i = u.photos.indexOf(u.photo);
        if (i < 0) i = abs(u.photos).indexOf(abs(u.photo));
        return Math.max(i, 0);
    }

    /** The profile entities: "v2" PersonalCenterEntity, "v3" PersonalCenterEntityV3, "me" ForMe, "edit" ForEdit. */
    private Map<String, Object> profile(User u, User viewer, String kind) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(kind.equals("v3") ? "userId" : "userid", u.id);
        m.put("nickName", u.nickname);
        m.put("age", Store.age(u.birthday));
        m.put("sex", u.sex);
        m.put("starSign", Store.constellation(u.birthday));
        m.put("hiCode", u.hiCode);
        m.put("description", u.desc);
        m.put("birthday", u.birthday);
        m.put("carName", u.carName);
        m.put("carPhotoUrl", abs(u.carPhoto));
        m.put("job", u.job);
        m.put("haunt", u.haunt);
        m.put("emUserName", u.emUser);
        if (!kind.equals("v2")) m.put("headImageUrl", abs(u.photo));
        if (kind.equals("edit")) return m;
        List<String> pics = tocPics(u.id);
        m.put("tocPicArr", pics);
        m.put("tocNum", (int) st.tocs.values().stream().filter(t -> t.author == u.id).count());
        m.put("uploadArr", abs(u.photos));
        if (kind.equals("me")) return m;
        m.put("imgArr", u.photos.stream().map(p -> abs(p) + BackendServer.THUMB).collect(Collectors.toList()));
        if (kind.equals("v2")) {
            m.put("headImageNum", headImageNum(u));
            return m;
        }
        m.put("isFriend", viewer != null && st.isFriend(viewer.id, u.id));
        m.put("timestamp", String.valueOf(u.lastActive));
        if (u.latitude != null) {
            m.put("latitude", u.latitude);
            m.put("lontitude", u.longitude);
            m.put("longitude", u.longitude);
        }
        if (viewer != null && viewer.latitude != null && u.latitude != null)
            m.put("distance", String.valueOf(Math.round(Store.distanceMeters(viewer.latitude, viewer.longitude, u.latitude, u.longitude))));
        return m;
    }

    /** The user a profile request names by "id", or the caller. */
    private static long subjectId(Req r) {
        return r.text("id") != null ? r.longOf(0, "id") : auth(r).id;
    }

    private Object personalCenterV2(Req r) {
        long id = subjectId(r);
        return profile(user(id), r.user, "v2");
    }

    /** Another user's profile; a signed-in viewer other than the owner is recorded as a visitor. */
    private Object personalCenterV3(Req r) {
        long id = subjectId(r);
        User u = user(id);
        if (r.user != null && r.user.id != u.id) {
            visit(st.visits, r.user.id, u.id);
            st.addPop(u.id, 1);
        }
        return profile(u, r.user, "v3");
    }

    private Object visitors(Req r) {
        User me = auth(r);
        Set<Long> ids = new LinkedHashSet<>();
        for (int i = st.visits.size() - 1; i >= 0; i--) if (st.visits.get(i).targetId == me.id) ids.add(st.visits.get(i).userId);
        return page(r, cards(ids.stream().map(st.users::get).collect(Collectors.toList()), me));
    }

    private Object personalUpdate(Req r) {
        User u = auth(r);
        if (r.text("nickName") != null) u.nickname = r.text("nickName");
        if (r.text("description") != null) u.desc = r.text("description");
        if (r.text("birthday") != null) u.birthday = r.text("birthday");
        if (r.text("carName") != null) u.carName = r.text("carName");
        if (r.text("job") != null) u.job = r.text("job");
        if (r.text("haunt") != null) u.haunt = r.text("haunt");
        for (String p : splitList(r.text("uploadUrl"))) if (!u.photos.contains(p) && !abs(u.photos).contains(abs(p))) u.photos.add(p);
        if (r.text("headImageUrl") != null) u.photo = r.text("headImageUrl");
        return authJson(u, currentToken(r));
    }

    private Object updatePersonCenter(Req r) {
        User u = auth(r);
        String type = need(r, "type"), value = r.text("updatevalue") == null ? "" : r.text("updatevalue");
        switch (type) {
            case "nickName": u.nickname = value; break;
            case "desc": u.desc = value; break;
            case "haunt": u.haunt = value; break;
            case "photourl": u.photo = value; break;
            case "BirthDate": u.birthday = value; break;
            case "job": u.job = value; break;
            default: throw new Fail("不能修改" + type);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nickName", u.nickname);
        m.put("userid", u.id);
        m.put("birthday", u.birthday);
        m.put("job", u.job);
        m.put("haunt", u.haunt);
        m.put("description", u.desc);
        return m;
    }

    private Map<String, Object> album(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("imgArr", abs(u.photos));
        return m;
    }

    private Object photoAdd(Req r) {
        User u = auth(r);
        List<String> add = splitList(r.text("photoArr"));
        if (add.isEmpty()) throw new Fail("没有照片");
        u.photos.addAll(add);
        return album(u);
    }

    /** photoArr carries the 0-based index of the photo in the album list. */
    private Object photoSub(Req r) {
        User u = auth(r);
        int i = r.intOf(-1, "photoArr");
        if (i < 0 || i >= u.photos.size()) throw new Fail("照片不存在");
        u.photos.remove(i);
        return album(u);
    }

    // ---- services, orders ----

    private Service service(long id) {
        Service s = st.services.get(id);
        if (s == null || s.state == 2) throw new Fail("服务不存在");
        return s;
    }

    private Service service(Order o) {
        return st.services.get(o.serviceId);
    }

    private Map<String, Object> serviceItem(Service s, User viewer) {
        User u = st.users.get(s.owner);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("serviceId", s.id);
        m.put("img", s.images.stream().map(i -> abs(i) + BackendServer.SERVICE_THUMB).collect(Collectors.toList()));
        m.put("nickname", u.nickname);
        m.put("describe", s.desc);
        m.put("age", Store.age(u.birthday));
        m.put("sex", u.sex);
        m.put("rtime", s.rtime);
        m.put("serviceType", s.serviceType == 1 ? "线上" : "线下");
        m.put("address", s.address);
        m.put("className", s.title);
        m.put("serviceObject", s.serviceObject == 1 ? "男" : s.serviceObject == 2 ? "女" : "不限");
        m.put("lv", st.level(st.popularity(u.id)));
        m.put("monAndSunDay", s.monAndSunday);
        m.put("price", s.price + "元/" + s.unit);
        m.put("photourl", abs(u.photo));
        String[] pos = s.position == null ? new String[0] : s.position.split(",");
        Double lng = pos.length == 2 ? parseDouble(pos[0]) : u.longitude, lat = pos.length == 2 ? parseDouble(pos[1]) : u.latitude;
        if (lat != null && lng != null) {
            m.put("longitude", lng);
            m.put("latitude", lat);
        }
        m.put("distance", viewer != null && viewer.latitude != null && lat != null
                ? Store.distanceMeters(viewer.latitude, viewer.longitude, lat, lng) : 0d);
        m.put("emUserName", u.emUser);
        m.put("vip", u.vip);
        m.put("constellation", Store.constellation(u.birthday));
        m.put("userId", u.id);
        m.put("userOrderTotal", st.orders.values().stream().filter(o -> o.seller == u.id && o.state == 10).count());
        return m;
    }

    private static Double parseDouble(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The market; 0 in any of the three classes means all (the rent pane's first load sends 0 for each). */
    private Object serviceList(Req r) {
        int one = r.intOf(0, "oneClass"), two = r.intOf(2, "twoClass"), three = r.intOf(0, "threeClass");
        List<Service> list = st.services.values().stream().filter(s -> s.state == 0 && (two == 0 || s.type == two))
                .filter(s -> s.type != 1 || s.paid).filter(s -> one == 0 || s.classId == one)
                .filter(s -> three == 0 || st.users.get(s.owner).sex == three)
                .filter(s -> r.user == null || !st.blocked(r.user.id, s.owner)).collect(Collectors.toList());
        Collections.reverse(list);
        return page(r, list.stream().map(s -> serviceItem(s, r.user)).collect(Collectors.toList()));
    }

    /**
     * A new listing: a service (type 2) is listed at once; a bounty (type 1) waits for its deposit, which the app
     * pays through Alipay ("悬赏-uid-id"), so it shows in the market only once confirmPayment reports it.
     */
    private Object addService(Req r) {
        User me = auth(r);
        Service s = new Service();
        s.type = r.intOf(2, "type");
        s.classId = r.intOf(9, "classId");
        s.price = r.intOf(0, "price");
        if (s.type != 1 && s.type != 2) throw new Fail("类型错误");
        if (s.classId < 1 || s.classId > 9) throw new Fail("请选择分类");
        if (s.price < 1 || s.price > 2000) throw new Fail("价格须在1到2000元之间");
        s.desc = need(r, "desc");
        s.monAndSunday = r.text("monAndSunday", "monAndSunDay");
        if (s.monAndSunday == null || !s.monAndSunday.matches("[01]{21}")) throw new Fail("请选择服务时间");
        s.images.addAll(splitList(r.text("img")));
        s.unit = r.text("company") == null ? "小时" : r.text("company");
        s.serviceType = r.intOf(1, "serviceType");
        s.serviceObject = r.intOf(0, "serviceObject");
        s.address = r.text("address") == null ? "" : r.text("address");
        if (s.serviceType == 2 && s.address.isEmpty()) throw new Fail("请填写地址");
        s.title = r.text("t_Title") == null ? CLASS_NAMES[s.classId] : r.text("t_Title");
        s.position = r.text("position");
        s.name = r.text("name");
        s.tel = r.text("tel");
        s.id = st.newId();
        s.owner = me.id;
        s.rtime = System.currentTimeMillis();
        st.services.put(s.id, s);
        r.other = String.valueOf(s.id);
        r.msg = "发布成功";
        return true;
    }

    private Object myIssues(Req r) {
        User me = auth(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Service s : st.services.values()) {
            if (s.owner != me.id || s.state == 2) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sid", s.id);
            m.put("title", s.title);
            m.put("money", String.valueOf(s.price));
            m.put("unit", s.unit);
            m.put("img", s.images.isEmpty() ? List.of(abs(me.photo)) : abs(s.images));
            m.put("serviceTime", display(s.rtime));
            m.put("address", s.serviceType == 1 ? "" : s.address);
            m.put("state", s.state);
            list.add(0, m);
        }
        return page(r, list);
    }

    private Object updateMyService(Req r) {
        User me = auth(r);
        Service s = service(r.longOf(0, "sId", "sid"));
        if (s.owner != me.id) throw new Fail("只能修改自己发布的服务");
        int state = r.intOf(-1, "state");
        if (state < 0 || state > 2) throw new Fail("状态错误");
        s.state = state;
        r.msg = state == 0 ? "已上架" : state == 1 ? "已下架" : "已删除";
        return true;
    }

    private Object addOrder(Req r, int type) {
        User me = auth(r);
        Service s = service(r.longOf(0, "serviceId"));
        if (s.type != type) throw new Fail("服务不存在");
        if (s.state != 0) throw new Fail("该服务已下架");
        if (s.owner == me.id) throw new Fail("不能购买自己发布的服务");
        Order o = new Order();
        o.id = st.newId();
        o.orderNum = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + o.id;
        o.serviceId = s.id;
        o.buyer = me.id;
        o.seller = s.owner;
        o.serviceTime = r.text("serviceTime") == null ? "" : r.text("serviceTime");
        o.serviceNum = Math.max(1, r.intOf(1, "serviceNum"));
        o.msgToUser = r.text("msgToUser") == null ? "" : r.text("msgToUser");
        o.contactMode = r.text("contactMode") == null ? "" : r.text("contactMode");
        o.name = r.text("name") == null ? "" : r.text("name");
        o.address = r.text("address") == null ? "" : r.text("address");
        o.money = s.price * o.serviceNum;
        o.rtime = System.currentTimeMillis();
        st.orders.put(o.id, o);
        r.other = o.orderNum;
        r.msg = "下单成功";
        return true;
    }

    private Map<String, Object> person(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.id);
        m.put("nickname", u.nickname);
        m.put("sex", u.sex);
        m.put("desc", u.desc);
        m.put("photourl", abs(u.photo));
        m.put("constellation", Store.constellation(u.birthday));
        m.put("age", Store.age(u.birthday));
        m.put("lv", st.level(st.popularity(u.id)));
        m.put("thisPop", st.weekPop(u.id, 0));
        m.put("lastPop", st.weekPop(u.id, 1));
        m.put("vip", u.vip);
        m.put("emUserName", u.emUser);
        return m;
    }

    private Map<String, Object> orderItem(Order o) {
        Service s = service(o);
        User seller = st.users.get(o.seller), buyer = st.users.get(o.buyer);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", o.id);
        m.put("serviceId", o.serviceId);
        m.put("userId", o.seller);
        m.put("buyUserId", o.buyer);
        m.put("serviceTime", o.serviceTime);
        m.put("serviceNum", o.serviceNum);
        m.put("msgToUser", o.msgToUser);
        m.put("contactMode", o.contactMode);
        m.put("state", o.state);
        m.put("rTime", o.rtime);
        m.put("orderNum", o.orderNum);
        m.put("money", String.valueOf(o.money));
        m.put("name", o.name);
        m.put("address", o.address);
        m.put("buyUserInformation", person(buyer));
        m.put("releasedByPeople", person(seller));
        m.put("title", s.title);
        m.put("price", String.valueOf(s.price));
        m.put("imgurl", s.images.isEmpty() ? List.of(abs(seller.photo)) : abs(s.images));
        m.put("online", s.serviceType == 1 ? "线上" : "线下");
        m.put("taTel", s.tel != null ? s.tel : seller.telephone == null ? "" : seller.telephone);
        return m;
    }

    /** Order lists; the tab filter: 0 all, 1 awaiting acceptance, 2 awaiting service, 3 refunds. */
    private Object orders(Req r, Predicate<Order> mine) {
        auth(r);
        int tab = r.intOf(0, "state");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : st.orders.values()) {
            if (!mine.test(o)) continue;
            boolean in;
            switch (tab) {
                case 1: in = o.state == 1; break;
                case 2: in = o.state == 2 || o.state == 3; break;
                case 3: in = o.state == 5 || o.state == 7 || o.state == 8 || o.state == 9; break;
                default: in = true;
            }
            if (in) list.add(0, orderItem(o));
        }
        return page(r, list);
    }

    private Order order(Req r, User me) {
        Order o = st.orders.get(r.longOf(0, "oId", "oid"));
        if (o == null || (o.buyer != me.id && o.seller != me.id)) throw new Fail("订单不存在");
        return o;
    }

    private Object orderDetail(Req r) {
        return orderItem(order(r, auth(r)));
    }

    /*
     * Order states: 0 unpaid, 1 paid, 2 accepted, 3 served, 4 cancelled by the buyer, 5 refunded before acceptance,
     * 6 cancelled by the seller (refunded), 7 refund requested, 8 refund agreed, 9 refund refused, 10 completed.
     * Each entry: from-state, to-state, whether the buyer (true) or the seller (false) makes the move.
     */
    private static final int[][] BUYER_MOVES = {{0, 4}, {1, 5}, {2, 7}, {3, 7}, {3, 10}, {9, 10}};
    private static final int[][] SELLER_MOVES = {{1, 6}, {1, 2}, {2, 6}, {2, 3}, {7, 8}, {7, 9}};

    private Object changeOrderState(Req r) {
        User me = auth(r);
        Order o = order(r, me);
        int to = r.intOf(-1, "state");
        boolean allowed = false;
        for (int[] m : o.buyer == me.id ? BUYER_MOVES : SELLER_MOVES) allowed |= m[0] == o.state && m[1] == to;
        if (!allowed) throw new Fail("订单当前状态不能进行此操作");
        o.state = to;
        Service s = service(o);
        if (to == 5 || to == 6 || to == 8) {
            credit(o.buyer, o, "退款-" + s.title, o.seller);
            r.msg = "已退款到买家钱包";
        } else if (to == 10) {
            credit(o.seller, o, "收入-" + s.title, o.buyer);
            r.msg = "订单已完成";
        } else {
            r.msg = "操作成功";
        }
        return true;
    }

    private Bill bill(long userId, String title, double money, long counterpart, Order o) {
        User u = st.users.get(userId);
        Bill b = new Bill();
        b.id = st.newId();
        b.userId = userId;
        b.title = title;
        b.money = money;
        b.time = System.currentTimeMillis();
        b.counterpartId = counterpart;
        b.balance = u.wallet;
        b.type = 1;
        if (o != null) {
            Service s = service(o);
            b.orderNum = o.orderNum;
            b.serviceTitle = s.title;
            b.serviceType = s.serviceType == 1 ? "线上" : "线下";
        }
        st.bills.put(b.id, b);
        return b;
    }

    private void credit(long userId, Order o, String title, long counterpart) {
        st.users.get(userId).wallet += o.money;
        bill(userId, title, o.money, counterpart, o).income = true;
    }

    private Object deleteOrder(Req r) {
        User me = auth(r);
        Order o = order(r, me);
        if (o.state < 4 || o.state == 7) throw new Fail("订单未结束，不能删除");
        if (r.intOf(1, "state") == 2) {
            if (o.seller != me.id) throw new Fail("订单不存在");
            o.delSeller = true;
        } else {
            if (o.buyer != me.id) throw new Fail("订单不存在");
            o.delBuyer = true;
        }
        r.msg = "删除成功";
        return true;
    }

    /** The Alipay notification stand-in (see BackendServer.confirmPayment). */
    static boolean confirmPayment(Store st, String description) {
        String[] p = description == null ? new String[0] : description.split("-", 3);
        if (p.length != 3) return false;
        if (p[0].equals("求赏")) {
            for (Order o : st.orders.values())
                if ((o.orderNum.equals(p[2]) || String.valueOf(o.id).equals(p[2])) && o.state == 0) {
                    o.state = 1;
                    Endpoints e = new Endpoints(st);
                    e.bill(o.buyer, "支付-" + e.service(o).title, o.money, o.seller, o).income = false;
                    return true;
                }
        } else if (p[0].equals("悬赏")) {
            Service s = st.services.get(parseLong(p[2]));
            if (s != null && s.type == 1 && !s.paid) {
                s.paid = true;
                return true;
            }
        }
        return false;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- wallet ----

    private Object wallet(Req r) {
        User u = auth(r);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.id);
        m.put("sex", u.sex);
        m.put("photoUrl", abs(u.photo));
        m.put("nickName", u.nickname);
        m.put("score", u.score);
        m.put("wallet", Math.round(u.wallet * 100) / 100.0);
        m.put("alipay", u.alipay != null);
        m.put("alipayNumber", u.alipay == null ? "" : u.alipay);
        return m;
    }

    private Object bindAlipay(Req r) {
        User u = auth(r);
        String account = need(r, "alipay");
        if (!account.matches("1\\d{10}") && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("请输入正确的支付宝账号");
        u.alipay = account;
        r.msg = "绑定成功";
        return true;
    }

    private Object drawCash(Req r) {
        User u = auth(r);
        int money = r.intOf(0, "money");
        if (u.alipay == null) throw new Fail("请先绑定支付宝");
        if (money < 50) throw new Fail("提现金额不能少于50元");
        if (money > u.wallet) throw new Fail("余额不足");
        u.wallet -= money;
        Bill b = bill(u.id, "提现-" + u.alipay, money, u.id, null);
        b.type = 2;
        r.msg = "提现申请已提交";
        return true;
    }

    /** Bill tabs: 0 all, 1 income (收入, 退款), 2 expense. */
    private Object myBills(Req r) {
        User me = auth(r);
        int tab = r.intOf(0, "state");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bill b : st.bills.values()) {
            if (b.userId != me.id || (tab == 1 && !b.income) || (tab == 2 && b.income)) continue;
            User c = st.users.get(b.counterpartId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("billId", b.id);
            m.put("billTitle", b.title);
            m.put("billMoney", String.format(Locale.ROOT, "%.2f", b.money));
            m.put("billTime", b.time);
            m.put("orderNum", b.orderNum);
            m.put("userUrl", abs(c.photo));
            m.put("yue", String.format(Locale.ROOT, "%.2f", b.balance));
            m.put("sex", c.sex);
            m.put("nickname", c.nickname);
            m.put("serviceTitle", b.serviceTitle == null ? "" : b.serviceTitle);
            m.put("time", display(b.time));
            list.add(0, m);
        }
        return page(r, list);
    }

    private Object billDetails(Req r) {
        User me = auth(r);
        Bill b = st.bills.get(r.longOf(0, "bid"));
        if (b == null || b.userId != me.id) throw new Fail("账单不存在");
        User c = st.users.get(b.counterpartId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("money", String.format(Locale.ROOT, "%.2f", b.money));
        m.put("sex", c.sex);
        m.put("nickName", b.type == 2 ? b.title : c.nickname);
        m.put("serviceType", b.type == 2 ? "提现" : b.serviceType);
        m.put("time", b.time);
        m.put("orderNumber", b.type == 2 ? String.valueOf(b.id) : b.orderNum);
        m.put("userImgUrl", abs(c.photo));
        return m;
    }

    /** The users who signed up with my invitation code; no commission rule is known, so the total stays 0. */
    private Object family(Req r) {
        User me = auth(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : st.users.values()) {
            if (u.inviterId != me.id) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", u.id);
            m.put("nickName", u.nickname);
            m.put("photoUrl", abs(u.photo));
            m.put("sex", u.sex);
            list.add(m);
        }
        r.other = "0";
        return page(r, list);
    }
}
