/*
 * Shows a pull-to-refresh list of the users who liked the item named by the tocid extra, loaded
 * from apiV3.clickLikeToc as page 1 of 30 rows. The first load starts in initAfterInject, before
 * any view exists. The shared listener counts down a one-shot latch when that request finishes,
 * and waitForShow waits on it in the background before handing off to show on the UI thread, which
 * fills the adapter. Swipe refresh and the retry button skip the latch and update the list through
 * responseListener and errorListener instead. Tapping a row opens the viewer's own person center
 * or another user's, depending on whether the row's user id matches the current user.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.adapter.ShowLikeAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.ShowLikeItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_show_list)
public class PopListActivityV2 extends BaseAppActivity {
    private static Logger logger = LoggerFactory.getLogger(PopListActivityV2.class);

    @ViewById(R.id.lv_content)
    protected ListView mLvContent;
    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;
    @ViewById(R.id.layout_swipe_refresh)
    protected SwipeRefreshLayout mLayoutSwipeRefresh;

    private ShowLikeAdapter adapter;
    private NightClubIMApiV2 apiV2;
    private NightClubServiceApiV3 apiV3;
    private AppManager app;
    /**
     * Links the first request to waitForShow; it is built with a count of 1 because only the
     * request from get() counts it down.
     */
    private CountDownLatch countDown;
    private PageForm form;
    /**
     * Passed by get() into all three callback slots. It stores the success response, the success
     * flag and the error message that show reads once the latch opens.
     */
    private StatusResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>, ResponseEntity<String>> listener;
    private Request request;
    private NightClubServiceApiV2 serviceApiV2;
    private String token;
    @Extra
    protected long tocid;

    private int newid;

    /**
     * Nothing in this class changes page or size, so every request asks for page 1 with 30 rows.
     */
    private int page = 1;
    private int size = 30;

    private void get() {
        // Sends the same listener object into all three callback slots, so one object both records
        // the outcome and releases the latch from onFinish.
        apiV3.clickLikeToc(token, tocid, page, size, listener, listener, listener);
    }

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        app = AppManager.getInstance();
        form = new PageForm();
        serviceApiV2 = getApi(NightClubServiceApiV2.class);
        apiV2 = getApi(NightClubIMApiV2.class);
        apiV3 = getApi(NightClubServiceApiV3.class);
        System.out.println("1");
        // The OAuth token is read from the current user and passed with every clickLikeToc call.
        token = app.getInstance().getCurrentUser().getOauthToken();
        System.out.println("2");
        Log.d("d", "token：want：" + "tocid:" + tocid);
        listener = new StatusResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>, ResponseEntity<String>>() {
            @Override
            public void onFinish() {
                // The parent class's onFinish runs first, so the outcome is recorded before the
                // count reaches zero and show can read it.
                super.onFinish();
                if (countDown != null) {
                    countDown.countDown();
                }
            }
        };
        token = app.getInstance().getCurrentUser().getOauthToken();
        // The latch is created before get() sends the request, so a finish callback always finds a
        // latch to count down.
        countDown = new CountDownLatch(1);
        Log.d("d", tocid + "/" + page + size);
        get();
    }


    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");

        showActionBarLeftAsUp();
        adapter = new ShowLikeAdapter(this);
        mLvContent.setAdapter(adapter);
        // While the adapter has no rows, the list shows emptyView in their place, so its loading,
        // empty and error states only show up when there is no data.
        mLvContent.setEmptyView(emptyView);
        token = app.getInstance().getCurrentUser().getOauthToken();
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the form to the start page, but the request below sends the page field,
                // which stays 1.
                form.setPage(PageForm.START_PAGE_NUM);
                // Passes null in the slot where get() passes the shared listener, so refreshes
                // never touch the latch; the results arrive through responseListener or
                // errorListener.
                apiV3.clickLikeToc(token, tocid, page, size, null, responseListener, errorListener);
                mLayoutSwipeRefresh.setRefreshing(true);
            }
        });
        // Keeps the loading state on screen until show replaces it after the first response.
        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        // Called only after the views are bound, because show writes to the adapter and the empty
        // view.
        waitForShow();
    }

    @Background
    protected void waitForShow() {
        logger.debug("waitForShow");
        try {
            // Blocks this background thread until onFinish counts down. If the wait is
            // interrupted, the exception is swallowed and show never runs.
            countDown.await();
            show();
        } catch (Exception e) {

        }
    }

    @UiThread
    protected void show() {
        ResponseEntity<PageEntity<ShowLikeItemEntity>> response = listener.getSuccessResponse();
        // Success needs all three checks: the listener saw success, a response body exists, and
        // that body reports success itself.
        if (listener.isSuccess() && response != null && response.isSuccess()) {
            logger.debug("load success");
            // The old rows are cleared first, so a second call replaces the list rather than
            // appending to it.
            adapter.clear();
            if (response.getResult() != null && response.getResult().hasContent()) {
                for (ShowLikeItemEntity song : response.getResult().getContent()) {
                    adapter.add(song);
                }
            }
            // Set even after rows are added, because the list only shows the empty view when it
            // has no rows.
            emptyView.showResultEmpty();
        } else {
            logger.debug("load fail");
            emptyView.showResultError(listener.getErrorMsg());
        }
        adapter.notifyDataSetChanged();
    }

    @ItemClick(R.id.lv_content)
    protected void goBarDetail(int position) {
        if (AppManager.getInstance().hasLoginedUser()) {
            //跳转带入参数
            position = position - mLvContent.getHeaderViewsCount();
            ShowLikeItemEntity entity = adapter.getItem(position);
            long userId = entity.getUserId();
            // A row for the signed-in user opens their own person center; any other user opens the
            // public one, and both receive the id as inviteUserId.
            if (app.getCurrentUser().getUserId() == entity.getUserId()) {
                Intent intent = new Intent(this, MyPersonCenterActivity_.class);
                intent.putExtra("inviteUserId", entity.getUserId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PersonalCenterActivity_.class);
                intent.putExtra("inviteUserId", entity.getUserId());
                startActivity(intent);
            }
        } else {
            showBaseToast("请先登陆", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private OnResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<ShowLikeItemEntity>>>() {

        @Override
        public void onResponse(ResponseEntity<PageEntity<ShowLikeItemEntity>> response) {
            // Leaves early when canContinue reports false, so no view or adapter is touched after
            // that point.
            if (!canContinue()) {
                return;
            }
            mLayoutSwipeRefresh.setRefreshing(false);
            if (response != null && response.isSuccess() && response.getResult() != null) {
                PageEntity<ShowLikeItemEntity> page = response.getResult();
                // A first page clears the rows so a refresh replaces them, while later pages
                // append to what is already there.
                if (page.isFirstPage()) {
                    adapter.clear();
                }
                if (response.getResult().hasContent()) {
                    adapter.addAll(response.getResult().getContent());
                } else if (!page.isFirstPage()) {
                    showBaseToast("暂无更多数据", Toast.LENGTH_SHORT);
                }
                adapter.notifyDataSetChanged();
            } else {
                // Reads the error tip only when a response exists; when it is null, the toast
                // shows null after the prefix.
                String errorTip = response != null ? response.getErrorTip() : null;
                logger.error("onResponse has error : {}", errorTip);
                showBaseToast("出错了:" + errorTip, Toast.LENGTH_SHORT);
            }

            hideBaseLoading();
            // Runs after both branches, so an empty list shows the result view with retry whether
            // the load failed or simply returned nothing.
            if (adapter.isEmpty()) {
                showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
            } else {
                hideBaseResult();
            }
        }
    };
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideBaseResult();
            showBaseLoading();

            // Replaces the loading overlay and repeats the same page and size request through
            // responseListener and errorListener, keeping it in request.
            request = apiV3.clickLikeToc(token, tocid, page, size, null, responseListener, errorListener);
        }
    };
    /**
     * Stops the refresh spinner and loading overlay and shows a toast; rows already in the adapter
     * stay, and an empty list offers the retry button.
     */
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException exception) {
            mLayoutSwipeRefresh.setRefreshing(false);
            String msg = LegolasHelper.getErrorReason(exception);
            showBaseToast("加载出错了," + msg, Toast.LENGTH_SHORT);
            hideBaseLoading();
            if (adapter.isEmpty()) {
                showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
            }
        }
    };
}
