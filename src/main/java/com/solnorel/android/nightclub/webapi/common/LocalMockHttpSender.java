/*
 * Builds canned JSON responses for the app's web API endpoints and registers each one through the
 * inherited putMockResponse, under an HTTP method and a URL made from HOST plus a /v1 path. Every
 * mock method follows the same steps: it builds the URL, fills entity objects with fixed sample
 * values, and wraps them with ResponseEntity.create so the code is CODE_SUCCESS. It then
 * serializes the wrapper with the shared Gson instance, registers it and trace-logs it. The
 * constructor registers nothing, so an endpoint gets a response only after its mock method has run
 * on the object from getInstance. makeKey turns a method and URL into a key with the query string
 * dropped.
 */
package com.solnorel.android.nightclub.webapi.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solnorel.android.nightclub.webapi.entity.ContactItemEntity;
import com.solnorel.android.nightclub.webapi.entity.EventsItemEntity;
import com.solnorel.android.nightclub.webapi.entity.FindPageEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceAdItemEntity;
import com.solnorel.android.nightclub.webapi.entity.IndexPageEntity;
import com.solnorel.android.nightclub.webapi.entity.SearchUserItemEntity;
import com.solnorel.android.nightclub.webapi.entity.ShopsItemEntity;
import com.solnorel.android.nightclub.webapi.entity.TopicItemEntity;
import com.solnorel.android.nightclub.webapi.entity.UserInfoEntity;
import com.solnorel.android.nightclub.webapi.entity.UserRankItemEntity;
import com.solnorel.legolas.httpsender.MockHttpSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalMockHttpSender extends MockHttpSender {

	/**
	 * Set by getInstance on its first call; the private constructor leaves getInstance as the way
	 * to obtain an object.
	 */
	private static LocalMockHttpSender instance;

	private static Logger logger = LoggerFactory.getLogger(LocalMockHttpSender.class);

	/**
	 * Each mock appends its own /v1 path to this and registers that exact string, with no query
	 * part.
	 */
	private static final String HOST = "http://server.nightclub.example:8080/Sxyehi";

	private LocalMockHttpSender() {
		// do nothing
	}

	/**
	 * Creates the object on the first call and hands back that same object on every later call.
	 */
	public static LocalMockHttpSender getInstance() {
		if (instance == null) {
			instance = new LocalMockHttpSender();
		}

		return instance;
	}

	/**
	 * Shared by all mock methods to turn the ResponseEntity wrapper into the response body;
	 * default settings mean null fields are left out of the JSON.
	 */
	private Gson gson = new GsonBuilder().create();

	/**
	 * Joins the method and the URL with everything from the last '?' on removed, so query
	 * parameters don't change the key. For example, GET with HOST + "/v1/userinfo?id=3" gives
	 * "GET_" + HOST + "/v1/userinfo", and a null or empty URL gives "GET_".
	 */
	@Override
	protected String makeKey(String method, String url) {
		String link = "";
		if (!TextUtils.isEmpty(url)) {
			// The cut is at the last '?', so "/a?b?c" keeps "/a?b".
			if (url.indexOf("?") >= 0) {
				link = url.substring(0, url.lastIndexOf("?"));
			} else {
				link = url;
			}
		}
		return String.format("%s_%s", method, link);
	}

	/**
	 * The result is a UserInfoEntity with only its default field values; mockSignup and
	 * mockGetUserinfo register the same shape for their own paths.
	 */
	public void mockAuthorize() {
		logger.debug("mockAuthorize");
		String url = HOST + "/v1/authorize";
		String response, method = "GET";

		UserInfoEntity info = new UserInfoEntity();

		response = gson.toJson(ResponseEntity.create(info));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockSignup() {
		logger.debug("mockSignup");
		String url = HOST + "/v1/register";
		String response, method = "GET";

		UserInfoEntity info = new UserInfoEntity();

		response = gson.toJson(ResponseEntity.create(info));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockSendsms() {
		logger.debug("mockSendsms");
		String url = HOST + "/v1/sendsms";
		String response, method = "GET";

		// The result is a plain string, so the JSON result field is a string rather than an
		// object.
		response = gson.toJson(ResponseEntity.create("1231"));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockVerifysms() {
		logger.debug("mockVerifysms");
		String url = HOST + "/v1/verifysms";
		String response, method = "GET";

		response = gson.toJson(ResponseEntity.create("11111111"));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockResetPassword() {
		logger.debug("mockResetPassword");
		String url = HOST + "/v1/resetpassword";
		String response, method = "GET";

		// A non-null true result, so a parsed copy of this response passes isSuccess.
		response = gson.toJson(ResponseEntity.create(true));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockGetUserinfo() {
		logger.debug("mockGetUserinfo");
		String url = HOST + "/v1/userinfo";
		String response, method = "GET";

		UserInfoEntity info = new UserInfoEntity();

		response = gson.toJson(ResponseEntity.create(info));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockReportError() {
		logger.debug("mockGetShop");
		String url = HOST + "/v1/reporterror";
		// Registered under POST, unlike the other mocks, so the method half of the pair differs
		// from theirs.
		String response, method = "POST";

		response = gson.toJson(ResponseEntity.create(true));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockIndexPageAds() {
		logger.debug("mockIndexPageAds");
		String url = HOST + "/v1/homepage";
		String response, method = "GET";

		List<HiSpaceAdItemEntity> list = new ArrayList<HiSpaceAdItemEntity>();
		String[] ADS_URL = { "assets://img/ad_1.jpg",
				"assets://img/ad_2.jpg", "assets://img/ad_3.jpg", };
		// One ad per image path; the index i goes into the link and the name, so the three items
		// differ.
		for (int i = 0; i < ADS_URL.length; i++) {
			HiSpaceAdItemEntity item = new HiSpaceAdItemEntity();
			item.setAdUrl("http://www.baidu.com?item=" + i);
			item.setName("广告" + i);
			item.setImage(ADS_URL[i]);
			item.setNeedLogined(false);
			list.add(item);
		}

		response = gson.toJson(ResponseEntity.create(list));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockIndexPage() {
		logger.debug("mockIndexPage");
		String url = HOST + "/v1/FirstPageAPI";
		String response, method = "GET";

		// Each block below fills one list of the page with fixed-size sample data: 8 shops, then 3
		// events, 3 ranked users and 3 topics.
		IndexPageEntity indexPageEntity = new IndexPageEntity();
		{
			// 热门商铺
			List<ShopsItemEntity> hotShopsList = new ArrayList<ShopsItemEntity>();
			for (int i = 0; i < 8; i++) {
				ShopsItemEntity item = new ShopsItemEntity();
				item.setName("商铺" + i);
				item.setImage("assets://img/shop_img1.png");
				hotShopsList.add(item);
			}
			indexPageEntity.setHotShopsList(hotShopsList);
		}

		{
			// 近期活动
			List<EventsItemEntity> newEvents = new ArrayList<EventsItemEntity>();
			for (int i = 0; i < 3; i++) {
				EventsItemEntity item = new EventsItemEntity();
				item.setName("活动" + i);
				item.setName("情歌王子东来东往名人乐巢Bar歌友见面会");
				item.setDescription("2014年9月19日 19：30");
				item.setShopName("名人乐巢Bar");
				item.setShopId(1);
				item.setFollowNum(125);
				item.setFollowed(false);
				item.setImage("assets://img/img_activity.png");
				item.setUrl("http://bar.nightclub.example:8080/jyehi/Hi_BarDetail.jsp?shopid=1");
				newEvents.add(item);
			}
			indexPageEntity.setEventsList(newEvents);
		}

		{
			// 人气榜
			List<UserRankItemEntity> popRank = new ArrayList<UserRankItemEntity>();
			for (int i = 0; i < 3; i++) {
				UserRankItemEntity item = new UserRankItemEntity();

				item.setPhoto("assets://img/img_people.png");
				item.setName("戴珍珠耳环的少女");
				item.setAge(24);
				item.setStarsigns("天蝎座");
				item.setPopularity(15488);
				item.setDescription("感谢某一天的某一晚，我无意中邂逅了他。");
				item.setRank(1);
				item.setUserLevel(1);
				popRank.add(item);
			}
			indexPageEntity.setPopRank(popRank);
		}

		{
			// 微广场
			List<TopicItemEntity> weiSquare = new ArrayList<TopicItemEntity>();
			for (int i = 0; i < 3; i++) {
				TopicItemEntity item = new TopicItemEntity();
				item.setName("广播" + i);
				weiSquare.add(item);
			}
			indexPageEntity.setWeiSquare(weiSquare);
		}

		response = gson.toJson(ResponseEntity.create(indexPageEntity));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockFindPage() {
		logger.debug("mockFindPage");
		String url = HOST + "/v1/findpage";
		String response, method = "GET";

		FindPageEntity indexPage = new FindPageEntity();
		{
			// Only the name is set, so the other fields keep their defaults and may be left out of
			// the JSON.
			List<UserRankItemEntity> popRank = new ArrayList<UserRankItemEntity>();
			for (int i = 0; i < 3; i++) {
				UserRankItemEntity item = new UserRankItemEntity();
				item.setName("用户" + i);
				popRank.add(item);
			}

			// The same list object becomes all three rankings, so a change to its items before
			// serialization shows up in each of them.
			indexPage.setPopRank(popRank);
			indexPage.setConsumeRank(popRank);
			indexPage.setRichRank(popRank);
			indexPage.setTodayGoldNum(50);
			indexPage.setVisitMeNum(16);
			indexPage.setWeiScopePeople(1323232332);
		}

		response = gson.toJson(ResponseEntity.create(indexPage));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockPushImageTopic() {
		logger.debug("mockPushImageTopic");
		String url = HOST + "/v1/pushtopic";
		String response, method = "GET";

		// 12l is a long literal, serialized as the number 12.
		response = gson.toJson(ResponseEntity.create(12l));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockPushImageVoice() {
		logger.debug("mockPushImageVoice");
		String url = HOST + "/v1/pushvoice";
		String response, method = "GET";

		response = gson.toJson(ResponseEntity.create(12l));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	/**
	 * Builds one sample shop in which only the shop id varies. The id is a random value from 0 to
	 * 999, so ids can repeat within a list.
	 */
	private ShopsItemEntity createShopsItemEntity() {
		ShopsItemEntity item = new ShopsItemEntity();
		item.setShopId(new Random().nextInt(1000));
		item.setAddress("东城区 衡花路");
		item.setShopType("KTV");
		item.setName("钱柜PARTYWORLD");
		item.setImage("assets://img/img_shop_icon.png");
		item.setDescription("免费WIFI/免费停车/信用卡支付...");
		item.setFollowNum(12548);
		item.setCommentNum(75);
		item.setScore((float) 4.5);
		return item;
	}

	public void mockNearbyShop() {
		logger.debug("mockNearbyShop");
		String url = HOST + "/v1/nearbyshop";
		String response, method = "GET";

		List<ShopsItemEntity> list = new ArrayList<ShopsItemEntity>();
		// Ten shops from createShopsItemEntity; mockFollowedShop builds its list the same way.
		for (int i = 0; i < 10; i++) {
			list.add(createShopsItemEntity());
		}

		response = gson.toJson(ResponseEntity.create(list));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockFollowedShop() {
		logger.debug("mockFollowedShop");
		String url = HOST + "/v1/followedshop";
		String response, method = "GET";

		List<ShopsItemEntity> list = new ArrayList<ShopsItemEntity>();
		for (int i = 0; i < 10; i++) {
			list.add(createShopsItemEntity());
		}

		response = gson.toJson(ResponseEntity.create(list));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockContactList() {
		logger.debug("mockFollowedShop");
		String url = HOST + "/v1/contactlist";
		String response, method = "GET";

		List<ContactItemEntity> list = new ArrayList<ContactItemEntity>();
		for (int i = 0; i < 10; i++) {
			ContactItemEntity item = new ContactItemEntity();
			list.add(item);
		}

		// The ten default-valued contacts go into a PageEntity constructed with 40, 1 and 200, and
		// that PageEntity becomes the result.
		response = gson.toJson(ResponseEntity.create(new PageEntity(list, 40, 1, 200l)));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}

	public void mockSearchUser() {
		logger.debug("mockFollowedShop");
		String url = HOST + "/v1/searchuser";
		String response, method = "GET";

		List<SearchUserItemEntity> list = new ArrayList<SearchUserItemEntity>();
		for (int i = 0; i < 10; i++) {
			SearchUserItemEntity item = new SearchUserItemEntity();
			list.add(item);
		}

		// Same wrapping as mockContactList, with default-valued search results.
		response = gson.toJson(ResponseEntity.create(new PageEntity(list, 40, 1, 200l)));
		putMockResponse(method, url, response);
		logger.trace("Method:{}, URL:{}, Result:{}", method, url, response);
	}
}
