/*
 * Lists posts fetched from NightClubServiceApiV2.getHiBars in a pull-to-refresh ListView, with a
 * like toggle on each row. The first load starts in the constructor. Its status listener counts
 * down a one-shot latch on finish; waitForShow, started from initAfterViews, waits on that latch
 * off the UI thread, and then show fills the adapter on the UI thread. Later loads, from
 * pull-to-refresh and the retry button, are handled by responseListener and errorListener. A like
 * is applied locally at once by doPlusLike, and TocgzListener calls doPlusLike again to undo it
 * when the request fails.
 */
package com.solnorel.android.nightclub.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.PushImageTopicActivity_;
import com.solnorel.android.nightclub.activity.TocDetailsActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.adapter.HiBarAdapter;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.HiBarItemEntity;
import com.solnorel.android.nightclub.webapi.entity.TocgzItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_main_v2_hibar)
public class MyPersonCenterTocFragment extends BaseAppFragment {

    private static Logger logger = LoggerFactory.getLogger(MyPersonCenterTocFragment.class);

    /**
     * Set in initAfterInject; addClickListener reads it for its login check.
     */
    private AppManager app;

    @ViewById(R.id.layout_swipe_refresh)
    protected SwipeRefreshLayout mLayoutSwipeRefresh;

    @ViewById(R.id.lv_content)
    protected ListView mLvContent;

    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;

