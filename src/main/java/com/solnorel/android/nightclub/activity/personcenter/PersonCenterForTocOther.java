/*
 * Shows another user's posts in a list, loaded through NightClubServiceApiV3 by hisUserId and a
 * shared PageForm. The first load uses a StatusResponseListener whose finish releases a one-count
 * latch. waitForShow waits on that latch in the background, and show then fills the adapter on the
 * UI thread. Pull-to-refresh and retry use responseListener and errorListener instead; these clear
 * the list on a first page and append on later pages. Tapping a like icon sends a toggle request
 * and flips the item at once, and TocgzListener flips it back on failure.
 */
package com.solnorel.android.nightclub.activity.personcenter;

import android.content.Intent;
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
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 他人个人中心
 */
@EActivity(R.layout.activity_perosncenter_toc)
public class PersonCenterForTocOther extends BaseAppActivity {
    private static Logger logger = LoggerFactory.getLogger(PersonCenterForTocOther.class);
    @Extra
    protected long hisUserId;
    @Extra
    protected String token;

    //我的邀请人
    @Extra
    protected long inviteUserId;

    @ViewById(R.id.lv_content)
    protected ListView mLvContent;
    @ViewById(R.id.layout_swipe_refresh)
    protected SwipeRefreshLayout mLayoutSwipeRefresh;
    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;
    /**
     * Created in initAfterViews; every listener that touches it expects views to be bound by then.
     */
    private HiBarAdapter adapter;
    /**
     * Handles clicks from row views inside the adapter. A click needs a logged-in user and a
     * HiBarItemEntity in the view's tag. Only the like icon is handled, so other view ids do
     * nothing.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!app.hasLoginedUser()) {
                showBaseToast("您还没有登录", Toast.LENGTH_LONG);
                return;
            }
            Object obj = v.getTag();
            if (obj == null || !(obj instanceof HiBarItemEntity)) {
                return;
            }

            HiBarItemEntity item = (HiBarItemEntity) obj;
            TocgzListener tocgzListener = new TocgzListener(item);
            // Sends action 2 when the item is already liked and 1 when it is not. It then flips
            // the local state straight away, so the row updates without waiting for a reply.
            switch (v.getId()) {
                case R.id.img_love:
                    if (item.isLike()) {
                        serviceApiV2.tocgz(item.getId(), 2, null, tocgzListener, tocgzListener);
                    } else {
                        serviceApiV2.tocgz(item.getId(), 1, null, tocgzListener, tocgzListener);
                    }
                    doPlusLike(item);
                    break;
            }
        }
    };
    private OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>>() {
        @Override
        public void onResponse(ResponseEntity<PageEntity<HiBarItemEntity>> response) {
            // Drops the reply once the activity can no longer continue, so no view is touched
            // after that point.
            if (!canContinue()) {
                return;
            }

            mLayoutSwipeRefresh.setRefreshing(false);

            // A null response, a failed status or a missing page are all handled as the same error
            // path.
            if (response == null || !response.isSuccess() || response.getResult() == null) {
                String errorTip = response != null ? response.getErrorTip() : null;
                logger.error("onResponse has error : {}", errorTip);
                showBaseToast("出错了:" + errorTip, Toast.LENGTH_SHORT);
            } else {
                PageEntity<HiBarItemEntity> page = response.getResult();
                // A first page replaces the list, so a refresh does not duplicate rows, and later
                // pages append. An empty later page only shows a toast saying there is no more
                // data.
                if (page.isFirstPage()) {
                    adapter.clear();
                }

                if (response.getResult().hasContent()) {
                    adapter.addAll(response.getResult().getContent());
                } else if (!page.isFirstPage()) {
                    showBaseToast("暂无更多数据", Toast.LENGTH_SHORT);
                }
                adapter.notifyDataSetChanged();
            }
            hideBaseLoading();

            // Runs after both branches, so an error that arrives while rows are already shown
            // keeps those rows and hides the result view.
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
            // Reuses the form with whatever page it last held and keeps the returned request.
            request = serviceApiV3.getMyPersonalCenterForTocOther(hisUserId, form, null, responseListener, errorListener);
        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException exception) {
            // An error stops the spinner, hides the loading view and shows a toast. An empty list
            // offers retry again.
            mLayoutSwipeRefresh.setRefreshing(false);
            // Unlike responseListener, this keeps the rows already shown and only offers retry
            // when the list is empty.
            hideBaseLoading();
            if (adapter.isEmpty()) {
                showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
            }

            String text = LegolasHelper.getErrorReason(exception);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
        }
    };

    private AppManager app = AppManager.getInstance();
    /**
     * Shared by the first load, refresh and retry; only refresh resets its page.
     */
    private PageForm form = new PageForm();
    private Request request;

    /**
     * Set while fields are initialized, which happens before the constructor body runs.
     */
    private NightClubServiceApiV2 serviceApiV2 = getApi(NightClubServiceApiV2.class);
    private NightClubServiceApiV3 serviceApiV3 = getApi(NightClubServiceApiV3.class);


