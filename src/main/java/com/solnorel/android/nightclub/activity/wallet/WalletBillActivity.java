/*
 * Lists the user's wallet bills page by page, filtered by three tabs whose index (0, 1 or 2) is
 * sent as state to getMyBill. The constructor requests the first page with a
 * StatusResponseListener. Its onFinish releases a one-count latch; waitForShow waits on that latch
 * on a background thread, then show() copies the stored response into the adapter on the UI
 * thread. Tab clicks, pull-to-refresh and scrolling to the end send later requests through
 * responseListener and errorListener. A first-page result replaces the list and any later page is
 * appended. All requests share the same form (page number), state, token and loadingMore flag.
 */
package com.solnorel.android.nightclub.activity.wallet;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.adapter.BillListAdapter;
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
import com.solnorel.android.nightclub.webapi.entity.BillItemEntity;
import com.solnorel.android.nightclub.webapi.entity.OrderItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bill_list)
public class WalletBillActivity extends BaseAppActivity {

    @ViewById(R.id.layout_swipe_refresh)
    protected SwipeRefreshLayout mLayoutSwipeRefresh;

    @ViewById(R.id.lv_content)
    protected ListView mLvContent;

    private BillListAdapter adapter;

    @ViewById(R.id.layout_tab_one)
    protected RelativeLayout mTabAll;
    @ViewById(R.id.layout_tab_two)
    protected RelativeLayout mTaborder;
    @ViewById(R.id.layout_tab_three)
    protected RelativeLayout mTabService;

    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;

    /**
     * Holds the page number shared by every request. It is advanced by scrolling and reset to
     * START_PAGE_NUM by refresh and tab switches.
     */
    private PageForm form;

    /**
     * Tab filter sent with each request: 0 for the first tab, 1 for the second, 2 for the third.
     */
    private int state;

    private NightClubServiceApiV2 serviceApiV2;
    private NightClubIMApiV2 apiV2;
    private NightClubServiceApiV3 serviceApiV3;

    private Request request;

    private int page = 1;
    private int size = 30;
    /**
     * True while a scroll-triggered page request is pending. It stops another nextPage until a
     * response or error clears it.
     */
    private boolean loadingMore;

    private AppManager app;
    private String token;

    private StatusResponseListener<ResponseEntity<PageEntity<BillItemEntity>>, ResponseEntity<String>> listener;
    /**
     * One-count latch. listener.onFinish releases it and waitForShow blocks on it.
     */
    private CountDownLatch countDown;

