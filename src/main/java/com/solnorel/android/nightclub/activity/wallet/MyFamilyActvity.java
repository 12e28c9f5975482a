/*
 * Shows the current user's family member list in a paged list, with a member count and a money
 * total above it. The constructor fires a first list request whose shared status listener releases
 * a one-shot latch when it finishes. After the views are set up, a background wait on that latch
 * hands off to show(), which fills the adapter from that listener's result on the UI thread. A
 * second request at setup feeds only the count and total. Later pages and pull-to-refresh go
 * through responseListener and errorListener, sharing one PageForm and the loadingMore flag.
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
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.adapter.MyFamilyAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.MyFamilyEntity;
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_family)
public class MyFamilyActvity extends BaseAppActivity {
    @ViewById(R.id.layout_buy)
    protected RelativeLayout mTabBuy;

    @ViewById(R.id.layout_sell)
    protected RelativeLayout mTabSell;

    @ViewById(R.id.lv_content)
    protected ListView mLvContent;

    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;

    @ViewById(R.id.layout_swipe_refresh)
    protected SwipeRefreshLayout mLayoutSwipeRefresh;

    @ViewById(R.id.tv_money)
    protected TextView mTvMoney;

    @ViewById(R.id.tv_num)
    protected TextView mTvNum;

    private String token;

    private MyFamilyAdapter adapter;

    private AppManager app;

    private NightClubServiceApiV3 serviceApiV3;
    private NightClubServiceApiV2 serviceApiV2;
    private NightClubIMApiV2 apiV2;

    /**
     * This is the paging state shared by every request. Scrolling advances it, refresh resets it,
     * and a failed page load steps it back.
     */
    private PageForm form = new PageForm();

    /**
     * Holds the handle of the last request started by the retry listener or doRequest().
     */
    private Request request;

    /**
     * Set when a next-page request starts and cleared by responseListener or errorListener. It
     * stops repeated onScroll callbacks at the list end from firing the same page twice.
     */
    private boolean loadingMore;

    /**
     * Has a count of 1, so only the first finish releases waitForShow(). Later countDown() calls
     * on a latch already at zero do nothing, which is why show() runs once.
     */
    private CountDownLatch countDown;
    /**
     * Passed as the status argument of most requests. It records the success response and error
     * message that show() reads, and its onFinish releases the latch.
     */
    private StatusResponseListener<ResponseEntity<PageEntity<MyFamilyEntity>>, ResponseEntity<String>> listener;


    @Override
    protected void initActionBarCustom(FrameLayout customContainer) {
        super.initActionBarCustom(customContainer);
        showActionBarLeftAsUp();
    }

    public MyFamilyActvity() {
        serviceApiV2 = getApi(NightClubServiceApiV2.class);
        apiV2 = getApi(NightClubIMApiV2.class);
        serviceApiV3 = getApi(NightClubServiceApiV3.class);
        System.out.println("1");
        //设置token
        token = AppManager.getInstance().getCurrentUser().getOauthToken();
        System.out.println("2");
        // Logs only whether a token exists, not its value.
        Log.d("d", "token：want：" + (token != null));

        // Releases the latch in waitForShow() once the first request finishes
        listener = new StatusResponseListener<ResponseEntity<PageEntity<MyFamilyEntity>>, ResponseEntity<String>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (countDown != null) {
                    countDown.countDown();
                }
            }
        };
        token = AppManager.getInstance().getCurrentUser().getOauthToken();
        countDown = new CountDownLatch(1);
        // The same listener serves as status, response and error callback here, so this request's
        // outcome is what isSuccess(), getSuccessResponse() and getErrorMsg() report.
        serviceApiV3.getMyFamilyList(form, token, listener, listener, listener);
    }

    @AfterInject
    protected void initAfterInject() {
        this.app = AppManager.getInstance();
    }

    @AfterViews
    protected void initAfterViews() {
        adapter = new MyFamilyAdapter(this);
        mLvContent.setAdapter(adapter);
        mLvContent.setEmptyView(emptyView);
        // Reloads the token from the injected AppManager so that the requests made from this point
        // use the current user's token.
        token = app.getCurrentUser().getOauthToken();

        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the end of the list. For example, with
                // rows 10 to 19 visible out of 20, 10 + 10 >= 20 triggers.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {// 临界状态
                    // Requires a non-empty list, so the initial empty state does not trigger
                    // paging. Paging stops once the page number reaches 10.
                    if (!loadingMore && totalItemCount > 0 && form.getPage() < 10) {
                        loadingMore = true;
                        form.nextPage();
                        serviceApiV3.getMyFamilyList(form, token, listener, responseListener, errorListener);
                    }
                }
            }
        });

        mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to the start page makes responseListener see a first page and clear
                // the old rows before adding the new ones.
                form.setPage(PageForm.START_PAGE_NUM);
                serviceApiV3.getMyFamilyList(form, token, listener, responseListener, errorListener);
                mLayoutSwipeRefresh.setRefreshing(true);

            }
        });
        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        // The call returns at once because the wait runs on a background thread. The UI thread is
        // never blocked by the latch.
        waitForShow();
        // This request feeds only responseListenerNum, so it updates the header count and total
        // and leaves the list rows alone.
        serviceApiV3.getMyFamilyList(form, token, listener, responseListenerNum, errorListener);
    }

    private void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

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
        // Reads whatever the first finished listener-routed request stored, so the list reflects
        // that single response.
        ResponseEntity<PageEntity<MyFamilyEntity>> response = listener.getSuccessResponse();

        if (listener.isSuccess() && response != null && response.isSuccess()) {
            adapter.clear();
            if (response.getResult() != null && response.getResult().hasContent()) {
                for (MyFamilyEntity item : response.getResult().getContent()) {
                    adapter.add(item);
                }
            }

            // Because the ListView shows its empty view only while the adapter has no rows, this
            // "empty" state is visible only when no items came back.
            emptyView.showResultEmpty();
        } else {
            emptyView.showResultError(listener.getErrorMsg());
        }
        adapter.notifyDataSetChanged();

    }

    private OnResponseListener<ResponseEntity<PageEntity<MyFamilyEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<MyFamilyEntity>>>() {

        @Override
        public void onResponse(ResponseEntity<PageEntity<MyFamilyEntity>> response) {
            loadingMore = false;
            if (canContinue()) {
                mLayoutSwipeRefresh.setRefreshing(false);
                if (response != null && response.isSuccess() && response.getResult() != null) {

                    PageEntity<MyFamilyEntity> page = response.getResult();
                    // 如果是第一页,清空数据
                    if (page.isFirstPage()) {
                        adapter.clear();
                    }

                    if (response.getResult().hasContent()) {
                        adapter.addAll(response.getResult().getContent());
                    } else if (!page.isFirstPage()) {
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showBaseToast("出错了:" + (response != null ? response.getErrorTip() : ""), Toast.LENGTH_SHORT);
                }
                // Hides the loading indicator whether the call succeeded or not. The result panel
                // is hidden only when rows exist, so an empty or failed result stays visible.
                hideBaseLoading();
                if (!adapter.isEmpty()) {
                    hideBaseResult();
                }
            }
        }
    };
    //显示人数和总金额的方法
    private OnResponseListener<ResponseEntity<PageEntity<MyFamilyEntity>>> responseListenerNum = new OnResponseListener<ResponseEntity<PageEntity<MyFamilyEntity>>>() {

        @Override
        public void onResponse(ResponseEntity<PageEntity<MyFamilyEntity>> response) {
            if (canContinue()) {

                if (response != null && response.isSuccess() && response.getResult() != null) {

                    String money = response.getOther();
                    PageEntity<MyFamilyEntity> page = response.getResult();
                    // The count comes from the page's total element count, not from the rows
                    // loaded so far. This means it covers members on pages not yet fetched.
                    long num = page.getTotalElements();
                    mTvNum.setText("家族成员：（" + num + "人）");
                    // The total is taken as the text of the response's extra field and shown with
                    // a yuan suffix.
                    mTvMoney.setText(money + "元");

                } else {
                    showBaseToast("出错了:" + (response != null ? response.getErrorTip() : ""), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * 加载失败后点击重试
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideBaseResult();
            showBaseLoading();
            //在这里重新加载数据/重试
            request = serviceApiV3.getMyFamilyList(form, token, null, responseListener, errorListener);
        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException err) {
            mLayoutSwipeRefresh.setRefreshing(false);
            // Only a failed next-page load steps the page number back by one. This lets the same
            // page be requested again on the next scroll.
            if (loadingMore) {
                loadingMore = false;
                form.setPage(form.getPage() - 1);
            }
            String reason = LegolasHelper.getErrorReason(err);
            // The toast combines a fixed prefix with the reason LegolasHelper extracts from the
            // exception.
            showBaseToast("加载出错了," + reason, Toast.LENGTH_SHORT);
        }
    };

    @Click(R.id.tv_protocol)
    protected void agreeServiceSpecification() {
        // Opens the family description page in the app's web view, passing its URL under the "URL"
        // extra.
        Intent intent = new Intent(this, AppWebViewActivity_.class);
        intent.putExtra("URL", UrlManager.getInstance().familyDes());
        startActivity(intent);
    }

    public void doRequest() {
        // Starts a request at the current page through the same listeners as scrolling. Its result
        // is appended, or replaces the list if it is a first page.
        request = serviceApiV3.getMyFamilyList(form, token, listener, responseListener, errorListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