    public PersonCenterForTocOther() {
        System.out.println("hisUserId:" + hisUserId);
        // The latch counts one. The single finish of the first load in initAfterViews releases
        // waitForShow. The listener field exists before this line, but it reads countDown only
        // when onFinish fires.
        countDown = new CountDownLatch(1);

    }

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
    }


    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        //初始化个人信息
        token = app.getCurrentUser().getOauthToken();
        // Passes the same listener for request, response and error, so one object records the
        // status and opens the latch. show reads the adapter only after that latch opens.
        serviceApiV3.getMyPersonalCenterForTocOther(hisUserId, form, listener, listener, listener);
        adapter = new HiBarAdapter(this);
        showActionBarLeftAsUp();
        adapter.setOnClickListener(addClickListener);
        mLvContent.setAdapter(adapter);

        mLvContent.setEmptyView(emptyView);
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //刷新
        mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from the first page, so responseListener clears the old rows before
                // adding the new ones.
                form.setPage(PageForm.START_PAGE_NUM);
                serviceApiV3.getMyPersonalCenterForTocOther(hisUserId, form, null, responseListener, errorListener);
                mLayoutSwipeRefresh.setRefreshing(true);
            }
        });

        // emptyView stays in its loading state until show switches it to the empty or error
        // result.
        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        // Returns at once, because the waiting happens on a background thread.
        waitForShow();
    }

    /**
     * Toggles the like state and count in place. Unliking floors the count at zero, so 0 stays 0
     * instead of becoming -1, while liking 4 gives 5. Calling it twice restores the original
     * state, which is how TocgzListener undoes an optimistic change.
     */
    private void doPlusLike(HiBarItemEntity entity) {
        if (entity == null) {
            return;
        }

        if (entity.isLike()) {
            entity.setLike(false);
            entity.setLikeNum(Math.max(0, entity.getLikeNum() - 1));
        } else {
            entity.setLike(true);
            entity.setLikeNum(entity.getLikeNum() + 1);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Collects the first load's outcome for show. onFinish also opens the latch so that
     * waitForShow can go on.
     */
    private StatusResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>, ResponseEntity<String>> listener = new StatusResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>, ResponseEntity<String>>() {
        @Override
        public void onFinish() {
            super.onFinish();
            if (countDown != null) {
                countDown.countDown();
            }
        }
    };
    private CountDownLatch countDown;

    @Background
    protected void waitForShow() {
        // Blocks a background thread until the first load finishes, then hands off to the UI
        // thread. An exception while waiting skips show, so emptyView keeps its loading state.
        logger.debug("waitForShow");
        try {
            countDown.await();
            show();
        } catch (Exception e) {
        }
    }

    @UiThread
    protected void show() {
        // Counts as success only when both the listener's status and the response's own flag are
        // set; rows are then rebuilt from scratch. showResultEmpty runs even when rows were added,
        // because a ListView shows its empty view only while the adapter is empty.
        ResponseEntity<PageEntity<HiBarItemEntity>> response = listener.getSuccessResponse();

        if (listener.isSuccess() && response != null && response.isSuccess()) {
            logger.debug("load success");

            adapter.clear();

            if (response.getResult() != null && response.getResult().hasContent()) {
                for (HiBarItemEntity item : response.getResult().getContent()) {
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


    @ItemClick(R.id.lv_content)
    protected void goHiBarDetail(int position) {
        // Item positions include list headers, so they are shifted back: with one header, position
        // 3 reads adapter item 2.
        int index = position - mLvContent.getHeaderViewsCount();
        HiBarItemEntity entity = adapter.getItem(index);
        Intent intent = new Intent(this, TocDetailsActivity_.class);
        intent.putExtra("tocId", entity.getId());
        startActivity(intent);
    }

    @Click(R.id.actionbar_menu)
    protected void clickActionBarMenu() {
        // Acts only when this instance is a MainActivityV2; otherwise the click has no effect.
        if ((Object) this instanceof MainActivityV2) {
            ((MainActivityV2) (Object) this).toggleSlidingMenu(true);
        }
    }

    @Click(R.id.actionbar_add)
    protected void clickActionBarAdd() {
        // Posting needs a login; without one, the user is sent to sign-in instead.
        if (AppManager.getInstance().hasLoginedUser()) {
            startActivity(new Intent(this, PushImageTopicActivity_.class));
        } else {
            startActivity(new Intent(this, SigninActivity_.class));
        }
    }

    /**
     * Holds the row whose like state was flipped before the request, so any reply works on that
     * same entity.
     */
    private class TocgzListener implements OnRequestListener, OnResponseListener<ResponseEntity<TocgzItemEntity>>, OnErrorListener {
        private HiBarItemEntity record;

        private TocgzListener(HiBarItemEntity record) {
            this.record = record;
        }

        @Override
        public void onRequest(Request legolasRequest) {
            if (!canContinue()) {
                return;
            }
        }

        @Override
        public void onResponse(ResponseEntity<TocgzItemEntity> response) {
            if (!canContinue()) {
                return;
            }

            // Only a null reply or a request error undoes the flip. A failed status keeps the new
            // state and shows a toast.
            if (response == null) {
                doPlusLike(record);
                showBaseToast("关注失败", Toast.LENGTH_SHORT);
            } else if (!response.isSuccess()) {
                showBaseToast("已经关注过了", Toast.LENGTH_SHORT);
            } else {
                if (record == null) {
                    return;
                }

            }
        }

        @Override
        public void onError(LegolasException exception) {
            if (!canContinue()) {
                return;
            }

            // Hides the loading dialog, reverts the optimistic toggle and then reports the error
            // reason.
            hideBaseLoadingDialog();
            doPlusLike(record);

            String error = LegolasHelper.getErrorReason(exception);
            showBaseToast("操作失败:" + error, Toast.LENGTH_SHORT);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }


}