    private OnResponseListener<ResponseEntity<PageEntity<BillItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<BillItemEntity>>>() {
        @Override
        public void onResponse(ResponseEntity<PageEntity<BillItemEntity>> response) {
            // Cleared before the canContinue check, so a response arriving after the screen stops
            // still lets later scrolls load.
            loadingMore = false;
            if (canContinue()) {
                mLayoutSwipeRefresh.setRefreshing(false);
                if (response == null || !response.isSuccess() || response.getResult() == null) {
                    showBaseToast("出错了:" + (response == null ? "" : response.getErrorTip()), Toast.LENGTH_SHORT);
                } else {
                    final PageEntity<BillItemEntity> page = response.getResult();
                    // A refresh or tab switch resets the page to START_PAGE_NUM, so the old rows
                    // are cleared and replaced. A scroll to the next page instead appends to the
                    // current rows.
                    if (page.isFirstPage()) {
                        adapter.clear();
                    }

                    if (response.getResult().hasContent()) {
                        adapter.addAll(response.getResult().getContent());
                    } else {
                        if (page.isFirstPage()) {

                        } else {

                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                hideBaseLoading();
                // Hides the result overlay only when the list holds rows, so an empty result keeps
                // it showing.
                if (!adapter.isEmpty()) {
                    hideBaseResult();
                }
            }
        }
    };
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideBaseResult();
            showBaseLoading();
            request = serviceApiV3.getMyBill(form, token, state, null, responseListener, errorListener);
        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException exception) {
            // Rolls back the page advanced by the scroll, so the next scroll asks for the same
            // page again. For example, if page 3 fails, form returns to 2 and the next nextPage
            // requests 3.
            if (loadingMore) {
                loadingMore = false;
                form.setPage(form.getPage() - 1);
            }
            mLayoutSwipeRefresh.setRefreshing(false);
            String text = LegolasHelper.getErrorReason(exception);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Needs a logged-in user; without one it shows a toast and ignores the click. Only
            // views tagged with an OrderItemEntity are handled.
            if (!app.hasLoginedUser()) {
                showBaseToast("您还没有登录", Toast.LENGTH_LONG);
                return;
            }

            Object obj = v.getTag();
            if (obj != null && obj instanceof OrderItemEntity) {
                OrderItemEntity entity = (OrderItemEntity) obj;
                switch (v.getId()) {
                }
            }
        }
    };

    /**
     * Runs before injection and view binding, so the first page is requested at the earliest
     * point, with state still at its default 0. A user must be logged in, because getCurrentUser()
     * is dereferenced here.
     */
    public WalletBillActivity() {
        form = new PageForm();
        serviceApiV2 = getApi(NightClubServiceApiV2.class);
        apiV2 = getApi(NightClubIMApiV2.class);
        serviceApiV3 = getApi(NightClubServiceApiV3.class);
        System.out.println("1");
        AppManager manager = AppManager.getInstance();
        token = manager.getCurrentUser().getOauthToken();
        System.out.println("2");
        Log.d("d", "token：want：" + token);

        // 预先加载第一页，加载完成后由 waitForShow 显示
        listener = new StatusResponseListener<ResponseEntity<PageEntity<BillItemEntity>>, ResponseEntity<String>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (countDown != null) {
                    countDown.countDown();
                }
            }
        };
        manager = AppManager.getInstance();
        token = manager.getCurrentUser().getOauthToken();
        // Created before the request is sent, so onFinish always finds a latch to release, even if
        // the request finishes immediately.
        countDown = new CountDownLatch(1);
        serviceApiV3.getMyBill(form, token, state, listener, listener, listener);
    }

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
    }

    @AfterInject
    protected void initAfterInject() {
        app = AppManager.getInstance();
        // 0 matches the first tab, which initAfterViews marks as selected.
        state = 0;
    }

    @AfterViews
    protected void initAfterViews() {

        init();
        mTabAll.setSelected(true);
        adapter = new BillListAdapter(this);
        mLvContent.setAdapter(adapter);
        adapter.setOnClickListener(clickListener);
        mLvContent.setEmptyView(emptyView);
        AppManager manager = AppManager.getInstance();
        token = manager.getCurrentUser().getOauthToken();
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more when the last visible row reaches the end of a non-empty list. For
                // example, first 20 plus 10 visible against 30 total gives 30 >= 30. No new page
                // is requested once form's page reaches 10.
                boolean loadMore = (firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount > 0;
                if (loadMore && !loadingMore && form.getPage() < 10) {
                    loadingMore = true;
                    form.nextPage();
                    serviceApiV3.getMyBill(form, token, state, listener, responseListener, errorListener);
                }

            }
        });
        mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to the start page makes responseListener treat the result as a first
                // page and replace the list.
                form.setPage(PageForm.START_PAGE_NUM);
                serviceApiV3.getMyBill(form, token, state, listener, responseListener, errorListener);
                mLayoutSwipeRefresh.setRefreshing(true);
            }
        });
        // The empty view shows loading until show() switches it to the empty or error state.
        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        waitForShow();
    }

    private void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

    public void init() {

    }

    @Click({R.id.layout_tab_one})
    protected void clickAll() {
        mTabAll.setSelected(true);
        mTaborder.setSelected(false);
        mTabService.setSelected(false);
        state = 0;
        doRequest();
    }

    @Click({R.id.layout_tab_two})
    protected void waitOrder() {
        mTabAll.setSelected(false);
        mTaborder.setSelected(true);
        mTabService.setSelected(false);
        state = 1;
        doRequest();
    }

    @Click({R.id.layout_tab_three})
    protected void waitService() {
        mTabAll.setSelected(false);
        mTaborder.setSelected(false);
        mTabService.setSelected(true);
        state = 2;
        doRequest();
    }

    /**
     * Background keeps the latch wait off the UI thread. If the wait throws, show() is skipped and
     * the empty view stays in its loading state.
     */
    @Background
    protected void waitForShow() {
        try {
            countDown.await();
            show();
        } catch (Exception e) {
        }
    }

    @UiThread
    protected void show() {
        ResponseEntity<PageEntity<BillItemEntity>> response = listener.getSuccessResponse();
        // On success, replaces the adapter contents with the first page. Because emptyView is the
        // ListView's empty view, showResultEmpty is visible only when no rows were added. On
        // failure, the error text from listener is shown instead.
        if (listener.isSuccess() && (response != null) && response.isSuccess()) {
            adapter.clear();
            if (response.getResult() != null && response.getResult().hasContent()) {
                for (BillItemEntity item : response.getResult().getContent()) {
                    adapter.add(item);
                }
            }
            emptyView.showResultEmpty();
        } else {
            emptyView.showResultError(listener.getErrorMsg());
        }
        adapter.notifyDataSetChanged();
    }

    @ItemClick(R.id.lv_content)
    protected void goBarDetail(int position) {
        if (AppManager.getInstance().hasLoginedUser()) {
            // Subtracts header rows so the position indexes the adapter. A bill whose title starts
            // with "提现" opens the details screen with type 2, and any other bill uses type 1.
            position -= mLvContent.getHeaderViewsCount();
            BillItemEntity entity = adapter.getItem(position);
            Intent intent = new Intent(this, WalletBillDetailsActivity_.class);
            intent.putExtra("id", entity.getBillId());
            Log.d("d", "entity.getBillId()" + entity.getBillId());
            if (!entity.getBillTitle().startsWith("提现")) {
                intent.putExtra("type", 1);
            } else {
                intent.putExtra("type", 2);
            }
            startActivity(intent);
        } else {
            showBaseToast("请先登陆", Toast.LENGTH_SHORT);
        }


    }

    /**
     * 启动请求
     */
    public void doRequest() {
        // Called by the tab handlers after state changes. It restarts from the first page, so the
        // result replaces the current list, and keeps the returned request in request.
        Log.d("d", "state" + state);
        form.setPage(PageForm.START_PAGE_NUM);
        request = serviceApiV3.getMyBill(form, token, state, null, responseListener, errorListener);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
