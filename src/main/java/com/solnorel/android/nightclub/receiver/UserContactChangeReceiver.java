/*
 * Rebuilds the signed-in user's local contact table from a paged web API when a broadcast reaches
 * the main process. onReceive checks that no load is running and a user is logged in, resets the
 * counters, and asks needLoadContact whether to fetch; if not, it reports completion at once. Each
 * page arrives in responseListener and is written by saveContactRecordForPage, and the next page
 * is requested until none remain. finishedLoadContact then broadcasts the end and clears
 * isLoading. Failed responses go through retryLoad, which re-requests the same page a limited
 * number of times. The form, counters and flags live on the receiver instance and are shared by
 * every callback of one load.
 */
package com.solnorel.android.nightclub.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.easemob.chat.EMContactManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.base.BaseBroadcastReceiver;
import com.solnorel.android.nightclub.helper.AndroidHelper;
import com.solnorel.android.nightclub.helper.DatabaseHelper;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.helper.NetworkHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.orm.ContactRecord;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV1;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.ContactItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.Legolas;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserContactChangeReceiver extends BaseBroadcastReceiver {

	private static Logger logger = LoggerFactory.getLogger(UserContactChangeReceiver.class);

	public static final int START_PAGE_NUM = 1;
	public static final int DEFAULT_PAGE_SIZE = 200;
	/**
	 * Compared with retryTime, which starts at 1 for each page, so a failing page is re-requested
	 * at most three times: retryTime goes 1, 2, 3, 4, and at 4 retryLoad gives up.
	 */
	public static final int MAX_RETRY_TIME = 3;
	/**
	 * Boolean intent extra; when true, needLoadContact requests a load without further checks.
	 */
	public static final String FORCE_LOAD = "force_load_contacts";

	/**
	 * Set true by requestListener once a request starts, and false when loading finishes or
	 * retries give up; while it is true, new broadcasts are ignored.
	 */
	private AtomicBoolean isLoading = new AtomicBoolean(false);
	private AtomicInteger retryTime = new AtomicInteger(0);
	/**
	 * Counts of rows updated and created across all pages of one load, reset in onReceive and
	 * logged by finishedLoadContact.
	 */
	private AtomicInteger updateCount = new AtomicInteger(0);
	private AtomicInteger createCount = new AtomicInteger(0);

	/**
	 * Reused for every request: its page number advances only after a successful page, so a retry
	 * asks for the same page again.
	 */
	private PageForm form = new PageForm();
	private NightClubIMApiV1 api;
	private Dao<ContactRecord, Integer> contactsDao;
	private AppUser appUser;
	/**
	 * Actions that always trigger a load; the constructor adds the chat SDK's contact-change
	 * action.
	 */
	private Set<String> canNotSkipAction = new HashSet<String>();

	private DatabaseHelper helper;

	/**
	 * Looks up the API client and the contact DAO once per receiver instance, through the
	 * application instance rather than the broadcast's context.
	 */
	public UserContactChangeReceiver() {
		Legolas legolas = Legolas.getBindLegolas(AppApplication.getInstance());
		api = legolas.getInstanceByBindOrNew(AppApplication.getInstance(), NightClubIMApiV1.class);
		helper = OpenHelperManager.getHelper(AppApplication.getInstance(), DatabaseHelper.class);
		contactsDao = helper.getDao(ContactRecord.class);
		canNotSkipAction.add(EMContactManager.getContactChangeAction());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		if (!AndroidHelper.isMainProcess(context)) {
			logger.info("is not MainProcess, so quit");
			return;
		}

		if (isLoading.get()) {
			logger.info("is Loading Contacts, need not do it more, so quit");
			return; // 是否在加载好友列表
		}

		appUser = AppManager.getInstance().getCurrentUser();
		if (!AppManager.getInstance().hasLoginedUser() || appUser == null) {
			logger.info("has no AppUser login, so quit");
			return;
		}

		// Sets retryTime to 1, which retryLoad treats as the first attempt.
		retryTime.set(START_PAGE_NUM);
		updateCount.set(0);
		createCount.set(0);

		appUser = AppManager.getInstance().getCurrentUser();
		if (!needLoadContact(intent)) {
			// A skipped load still sends the finished broadcast and clears isLoading.
			finishedLoadContact();
			return;
		}

		logger.info("start load Contact list for user, Mobile : {}, Name : {} ", appUser.getMobile(), appUser.getName());

		// Every load starts at page 1, so saveContactRecordForPage runs its friend-flag reset
		// first.
		form.setPage(START_PAGE_NUM);
		form.setSize(DEFAULT_PAGE_SIZE);
		api.getContactList(form, requestListener, responseListener, errorListener);
	}

	private OnRequestListener requestListener = new OnRequestListener() {
		@Override
		public void onRequest(Request request) {
			logger.debug("load Contact page : {}, size : {}", form.getPage(), form.getSize());
			isLoading.set(true);
		}
	};

	private OnResponseListener<ResponseEntity<PageEntity<ContactItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<ContactItemEntity>>>() {

		@Override
		public void onResponse(ResponseEntity<PageEntity<ContactItemEntity>> response) {
			if (response != null && response.isSuccess()) {
				if (response.getResult().hasContent()) {
					saveContactRecordForPage(response.getResult());
				}

				if (response.getResult().hasNextPage()) {
					// A successful page resets retryTime, so the next page gets its own retries.
					retryTime.set(START_PAGE_NUM);
					form.nextPage();
					api.getContactList(form, requestListener, responseListener, errorListener);
				} else {
					finishedLoadContact(); // 没有下一页，加载完成
				}

			} else {
				// A null or unsuccessful response is retried in the same way as a request error.
				logger.error("onResponse has error : {}", response != null ? response.getErrorTip() : null);
				retryLoad();
			}
		}
	};

	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException exception) {
			logger.error("onError has error : {}", LegolasHelper.getErrorReason(exception));
			retryLoad();
		}
	};

	/**
	 * Writes one page on a single connection with autocommit off, and releases the connection
	 * afterwards. If no connection can be obtained, the error is logged and the page is skipped.
	 */
	private void saveContactRecordForPage(PageEntity<ContactItemEntity> page) {
		if (page == null || !page.hasContent()) {
			return;
		}

		DatabaseConnection conn = null;
		Savepoint savePoint = null;
		if (conn == null) {
			try {
				conn = contactsDao.getConnectionSource().getReadWriteConnection();
				// The savepoint gets a random UUID name so that it is unique, and the commit at
				// the end passes it back.
				savePoint = conn.setSavePoint("UpdateContactRecord-" + UUID.randomUUID().toString());
				contactsDao.setAutoCommit(conn, false);
			} catch (Throwable e) {
				logger.error("get connection or set savepoint fail", e);
				// conn may already be open when the savepoint or autocommit step fails, so it is
				// released before returning.
				releaseConnection(conn);
				return;
			}
		}

		// On the first page, all of this user's stored contacts are marked as non-friends.
		// Contacts the server returns are set back to friend on this page or later ones, so any
		// contact the server no longer lists stays false.
		if (page.isFirstPage()) { // 先把原来的好友都设置为非好友
			try {
				UpdateBuilder<ContactRecord, Integer> updateBuilder = contactsDao.updateBuilder();
				updateBuilder.updateColumnValue("friend", false);
				Where<ContactRecord, Integer> where = updateBuilder.where();
				where.eq("masterMobile", appUser.getMobile());
				updateBuilder.update();
			} catch (Throwable e) {
				// The failure is logged and the page is still saved, so the old friend flags stay
				// as they were.
				logger.error("reset friend flag fail", e);
			}
		}

		for (ContactItemEntity entity : page.getContent()) {
			logger.debug("saveContactRecord, EmUsername : {}, Mobile: {}", entity.getEmChatUsername(), entity.getMobile());

			try {
				QueryBuilder<ContactRecord, Integer> queryBuilder = contactsDao.queryBuilder();
				Where<ContactRecord, Integer> where = queryBuilder.where();
				// The row for this owner and contact mobile, or null if there is none, is passed
				// to parseContactRecord, whose result createOrUpdate inserts or updates.
				PreparedQuery<ContactRecord> preparedQuery = where.eq("masterMobile", appUser.getMobile()).and()
						.eq("mobile", entity.getMobile()).prepare();
				ContactRecord record = contactsDao.queryForFirst(preparedQuery);

				record = entity.parseContactRecord(record);
				record.setMasterEMUsername(appUser.getEmChatUsername());
				record.setMasterMobile(appUser.getMobile());
				record.setMasterUserId(appUser.getUserId());
				record.setLastUpdateTime(new Date());
				record.setFriend(true);

				// Each status adds to one counter. For example, a page of 200 entries with 150
				// stored contacts gives 50 created and 150 updated if every write succeeds.
				Dao.CreateOrUpdateStatus status = contactsDao.createOrUpdate(record);
				if (status.isCreated()) {
					createCount.incrementAndGet();
				} else if (status.isUpdated()) {
					updateCount.incrementAndGet();
				}
			} catch (Throwable e) {
				// A failing entry is logged and skipped, and the rest of the page continues.
				logger.error("createOrUpdate has exception", e);
			}
		}

		try {
			// Committed once per page; the connection is released even if the commit throws.
			conn.commit(savePoint);
		} catch (Throwable e) {
			logger.error("commit fail", e);
		} finally {
			releaseConnection(conn);
		}

	}

	/**
	 * Restores autocommit before handing the connection back. Each step is caught on its own, so a
	 * failure in the first still lets the release run; a null connection does nothing.
	 */
	private void releaseConnection(DatabaseConnection conn) {
		if (conn == null) {
			return;
		}
		try {
			contactsDao.setAutoCommit(conn, true);
		} catch (Throwable e) {
			logger.error("reset autoCommit fail", e);
		}
		try {
			contactsDao.getConnectionSource().releaseConnection(conn);
		} catch (Throwable e) {
			logger.error("release connection fail", e);
		}
	}

	/**
	 * Gives up when retryTime passes MAX_RETRY_TIME or there is no network, clearing isLoading
	 * without sending the finished broadcast. Otherwise it counts the attempt and re-sends the
	 * current form, which still holds the same page.
	 */
	private void retryLoad() {
		if (retryTime.get() > MAX_RETRY_TIME) {
			logger.warn("retry time is more : {}, maxRetry : {}, so quit.", retryTime.get(), MAX_RETRY_TIME);
			isLoading.set(false);
			return;
		} else if (!NetworkHelper.hasNetwork(AppApplication.getInstance())) {
			logger.warn("hasNetwork no Network, stop it.");
			isLoading.set(false);
			return;
		}
		retryTime.incrementAndGet();
		api.getContactList(form, requestListener, responseListener, errorListener);
	}

	/**
	 * Also called when a load is skipped; both counts are then 0.
	 */
	private void finishedLoadContact() {
		logger.info("finishedLoadContact, create : {}, update : {}", createCount.get(), updateCount.get()); // 完成了
																											// 发送广播

		Intent intent = new Intent();
		intent.setAction("com.solnorel.android.nightclub.contacts.update_finished");
		AppApplication.getInstance().sendBroadcast(intent);

		isLoading.set(false);
	}

	/**
	 * The checks run in order: the force extra, the always-load actions, an empty local contact
	 * list for this user, then the last load time. The first that holds returns true, and a failed
	 * count query is logged and falls through.
	 */
	private boolean needLoadContact(Intent intent) {
		boolean forceLoad = intent.getBooleanExtra(UserContactChangeReceiver.FORCE_LOAD, false);
		String action = intent.getAction();
		if (forceLoad) { // 强制加载必做
			logger.debug("force load contact, Action : {}", action);
			return true;
		}

		if (canNotSkipAction.contains(action)) { // 不能过滤的广播
			logger.debug("can not skip Action : {}", action);
			return true;
		}

		QueryBuilder<ContactRecord, Integer> queryBuilder = contactsDao.queryBuilder();
		queryBuilder.setCountOf(true);
		try {
			Where<ContactRecord, Integer> where = queryBuilder.where();
			PreparedQuery<ContactRecord> preparedQuery = where.eq("masterMobile", appUser.getMobile()).prepare();
			long count = contactsDao.countOf(preparedQuery);
			if (count <= 0) { // 本地是否可以读到联系人
				logger.debug("can not find Contacts on location, so need load contacts. Action : {}", action);
				return true;
			}

			logger.info("find Contacts num : {}", count);
		} catch (Throwable e) {
			logger.error("", e);
		}

		// lastLoadTime is -1 here, so it becomes the epoch, 0 ms; DateUtils.isToday is false for
		// that value, so this step returns true.
		long lastLoadTime = -1;
		if (lastLoadTime <= 0) {
			lastLoadTime = new Date(0).getTime();
		}

		if (!DateUtils.isToday(lastLoadTime)) {
			logger.info("today has loaded contact, so skip. last load time : {}", new Date(lastLoadTime));
			return true;
		}

		return false;
	}

}
