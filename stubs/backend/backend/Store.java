/*
 * Stand-in for the app's backend, which can't be had: the in-memory state of the replacement server
 * (users, sessions, SMS codes, contacts, topics, bars, services, orders, wallet, gifts, uploads...) and
 * the seed data that no endpoint creates (cities, bars, ads, gifts, levels, the version on offer),
 * read from backend-seed.json on the class path.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    static class User {
        long id;
        String telephone, password, nickname = "", birthday = "", photo = "", desc = "", job = "", haunt = "";
        String carName = "", carPhoto = "", invitecode, emUser, emPassword, qqOpenid, wxOpenid, alipay;
        int sex, hiCode, score, vip, sale, dataType;
        long createTime, vipStart, vipEnd, lastActive;
        boolean barMaster, thirdLogin;
        long inviterId;
        Double latitude, longitude;
        double wallet;
        final List<String> photos = new ArrayList<>();
    }

    static class Sms {
        String id, telephone, code;
        long expiry;
    }

    static class Apply {
        long from, to, time;
        int status; // 0 pending, 1 accepted, 2 rejected
        String message;
    }

    static class Toc {
        long id, author, time;
        String text = "", voice;
        int voiceLength, scopeId;
        final List<String> images = new ArrayList<>();
        final Map<Long, Long> likes = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
        final List<Long> reports = new ArrayList<>();
    }

    static class Comment {
        long id, tocId, userId, toUserId, time;
        String content;
        int addScore;
    }

    /** A bar as seeded; followers and chat-room members are live state. */
    static class Bar {
        long shopId;
        String citycode, name, cover, address, workTime, shoplabel, description, activityName, activityUrl, chatRoomId;
        double latitude, longitude, score;
        int vip, dateNum;
        List<Map<String, Object>> market = new ArrayList<>(), movies = new ArrayList<>(), wines = new ArrayList<>();
        transient Map<Long, Long> followers;
        transient Set<Long> members;
    }

    /** A visit, footprint, marketing call or gift (amount = the gift's price): who, to whom or where, when. */
    static class Visit {
        long userId, targetId, time;
        int amount;
    }

    static class Service {
        long id, owner, rtime;
        int type, classId, price, serviceType, serviceObject, state;
        boolean paid;
        String title, desc, unit, address, position, name, tel, monAndSunday;
        final List<String> images = new ArrayList<>();
    }

    static class Order {
        long id, serviceId, buyer, seller, rtime;
        String orderNum, serviceTime, msgToUser, contactMode, name, address;
        int serviceNum, money, state;
        boolean delBuyer, delSeller;
    }

    static class Bill {
        long id, userId, counterpartId, time;
        String title, orderNum, serviceTitle, serviceType;
        double money, balance;
        int type; // 1 order money, 2 withdrawal
        boolean income;
    }

    static class Pop {
        long userId, time;
        int amount;
    }

    static class Upload {
        byte[] bytes;
        String contentType;
    }

    static class Seed {
        List<Map<String, Object>> cities;
        List<Bar> bars;
        List<Map<String, Object>> adsV1, adsV2, giftCategories, gifts, levels;
        String giftAdImage, giftAdUrl;
        Map<String, Object> version;
    }

    /** Whole numbers in seeded objects stay whole (no 1.0 on the wire). */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    final Seed seed;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    final Map<String, String> verifyKeys = new HashMap<>();
    final Map<Long, Map<Long, String>> friends = new HashMap<>();
    final List<Apply> applies = new ArrayList<>();
    final Map<Long, Set<Long>> black = new HashMap<>();
    final Map<Long, Toc> tocs = new LinkedHashMap<>();
    final Map<Long, Bar> bars = new LinkedHashMap<>();
    final List<Visit> footprints = new ArrayList<>(), calls = new ArrayList<>(), visits = new ArrayList<>();
    final List<Visit> gifts = new ArrayList<>();
    final Map<Long, Service> services = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Long, Bill> bills = new LinkedHashMap<>();
    final List<Pop> pops = new ArrayList<>();
    final Map<String, String> wxCodes = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<Map<String, String>> errorReports = new ArrayList<>();
    private long nextId = 1;

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/backend-seed.json"),
                StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("backend-seed.json not readable from the class path", e);
        }
        for (Bar b : seed.bars) {
            b.followers = new LinkedHashMap<>();
            b.members = new LinkedHashSet<>();
            bars.put(b.shopId, b);
        }
    }

    long newId() {
        return nextId++;
    }

    User userByTel(String tel) {
        for (User u : users.values()) if (tel != null && tel.equals(u.telephone)) return u;
        return null;
    }

    boolean isFriend(long a, long b) {
        return friends.getOrDefault(a, Map.of()).containsKey(b);
    }

    /** True when either side has blacklisted the other. */
    boolean blocked(long a, long b) {
        return black.getOrDefault(a, Set.of()).contains(b) || black.getOrDefault(b, Set.of()).contains(a);
    }

    void addPop(long userId, int amount) {
        Pop p = new Pop();
        p.userId = userId;
        p.amount = amount;
        p.time = System.currentTimeMillis();
        pops.add(p);
    }

    int popularity(long userId) {
        int n = 0;
        for (Pop p : pops) if (p.userId == userId) n += p.amount;
        return n;
    }

    /** Popularity gained in the week that starts {@code weeksAgo} weeks before this one (weeks start on Monday). */
    int weekPop(long userId, int weeksAgo) {
        long start = weekStart() - weeksAgo * 7L * 86400000L, end = start + 7L * 86400000L;
        int n = 0;
        for (Pop p : pops) if (p.userId == userId && p.time >= start && p.time < end) n += p.amount;
        return n;
    }

    static long weekStart() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(todayStart());
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return c.getTimeInMillis();
    }

    static long todayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Level index 0..7 from the seeded thresholds. */
    int level(int popularity) {
        int lv = 0;
        for (int i = 0; i < seed.levels.size(); i++)
            if (popularity >= ((Number) seed.levels.get(i).get("min")).intValue()) lv = i;
        return lv;
    }

    String levelTitle(int lv) {
        return (String) seed.levels.get(Math.min(lv, seed.levels.size() - 1)).get("title");
    }

    int nextLevelPopularity(int lv) {
        int i = Math.min(lv + 1, seed.levels.size() - 1);
        return ((Number) seed.levels.get(i).get("min")).intValue();
    }

    static int age(String birthday) {
        int[] ymd = ymd(birthday);
        if (ymd == null) return 0;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - ymd[0];
        if (now.get(Calendar.MONTH) + 1 < ymd[1]
                || (now.get(Calendar.MONTH) + 1 == ymd[1] && now.get(Calendar.DAY_OF_MONTH) < ymd[2])) age--;
        return Math.max(age, 0);
    }

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** The sign name of a yyyy-MM-dd birthday, "" when unknown (clients call equals on it). */
    static String constellation(String birthday) {
        int[] ymd = ymd(birthday);
        if (ymd == null || ymd[1] < 1 || ymd[1] > 12) return "";
        return ymd[2] < SIGN_START[ymd[1] - 1] ? SIGNS[ymd[1] - 1] : SIGNS[ymd[1]];
    }

    private static int[] ymd(String date) {
        if (date == null) return null;
        String[] p = date.trim().split("-");
        if (p.length != 3) return null;
        try {
            return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, Math.min(2, p[2].length())))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** A deep copy of a seeded JSON object list, so answers never alias the seed. */
    static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
        return GSON.fromJson(GSON.toJson(list), new TypeToken<List<Map<String, Object>>>() {}.getType());
    }
}