    /**
     * Created in initAfterViews; show(), responseListener and errorListener all read or fill it.
     */
    private HiBarAdapter adapter;

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        app = AppManager.getInstance();
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        adapter = new HiBarAdapter(getActivity());
        // Handles clicks on views inside a row, such as the like icon; clicks on the row itself go
        // to goHiBarDetail.
        adapter.setOnClickListener(addClickListener);
        mLvContent.setAdapter(adapter);
        mLvContent.setEmptyView(emptyView);
        // Both callbacks are empty, so scrolling to the end triggers no further load.
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to the start page makes responseListener treat the reply as a first
                // page and clear the adapter before adding, so a refresh replaces the list rather
                // than appending to it.
                form.setPage(PageForm.START_PAGE_NUM);
                serviceApiV2.getHiBars(form, MyPersonCenterTocFragment.this.listener, responseListener, errorListener);
                mLayoutSwipeRefresh.setRefreshing(true);
            }
        });

        // The loading state stays until show() switches the empty view to an error or empty
        // result. waitForShow returns at once here because it blocks a background thread, not this
        // one.
        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        waitForShow();
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The login check comes first, so a logged-out tap neither sends a request nor changes
            // the row.
            if (!app.hasLoginedUser()) {
                showBaseToast("您还没有登录", Toast.LENGTH_LONG);
                return;
            }

            // The tag is expected to hold the row's HiBarItemEntity; any other tag ends the
            // handler.
            final Object obj = view.getTag();
            if (obj == null || !(obj instanceof HiBarItemEntity)) {
                return;
            }

            final HiBarItemEntity record = (HiBarItemEntity) obj;
            TocgzListener tocgzListener = new TocgzListener(record);

            switch (view.getId()) {
                case R.id.img_love:
                    // The action code comes from the state before the toggle: 2 when the post is
                    // already liked, 1 when it is not. doPlusLike then flips the local state
                    // without waiting for the reply.
                    if (record.isLike()) {
                        serviceApiV2.tocgz(record.getId(), 2, null, tocgzListener, tocgzListener);
                    } else {
                        serviceApiV2.tocgz(record.getId(), 1, null, tocgzListener, tocgzListener);
                    }
                    doPlusLike(record);
                    break;
            }
        }
    };


    /**
     * Toggles the like flag and count in place. It is called once for the tap and once more by
     * TocgzListener to revert on failure. While the count stays above zero, two calls restore the
     * original values: liked with 5 becomes unliked with 4, then liked with 5 again. Unliking
     * floors the count at 0.
     */
    private void doPlusLike(final HiBarItemEntity record) {
        if (record != null) {
            // 点赞
            if (record.isLike()) {
                record.setLike(false);
                record.setLikeNum(Math.max(0, record.getLikeNum() - 1));
            } else {
                record.setLike(true);
                record.setLikeNum(record.getLikeNum() + 1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Background
    protected void waitForShow() {
        logger.debug("waitForShow");
        try {
            countDown.await();
            show();
        } catch (Exception e) {
        }
    }

    @UiThread
    protected void show() {
        // Reads the result that the first load's status listener kept.
        final ResponseEntity<PageEntity<HiBarItemEntity>> rsp = listener.getSuccessResponse();

        // Failure of the request, no response, or a response that reports failure each show the
        // listener's error message in the empty view.
        if (!listener.isSuccess() || rsp == null || !rsp.isSuccess()) {
            logger.debug("load fail");
            emptyView.showResultError(listener.getErrorMsg());
            adapter.notifyDataSetChanged();
            return;
        }
        logger.debug("load success");

        // The adapter is cleared and refilled, and the empty view is always set to its
        // empty-result state. The ListView shows the empty view only when no items were added.
        adapter.clear();
        if (rsp.getResult() != null && rsp.getResult().hasContent()) {
            for (HiBarItemEntity item : rsp.getResult().getContent()) {
                adapter.add(item);
            }
        }
        emptyView.showResultEmpty();

        adapter.notifyDataSetChanged();
    }

    /**
     * Field initializers run before this body, so form, serviceApiV2, listener and countDown
     * already exist. The first request therefore starts at construction, before any view exists,
     * with the same status listener passed in all three listener slots.
     */
    public MyPersonCenterTocFragment() {
        serviceApiV2.getHiBars(form, listener, listener, listener);
    }

    @ItemClick(R.id.lv_content)
    protected void goHiBarDetail(int position) {
        // ListView positions count header views, so they are subtracted to get the adapter index.
        // For example, with one header, position 3 is adapter item 2.
        position = position - mLvContent.getHeaderViewsCount();
        final HiBarItemEntity record = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), TocDetailsActivity_.class);
        intent.putExtra("tocId", record.getId());
        startActivity(intent);
    }

    @Click(R.id.btn_actionbar_menu)
    protected void clickActionBarMenu() {
        FragmentActivity activity = getActivity();
        // The sliding menu opens only when the host is MainActivityV2; with any other host the
        // click does nothing.
        if (activity instanceof MainActivityV2) {
            final MainActivityV2 mainActivity = (MainActivityV2) activity;
            mainActivity.toggleSlidingMenu(true);
        }
    }

    @Click(R.id.btn_actionbar_add)
    protected void clickActionBarAdd() {
        final AppManager appManager = AppManager.getInstance();
        // A logged-out user is sent to SigninActivity_ without a result, so the add screen does
        // not open after sign-in.
        if (appManager.hasLoginedUser()) {
            startActivity(new Intent(getActivity(), PushImageTopicActivity_.class));
        } else {
            startActivity(new Intent(getActivity(), SigninActivity_.class));
        }

    }

    @Click(R.id.btn_title_user)
    protected void clickTitleUser() {
        if (getActivity() instanceof MainActivityV2) {
            final MainActivityV2 mainActivity = (MainActivityV2) getActivity();
            mainActivity.clickHiBarTitleUser();
        }
    }

    /**
     * Keeps the outcome of the first load for show(). Its onFinish releases the latch that
     * waitForShow waits on.
     */
    private StatusResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>, ResponseEntity<String>> listener
            = new StatusResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>, ResponseEntity<String>>() {

        @Override
        public void onFinish() {
            super.onFinish();
            if (countDown != null) {
                countDown.countDown();
            }
        }
    };

    private Request request;
    private PageForm form = new PageForm();
    private NightClubServiceApiV2 serviceApiV2 = getApi(NightClubServiceApiV2.class);
    /**
     * The count is one, so the first finished load releases waitForShow. Later countDown calls
     * leave the latch at zero.
     */
    private CountDownLatch countDown = new CountDownLatch(1);

    private OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>>() {

        @Override
        public void onResponse(ResponseEntity<PageEntity<HiBarItemEntity>> response) {
            // Replies are dropped whenever canContinue() is false, so no views are touched then.
            if (canContinue()) {

                mLayoutSwipeRefresh.setRefreshing(false);

                if (response != null && response.isSuccess() && response.getResult() != null) {

                    PageEntity<HiBarItemEntity> page = response.getResult();
                    // A first page replaces the list and later pages append. A later page with no
                    // content shows a toast saying there is no more data.
                    if (page.isFirstPage()) {
                        adapter.clear();
                    }
                    if (response.getResult().hasContent()) {
                        adapter.addAll(response.getResult().getContent());
                    } else {
                        if (!page.isFirstPage()) {
                            showBaseToast("暂无更多数据", Toast.LENGTH_SHORT);
                        }
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // A null response gives a null tip, which the string concatenation below
                    // prints as "null".
                    String errorTip = response != null ? response.getErrorTip() : null;
                    logger.error("onResponse has error : {}", errorTip);
                    showBaseToast("出错了:" + errorTip, Toast.LENGTH_SHORT);
                }

                hideBaseLoading();
                // After either outcome, an empty adapter shows the result screen with a retry
                // button; otherwise the result screen is hidden.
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
        public void onClick(View view) {
            hideBaseResult();
            showBaseLoading();
            // Retries with the current form page and keeps the returned Request. No status
            // listener is passed, so the latch and show() play no part.
            request = serviceApiV2.getHiBars(form, null, responseListener, errorListener);
        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException exception) {
            // Stops the refresh spinner and keeps any items already listed; the retry screen
            // appears only when the list is empty.
            mLayoutSwipeRefresh.setRefreshing(false);
            String errorReason = LegolasHelper.getErrorReason(exception);
            showBaseToast("加载出错了," + errorReason, Toast.LENGTH_SHORT);
            hideBaseLoading();
            if (adapter.isEmpty()) {
                showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
            }
        }
    };

    /**
     * Handles the reply to a like request. Failures show toasts; a failed request or an empty reply
     * also flips back the local like state set by doPlusLike.
     */
    private class TocgzListener implements OnRequestListener, OnResponseListener<ResponseEntity<TocgzItemEntity>>, OnErrorListener {

        /**
         * The row whose like was toggled locally; a failure passes it back to doPlusLike.
         */
        private HiBarItemEntity record;

        private TocgzListener(HiBarItemEntity record) {
            this.record = record;
        }

        @Override
        public void onRequest(Request request) {
            if (!canContinue()) {
            }
        }

        @Override
        public void onResponse(ResponseEntity<TocgzItemEntity> response) {
            // Only a null response reverts the toggle. A response that reports failure keeps the
            // local state and only shows a toast.
            if (canContinue()) {
                if (response == null) {
                    doPlusLike(record);
                    showBaseToast("关注失败", Toast.LENGTH_SHORT);
                } else if (!response.isSuccess()) {
                    showBaseToast("已经关注过了", Toast.LENGTH_SHORT);
                } else if (record == null) {
                }
            }
        }

        @Override
        public void onError(LegolasException exception) {
            // A request error always reverts the toggle, so a row unliked by the tap from 5 to 4
            // returns to liked with 5.
            if (canContinue()) {
                hideBaseLoadingDialog();
                doPlusLike(record);
                String errorReason = LegolasHelper.getErrorReason(exception);
                showBaseToast("操作失败:" + errorReason, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Only delegates to the base class; the list is not reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
