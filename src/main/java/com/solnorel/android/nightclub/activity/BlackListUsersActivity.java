/*
 * Shows the user's blacklist in a list and lets the user remove entries from it. When views are
 * bound, a page request fills the adapter through responseListener or errorListener. Both end by
 * hiding the loading indicator and, if the adapter is still empty, showing a result view with a
 * retry action. A long press opens a dialog whose first choice sends a removal request, and
 * BlackListener drops the row only when the server returns 1. A second path sends a request from
 * the constructor into a StatusResponseListener whose finish releases a latch; waitForShow blocks
 * on that latch in the background and then show() renders the stored outcome on the UI thread.
 */
package com.solnorel.android.nightclub.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.adapter.BlackListUsersAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.SearchUserItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 黑名单
 *
 */
@EActivity(R.layout.activity_black_list_users)
public class BlackListUsersActivity extends BaseAppActivity {
    private static Logger logger = LoggerFactory.getLogger(ContactListFriendsActivity.class);

    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;
    @ViewById(R.id.lv_contacts)
    protected ListView mLvContact;

    private BlackListUsersAdapter adapter;
    private PageForm form = new PageForm();
    private NightClubIMApiV2 IMApiV2 = getApi(NightClubIMApiV2.class);
    /**
     * Stores the outcome of the constructor's request for show() to read. onFinish releases the
     * single-count latch so that a thread blocked in waitForShow can continue.
     */
    private StatusResponseListener<ResponseEntity<PageEntity<SearchUserItemEntity>>, ResponseEntity<String>> listener = new StatusResponseListener<ResponseEntity<PageEntity<SearchUserItemEntity>>, ResponseEntity<String>>() {

        @Override
        public void onFinish() {
            super.onFinish();
            if (countDown != null)
                countDown.countDown();
        }
    };

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
    }

    private Request request;
    private Request addRequest;

    private OnResponseListener<ResponseEntity<PageEntity<SearchUserItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<SearchUserItemEntity>>>() {
        @Override
        public void onResponse(ResponseEntity<PageEntity<SearchUserItemEntity>> response) {
            // When canContinue() is false, a late response is ignored and the UI is left
            // untouched.
            if (canContinue()) {
                if (response != null && response.isSuccess() && response.getResult() != null) {
                    PageEntity<SearchUserItemEntity> page = response.getResult();
                    // A first page means a fresh load, so earlier rows are cleared before new ones
                    // are added; later pages are appended to what is already there.
                    if (page.isFirstPage()) {
                        adapter.clear();
                    }

                    if (response.getResult().hasContent()) {
                        adapter.addAll(response.getResult().getContent());
                    } else if (!page.isFirstPage()) {
                        // 不是第一页，且没有更多数据
                        showBaseToast("暂无更多数据", Toast.LENGTH_SHORT);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // response may be null in this branch, so the tip falls back to an empty
                    // string.
                    String errorTip = response == null ? "" : response.getErrorTip();
                    logger.error("onResponse has error : {}", errorTip);
                    showBaseToast("出错了:" + errorTip, Toast.LENGTH_SHORT);
                }
                // Runs after both success and failure. An empty adapter gets the retry result
                // view; otherwise the result view is hidden.
                hideBaseLoading();
                if (adapter.isEmpty()) {
                    showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
                } else {
                    hideBaseResult();
                }
            }
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 点击重试：隐藏结果提示并重新加载
            hideBaseResult();
            showBaseLoading();
            // Reuses the same form, so a retry asks for the same page again. The new Request
            // replaces the one stored before.
            request = IMApiV2.getBlackList(form, null, responseListener, errorListener);
        }
    };

    /**
     * Uses the same result-view logic as responseListener, so a failed load with no rows also
     * offers a retry.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException e) {
            if (canContinue()) {
                String text = LegolasHelper.getErrorReason(e);
                showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
                hideBaseLoading();
                if (adapter.isEmpty()) {
                    showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
                } else {
                    hideBaseResult();
                }
            }
        }
    };

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        adapter = new BlackListUsersAdapter(this);
        mLvContact.setAdapter(adapter);
        mLvContact.setEmptyView(emptyView);

        // Starts the list load. The returned Request is kept so that its URL can be logged.
        request = IMApiV2.getBlackList(form, null, responseListener, errorListener);
        logger.debug("request:{}", request.getUrl());
    }


    /**
     * Has a count of one, so the single onFinish of the constructor's request is enough to release
     * it.
     */
    private CountDownLatch countDown = new CountDownLatch(1);

    @AfterInject
    protected void initAfterInject() {
    }

    public BlackListUsersActivity() {
        // Sends a blacklist request at construction time, with listener serving as the request,
        // response and error callback. show() reads its result later.
        IMApiV2.getBlackList(form, listener, listener, listener);
    }

    /**
     * Makes the status and navigation bars translucent and tints the status bar with the action
     * bar colour. It sets fitsSystemWindows so that the content is padded clear of the bars.
     */
    private void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

    @Override
    protected void onPause() {
        logger.debug("onPause....");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("onResume....");
    }

    /**
     * Replaces the adapter contents with the stored successful page and calls showResultEmpty on
     * emptyView, which the ListView shows only while the adapter is empty. On failure it shows the
     * listener's error message instead.
     */
    @UiThread
    protected void show() {
        ResponseEntity<PageEntity<SearchUserItemEntity>> response = listener.getSuccessResponse();
        if (listener.isSuccess() && response != null && response.isSuccess()) {
            logger.debug("load success");
            adapter.clear();
            if (response.getResult() != null && response.getResult().hasContent()) {
                for (SearchUserItemEntity item : response.getResult().getContent()) {
                    adapter.add(item);
                }
            }
            emptyView.showResultEmpty();
        } else {
            logger.debug("load fail");
            emptyView.showResultError(listener.getErrorMsg());
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a fixed sample entry with user id 1080 and sex 1.
     */
    private SearchUserItemEntity makeData() {
        SearchUserItemEntity item = new SearchUserItemEntity();
        item.setUserId(1080L);
        item.setName("测试用户");
        item.setSex(1);
        return item;
    }

    /**
     * Runs in the background because await blocks until the latch reaches zero. show() is then
     * sent to the UI thread by its annotation. An interrupt or any other exception ends the wait
     * without showing anything.
     */
    @Background
    protected void waitForShow() {
        logger.debug("waitForShow");
        try {
            countDown.await();
            show();
        } catch (Exception e) {
        }
    }


    @ItemClick(R.id.lv_contacts)
    protected void clickListItem(int position) {
        // Opens PersonalCenterActivity_ and passes the row's user id under the key inviteUserId.
        SearchUserItemEntity item = adapter.getItem(position);
        Intent personalActivity = new Intent(this, PersonalCenterActivity_.class);
        personalActivity.putExtra("inviteUserId", item.getUserId());
        startActivity(personalActivity);
    }

    @ItemLongClick(R.id.lv_contacts)
    protected void longClickListitem(int position) {
        // Before a dialog is built, the position is checked against the adapter count and the
        // entity is checked against null.
        if (position < adapter.getCount()) {
            SearchUserItemEntity entity = adapter.getItem(position);
            if (entity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The options come from black_list_selector, and the listener receives the index
                // of the pressed option.
                builder.setItems(R.array.black_list_selector, new LongClickSelectorListener(entity));
                builder.create().show();
            }
        }

    }

    /**
     * Carries the pressed entity into the dialog callback. Index 0 sends the removal with a single
     * BlackListener as request, response and error handler. Index 1 cancels the dialog, and any
     * other index does nothing.
     */
    private class LongClickSelectorListener implements DialogInterface.OnClickListener {
        private SearchUserItemEntity item;

        public LongClickSelectorListener(SearchUserItemEntity item) {
            this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                BlackListener listener = new BlackListener(item);
                IMApiV2.removeBlackUser(item.getUserId(), 2L, listener, listener, listener);
            } else if (which == 1) {
                dialog.cancel();
            }
        }
    }

    /**
     * Handles one removal request. It shows a blocking loading dialog when the request is sent and
     * hides it in both onResponse and onError, so either outcome closes the dialog.
     */
    private class BlackListener implements OnRequestListener, OnResponseListener<ResponseEntity<Integer>>, OnErrorListener {
        private SearchUserItemEntity record;

        private BlackListener(SearchUserItemEntity record) {
            this.record = record;
        }

        @Override
        public void onRequest(Request sent) {
            if (canContinue()) {
                showBaseLoadingDialog();
            }
        }

        @Override
        public void onResponse(ResponseEntity<Integer> response) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                String text;
                if (response != null && response.isSuccess()) {
                    // Only a result of exactly 1 removes the row. Integer.valueOf(1).equals
                    // returns false for a null result, which therefore falls into the failure
                    // toast. For example, a result of 0 shows black_remove_fail with an empty
                    // argument.
                    if (Integer.valueOf(1).equals(response.getResult())) {
                        adapter.remove(record);
                        adapter.notifyDataSetChanged();
                    } else {
                        text = getString(R.string.black_remove_fail, "");
                        showBaseToast(text, Toast.LENGTH_SHORT);
                    }
                } else {
                    // A failed or null response shows contact_remove_fail with the server's error
                    // tip, or with an empty string when the response is null.
                    text = getString(R.string.contact_remove_fail, (response == null ? "" : response.getErrorTip()));
                    showBaseToast(text, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onError(LegolasException e) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                // A transport-level failure reuses the same message resource and fills it with the
                // reason taken from LegolasHelper.
                String text = getString(R.string.contact_remove_fail, LegolasHelper.getErrorReason(e));
                showBaseToast(text, Toast.LENGTH_SHORT);
            }
        }
    }
}
