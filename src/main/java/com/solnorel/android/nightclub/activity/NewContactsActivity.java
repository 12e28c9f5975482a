/*
 * Shows a paged pull-to-refresh list of incoming contact requests fetched through
 * NightClubIMApiV1, lets the user accept one, and copies each fetched page into the local
 * ContactRecord table through ORMLite. Pulling down, which onResume also starts, asks for the
 * start page, and pulling up asks for loadedPage + 1. responseListener and errorListener then fill
 * or replace the adapter, set the list mode from hasNextPage and save the page to the database.
 * Each row's accept button carries its ContactItemEntity as a tag, and a HandleListener built per
 * click sends the accept call; on a true result it marks the local record as a friend and drops
 * the row. The shared form, loadedPage and hasChange fields tie these callbacks together, and
 * initAfterInject has to run first because it sets IMApi and contactsDao.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.DatabaseHelper;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.orm.ContactRecord;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV1;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.ContactItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.sql.Savepoint;
import java.util.Date;
import java.util.UUID;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_new_contacts)
public class NewContactsActivity extends BaseAppActivity {

    /**
     * Status codes are sent as strings to handleContact; acceptClickListener passes STATUS_ACCEPT,
     * and HandleListener keeps the code it was built with.
     */
    public final static String STATUS_ACCEPT = "1";
    public final static String STATUS_REFUSE = "2";
    public final static String STATUS_BLACK_LIST = "3";

    private static Logger logger = LoggerFactory.getLogger(NewContactsActivity.class);

    @ViewById(R.id.ptrlv_contact)
    protected PullToRefreshListView mPtrlvContact;

    private ContactAdapter adapter;
    private NightClubIMApiV1 IMApi;
    /**
     * Every request shares this form: refreshListener sets its page, and the response and error
     * listeners read form.isFirstPage() back. loadedPage, declared below, moves only when a page
     * comes back with content.
     */
    private PageForm form = new PageForm();
    // 最后一个成功加载的页码
    private int loadedPage = 1;

    // 离开页面时是否需要发送联系人更新广播
    private boolean hasChange = false;

    /**
     * Taken from OpenHelperManager in initAfterInject and released in onDestroy; the null check
     * there keeps the release to one per get.
     */
    private DatabaseHelper helper;

    /**
     * Both database paths, saving a fetched page and marking an accepted contact as a friend,
     * write through this DAO and its connection source.
     */
    private Dao<ContactRecord, Integer> contactsDao;

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down resets the page to PageForm.START_PAGE_NUM before sending, so
            // responseListener judges the reply by that page.
            form.setPage(PageForm.START_PAGE_NUM);
            IMApi.getNewContacts(form, requestListener, responseListener, errorListener);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up asks for the page after the last one that loaded. With loadedPage at 2 the
            // request is for page 3, and loadedPage becomes 3 only if that page returns content;
            // an empty page leaves it at 2, so the next pull-up asks for page 3 again.
            form.setPage(loadedPage + 1);
            IMApi.getNewContacts(form, requestListener, responseListener, errorListener);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count header views before adapter rows, so they are subtracted.
            // With one header, a tap at position 1 maps to adapter index 0.
            int headerViewCount = mPtrlvContact.getRefreshableView().getHeaderViewsCount();
            final int index = position - headerViewCount;
            final ContactItemEntity item = adapter.getItem(index);
            if (item != null) {
                Intent intent = new Intent(NewContactsActivity.this, AppWebViewActivity_.class);
                String url = UrlManager.getUserIndexUrl(item.getUserId());
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            int headerViewCount = mPtrlvContact.getRefreshableView().getHeaderViewsCount();
            final int index = position - headerViewCount;
            final ContactItemEntity item = adapter.getItem(index);
            // A chat opens only when the entity has a non-empty EM chat username; otherwise the
            // user gets a long toast and nothing opens.
            if (item != null && !TextUtils.isEmpty(item.getEmChatUsername())) {
                Intent intent = new Intent(NewContactsActivity.this, ChatActivity_.class);
                intent.putExtra("toEMUsername", item.getEmChatUsername());
                startActivity(intent);
            } else {
                showBaseToast("数据错误，没有环信的用户名", Toast.LENGTH_LONG);
            }

            // Returning true consumes the long press, so onItemClick does not also open the web
            // page for the same touch.
            return true;
        }
    };

    private OnRequestListener requestListener = new OnRequestListener() {
        @Override
        public void onRequest(Request request) {
            if (!canContinue()) {
                return;
            }
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry re-sends the form unchanged, so it repeats whichever page was last requested,
            // first page or not.
            IMApi.getNewContacts(form, requestListener, responseListener, errorListener);
        }
    };

    private OnResponseListener<ResponseEntity<PageEntity<ContactItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<ContactItemEntity>>>() {
        @Override
        public void onResponse(ResponseEntity<PageEntity<ContactItemEntity>> response) {
            if (!canContinue()) {
                return;
            }
            // The refresh indicator is stopped before branching, so every outcome below leaves the
            // list out of its refreshing state.
            mPtrlvContact.onRefreshComplete();

            // This icon is used only in the empty-first-page result view below.
            final Drawable icon = getResources().getDrawable(R.drawable.icon_kulian);

            if (response != null && response.isSuccess()) {
                if (response.getResult() != null && response.getResult().hasContent()) {
                    // A first-page response replaces the rows; any later page is appended to those
                    // already shown.
                    if (form.isFirstPage()) {
                        adapter.clear();
                    }
                    adapter.addAll(response.getResult().getContent());
                    // On the first page loadedPage goes back to 1; otherwise it moves one forward,
                    // matching the loadedPage + 1 that pull-up sent.
                    loadedPage = form.isFirstPage() ? 1 : loadedPage + 1;
                    adapter.notifyDataSetChanged();

                    hideBaseResult();
                    // Pull-up is enabled only while the server reports another page. The page just
                    // shown is then written to the local database.
                    if (response.getResult().hasNextPage()) {
                        mPtrlvContact.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mPtrlvContact.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    // 保存新的联系记录到本地数据库
                    saveContactRecordForPage(response.getResult());
                } else {
                    // An empty result on the first page fills the screen with the icon, the
                    // message and a retry action; on a later page it is only a "no more" toast.
                    String errorDescription = getString(R.string.contact_new_loading_empty);
                    if (form.isFirstPage()) {
                        showBaseResult(icon, errorDescription, retryClickListener);
                    } else {
                        showBaseToast(R.string.loading_no_more);
                    }
                }
            } else {
                // A null response leaves the failure reason empty. On the first page the result
                // view with retry is shown instead of this text.
                String errorDescription = getString(R.string.contact_new_loading_fail, response == null ? "" : response.getErrorTip());
                if (form.isFirstPage()) {
                    showBaseResult(retryClickListener);
                } else {
                    showBaseToast(errorDescription, Toast.LENGTH_SHORT);
                }
            }

        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException exception) {
            if (!canContinue()) {
                return;
            }

            // Transport errors split the same way as failed responses: a retry view for the first
            // page, and a long toast with LegolasHelper's reason otherwise.
            logger.error("加载失败", exception);

            mPtrlvContact.onRefreshComplete();
            if (form.isFirstPage()) {
                showBaseResult(retryClickListener);
            } else {
                String errorDescription = getString(R.string.contact_new_loading_fail, LegolasHelper.getErrorReason(exception));
                showBaseToast(errorDescription, Toast.LENGTH_LONG);
            }
        }
    };

    private View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The entity comes from the tag that ContactAdapter.getView sets on every bind, so it
            // always matches the row currently shown.
            if (v.getTag() != null && v.getTag() instanceof ContactItemEntity) {
                ContactItemEntity record = (ContactItemEntity) v.getTag();
                long userId = record.getUserId();
                // One HandleListener serves as request, response and error listener for this
                // single call, and holds the record so the callbacks know which row to remove.
                HandleListener listener = new HandleListener(record, STATUS_ACCEPT);
                IMApi.handleContact(userId, STATUS_ACCEPT, listener, listener, listener);
            }
        }
    };

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        // Adds an up arrow on the left and a text action on the right that opens
        // SearchUserActivity_.
        showActionBarLeftAsUp();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewContactsActivity.this, SearchUserActivity_.class);
                startActivity(intent);
            }
        };
        showActionBarRightText(R.string.contact_new_add, clickListener);

    }

    @AfterInject
    protected void initAfterInject() {
        // AndroidAnnotations runs this before initAfterViews, so the API and DAO exist before the
        // list can trigger any request or save.
        IMApi = getApi(NightClubIMApiV1.class);
        helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        contactsDao = helper.getDao(ContactRecord.class);

        logger.debug("initAfterInject");
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");

        // The adapter starts empty; rows arrive only through responseListener.
        adapter = new ContactAdapter(this);
        mPtrlvContact.setAdapter(adapter);
        mPtrlvContact.setOnRefreshListener(refreshListener);

        mPtrlvContact.setOnItemClickListener(itemClickListener);
        // Long clicks are set on the inner ListView from getRefreshableView(), while short clicks
        // go through the pull-to-refresh wrapper.
        mPtrlvContact.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        // The list starts with pull-down only; responseListener switches to BOTH once a page
        // reports a next page.
        mPtrlvContact.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // 下拉列表样式
        String pullDownDes = getString(R.string.pull_to_refresh_pull_label);
        SpannableString ss = new SpannableString(pullDownDes);
        // The span colours the whole label white, from index 0 to its length; the same is done for
        // the refreshing and release labels below.
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, pullDownDes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPtrlvContact.getLoadingLayoutProxy().setPullLabel(ss);

        // 刷新时样式
        String refreshingLabel = getString(R.string.pull_to_refresh_refreshing_label);
        SpannableString ss2 = new SpannableString(refreshingLabel);
        ss2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, refreshingLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPtrlvContact.getLoadingLayoutProxy().setRefreshingLabel(ss2);

        // 释放刷新时样式
        String releaseLabel = getString(R.string.pull_to_refresh_release_label);
        SpannableString ss3 = new SpannableString(releaseLabel);
        ss3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, releaseLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPtrlvContact.getLoadingLayoutProxy().setReleaseLabel(ss3);

        // The loading state is shown before any fetch; onResume then starts the first refresh.
        showBaseLoading(R.string.contact_new_loading);

    }

    /**
     * Makes the status and navigation bars translucent, tints the status bar with actionbar_bg,
     * and sets fitsSystemWindows so content is laid out clear of the bars.
     */
    private void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

    /**
     * Marks one accepted contact as a friend in the local table inside a savepoint on a read-write
     * connection. It commits when there is a current user and rolls back when there is none, then
     * always releases the connection.
     */
    private void updateContactRecordToFriend(ContactItemEntity contact) {

        DatabaseConnection connection = null;
        Savepoint savepoint = null;
        if (connection == null) {
            try {
                connection = contactsDao.getConnectionSource().getReadWriteConnection();
                // A UUID in the savepoint name keeps each call's savepoint name distinct.
                savepoint = connection.setSavePoint("UpdateContactRecordToFriend-" + UUID.randomUUID().toString());
                // Auto-commit is turned off on this connection so the write below waits for commit
                // or rollback.
                contactsDao.setAutoCommit(connection, false);
            } catch (Throwable throwable) {
                logger.error("get connection or set savepoint fail", throwable);
                // If getting the connection or the savepoint fails, whatever connection was
                // obtained is released and nothing is written.
                releaseConnection(connection);
                return;
            }
        }

        AppUser currentUser = AppManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            try {
                QueryBuilder<ContactRecord, Integer> queryBuilder = contactsDao.queryBuilder();
                // Looks up the row owned by the current user for this contact, matching both
                // masterMobile and the contact's mobile; queryForFirst returns null when no row
                // matches.
                PreparedQuery<ContactRecord> record = queryBuilder.where()
                        .eq("masterMobile", currentUser.getMobile())
                        .and().eq("mobile", contact.getMobile())
                        .prepare();

                ContactRecord contactRecord = contactsDao.queryForFirst(record);
                // parseContactRecord receives the found record or null and returns the record to
                // save. The owner fields, time and friend flag are then set over whatever it
                // produced.
                contactRecord = contact.parseContactRecord(contactRecord);
                contactRecord.setMasterEMUsername(currentUser.getEmChatUsername());
                contactRecord.setMasterMobile(currentUser.getMobile());
                contactRecord.setMasterUserId(currentUser.getUserId());
                contactRecord.setLastUpdateTime(new Date());
                contactRecord.setFriend(true);
                contactsDao.createOrUpdate(contactRecord);
            } catch (Throwable throwable) {
                logger.error("createOrUpdate has exception", throwable);
            }

            try {
                // Commit runs even when createOrUpdate threw, because that exception is only
                // logged.
                connection.commit(savepoint);
            } catch (Throwable throwable) {
                logger.error("commit fail", throwable);
            }
        } else {
            try {
                connection.rollback(savepoint);
            } catch (Throwable throwable) {
                logger.error("rollback fail", throwable);
            }
        }
        releaseConnection(connection);
    }

    /**
     * Tolerates a null connection, which happens when getReadWriteConnection itself failed;
     * release errors are logged, not thrown.
     */
    private void releaseConnection(DatabaseConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            contactsDao.getConnectionSource().releaseConnection(connection);
        } catch (Throwable throwable) {
            logger.error("release fail", throwable);
        }
    }

    /**
     * Saves every contact in a fetched page under one savepoint, using the same lookup by
     * masterMobile and mobile as updateContactRecordToFriend. Empty or null pages skip the
     * database entirely.
     */
    private void saveContactRecordForPage(PageEntity<ContactItemEntity> pageEntity) {
        if (pageEntity != null && pageEntity.hasContent()) {

            DatabaseConnection connection = null;
            Savepoint savepoint = null;
            if (connection == null) {
                try {
                    connection = contactsDao.getConnectionSource().getReadWriteConnection();
                    savepoint = connection.setSavePoint("UpdateContactRecord-" + UUID.randomUUID().toString());
                    contactsDao.setAutoCommit(connection, false);
                } catch (Throwable throwable) {
                    logger.error("get connection or set savepoint fail", throwable);
                    releaseConnection(connection);
                    return;
                }
            }

            AppUser currentUser = AppManager.getInstance().getCurrentUser();
            if (currentUser != null) {
                for (ContactItemEntity contact : pageEntity.getContent()) {
                    logger.debug("saveContactRecord, EmUsername : {}, Mobile: {}", contact.getEmChatUsername(), contact.getMobile());
                    try {
                        QueryBuilder<ContactRecord, Integer> queryBuilder = contactsDao.queryBuilder();
                        PreparedQuery<ContactRecord> record = queryBuilder.where()
                                .eq("masterMobile", currentUser.getMobile())
                                .and().eq("mobile", contact.getMobile())
                                .prepare();

                        ContactRecord contactRecord = contactsDao.queryForFirst(record);
                        // Existence is captured before parseContactRecord replaces the reference,
                        // because afterwards it can no longer tell a new row from an old one.
                        boolean contactRecordExist = (contactRecord != null);

                        contactRecord = contact.parseContactRecord(contactRecord);
                        contactRecord.setMasterEMUsername(currentUser.getEmChatUsername());
                        contactRecord.setMasterMobile(currentUser.getMobile());
                        contactRecord.setMasterUserId(currentUser.getUserId());
                        contactRecord.setLastUpdateTime(new Date());

                        // Only new rows are forced to non-friend. An existing row keeps whatever
                        // friend flag parseContactRecord left, so a contact already accepted is
                        // not downgraded by reappearing in the list.
                        if (!contactRecordExist) {
                            contactRecord.setFriend(false);
                        }

                        // Each contact has its own try, so one failed row is logged and the loop
                        // goes on; the commit below still saves the rows that succeeded.
                        contactsDao.createOrUpdate(contactRecord);
                    } catch (Throwable throwable) {
                        logger.error("createOrUpdate has exception", throwable);
                    }
                }

                try {
                    connection.commit(savepoint);
                } catch (Throwable throwable) {
                    logger.error("commit fail", throwable);
                }
            } else {
                try {
                    // Without a current user no rows are written, and the savepoint is rolled back
                    // before the connection is released.
                    connection.rollback(savepoint);
                } catch (Throwable throwable) {
                    logger.error("rollback fail", throwable);
                }
            }
            releaseConnection(connection);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // OpenHelperManager pairs each getHelper with a releaseHelper; nulling the field stops a
        // second release.
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starting the refresh here reloads the first page each time the screen comes back into
        // view.
        mPtrlvContact.setRefreshing();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Once any accept response has arrived, every pause sends this broadcast with
        // force_load_contacts set to true.
        if (hasChange) {
            Intent contactsUpdateIntent = new Intent();
            contactsUpdateIntent.setAction("com.solnorel.android.nightclub.contacts.update");
            contactsUpdateIntent.putExtra("force_load_contacts", true);
            sendBroadcast(contactsUpdateIntent);
        }
    }

    /**
     * Handles one accept request for one row: it shows a blocking dialog while the call runs, then
     * updates the local record, the list and a toast from the outcome.
     */
    private class HandleListener implements OnRequestListener,
            OnResponseListener<ResponseEntity<Boolean>>, OnErrorListener {
        private ContactItemEntity record;
        private String status;

        private HandleListener(ContactItemEntity record, String status) {
            this.record = record;
            this.status = status;
        }

        @Override
        public void onRequest(Request request) {
            if (!canContinue()) {
                return;
            }

            showBaseLoadingDialog();
        }

        @Override
        public void onResponse(ResponseEntity<Boolean> response) {
            if (!canContinue()) {
                return;
            }
            // hasChange is set for every response that gets past canContinue(), before success is
            // checked.
            hasChange = true;
            hideBaseLoadingDialog();

            if (response != null && response.isSuccess()) {
                logger.debug("status:{}", status);
                // Only an explicit Boolean.TRUE result counts; a false or null result falls
                // through to the failure toast with an empty reason.
                if (Boolean.TRUE.equals(response.getResult())) {
                    updateContactRecordToFriend(record);
                    // The row is removed from the adapter only after the local record has been
                    // written as a friend.
                    adapter.remove(record);
                    adapter.notifyDataSetChanged();
                    showBaseToast(R.string.contact_new_add_success);
                } else {
                    String text = NewContactsActivity.this.getString(R.string.contact_new_add_fail, "");
                    showBaseToast(text, Toast.LENGTH_SHORT);
                }
            } else {
                String text = NewContactsActivity.this.getString(R.string.contact_new_add_fail, response == null ? "" : response.getErrorTip());
                showBaseToast(text, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(LegolasException exception) {
            if (!canContinue()) {
                return;
            }

            // On error the dialog is hidden and the reason from LegolasHelper is shown; the row
            // stays in the list.
            hideBaseLoadingDialog();
            String text = NewContactsActivity.this.getString(R.string.contact_new_add_fail, LegolasHelper.getErrorReason(exception));
            showBaseToast(text, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView mImgIcon;
        TextView mTvName;
        TextView mTvDescription;
        Button mBtnAccept;
    }

    /**
     * Binds ContactItemEntity rows to the new-contact item layout, giving each accept button the
     * entity it stands for.
     */
    private class ContactAdapter extends ArrayAdapter<ContactItemEntity> {
        private LayoutInflater mInflater;

        private final static int itemResId = R.layout.layout_new_contact_item;

        public ContactAdapter(Context context) {
            super(context, R.layout.layout_new_contact_item);

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            // A row is inflated only when no recycled view is offered; otherwise its ViewHolder is
            // read back from the tag.
            if (convertView == null) {
                vh = new ViewHolder();

                convertView = mInflater.inflate(R.layout.layout_new_contact_item, parent, false);
                vh.mImgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
                vh.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
                vh.mTvDescription = (TextView) convertView.findViewById(R.id.tv_description);

                vh.mBtnAccept = (Button) convertView.findViewById(R.id.btn_accept);
                // The shared click listener is attached once at inflation; which contact it acts
                // on changes through the button's tag.
                vh.mBtnAccept.setOnClickListener(acceptClickListener);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            ContactItemEntity record = getItem(position);

            // The icon is reset to the default before the optional load, so a recycled row never
            // keeps the previous contact's portrait.
            vh.mImgIcon.setImageResource(R.drawable.default_image);
            vh.mTvName.setText(record.getName());

            vh.mTvDescription.setText(record.getRemark());
            // An empty remark hides the description view entirely, and a later non-empty remark on
            // a recycled row makes it visible again.
            if (TextUtils.isEmpty(record.getRemark())) {
                vh.mTvDescription.setVisibility(View.GONE);
            } else {
                vh.mTvDescription.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(record.getPortraitUrl())) {
                ImageLoader.getInstance().displayImage(record.getPortraitUrl(), vh.mImgIcon);
            }

            // Setting the tag on every bind keeps the button pointing at this row's entity after
            // recycling.
            vh.mBtnAccept.setTag(record);

            return convertView;
        }
    }
}
