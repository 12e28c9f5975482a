/*
 * Shows a paged list of the current user's sell orders from getMySellList, filtered by a
 * tab-chosen state, and lets the user act on each order through a confirmation dialog. The first
 * load starts in the constructor and reports to the status listener, whose finish releases a
 * latch. waitForShow waits on that latch off the UI thread, then show fills the adapter on the UI
 * thread. Later loads from tabs, pull-to-refresh, scrolling and successful actions go through
 * responseListener, sharing the mutable form page cursor, the state filter, the cached token and
 * the loadingMore flag. Order actions call changeState or delOrder and reload the first page when
 * the server reports success.
 */
package com.solnorel.android.nightclub.fragment.reward;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.order.MyBuyServiceHisBegToRewardDetailActivity_;
import com.solnorel.android.nightclub.adapter.reward.BegRewardAdapter;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.OrderItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.LegolasException;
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

@EFragment(R.layout.fragment_my_begreward)
public class BegRewardFragment extends BaseAppFragment {
    /**
     * Exactly one of the four tabs is marked selected at a time; each click handler selects its
     * own tab and sets state to 0, 1, 2 or 3.
     */
    @ViewById(R.id.layout_tab_all)
    protected RelativeLayout mTabAll;
    @ViewById(R.id.layout_tab_waitorder)
    protected RelativeLayout mTaborder;
    @ViewById(R.id.layout_tab_waitservice)
    protected RelativeLayout mTabService;
    @ViewById(R.id.layout_tab_wait_refund)
    protected RelativeLayout mTabRefund;

    @ViewById(R.id.lv_content)
    protected ListView mLvContent;
    /**
     * Registered as the list's empty view in initAfterViews, so it is visible only while the
     * adapter has no rows.
     */
    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;

    @ViewById(R.id.layout_swipe_refresh)
    protected SwipeRefreshLayout mLayoutSwipeRefresh;
    private Request request;

    private BegRewardAdapter adapter;

    private AppManager app;

    private int page = 1;
    private int size = 30;
    /**
     * Filter sent with every list request; it keeps its default 0 during the constructor's request
     * and is then set by initAfterInject and the tab handlers.
     */
    private int state;
    /**
     * True while a next-page request is outstanding; it blocks further scroll loads and tells
     * errorListener to roll the page number back.
     */
    private boolean loadingMore;

    private String token;

    /**
     * Receives the result of the constructor's first request, which show later reads; its onFinish
     * releases countDown, and it is also passed as the first callback of later list requests.
     */
    private StatusResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>, ResponseEntity<String>> listener;


    /**
     * Created with a count of one, released by the first onFinish of listener, and awaited once by
     * waitForShow.
     */
    private CountDownLatch countDown;


    /**
     * Handles every list response after the first: it stops the refresh spinner, merges the page
     * into the adapter, or shows a toast with the server's error tip.
     */
    private OnResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>>() {
        @Override
        public void onResponse(ResponseEntity<PageEntity<OrderItemEntity>> response) {
            // Cleared before the canContinue check so that paging is unlocked even when the views
            // can no longer be updated.
            loadingMore = false;
            if (canContinue()) {
                mLayoutSwipeRefresh.setRefreshing(false);
                if (response != null && response.isSuccess() && response.getResult() != null) {
                    PageEntity<OrderItemEntity> page = response.getResult();
                    // A first-page result replaces the list, which covers refresh, tab switches
                    // and doRequest. Later pages are appended.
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
                // The result view is hidden only when rows exist, so an empty list keeps the empty
                // view showing.
                hideBaseLoading();
                if (!adapter.isEmpty()) {
                    hideBaseResult();
                }
            }
        }
    };
    /**
     * Reissues the list request for the current state and current form page, with no status
     * listener.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideBaseResult();
            showBaseLoading();
            request = serviceApiV3.getMySellList(form, token, state, null, responseListener, errorListener);
        }
    };
    /**
     * Used by list requests and changeState; on a failed next-page load it steps the page back, so
     * the next scroll asks for the same page again, for example a failed request for page 3 leaves
     * the form on page 2.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException error) {
            if (loadingMore) {
                loadingMore = false;
                form.setPage(form.getPage() - 1);
            }
            mLayoutSwipeRefresh.setRefreshing(false);
            String text = LegolasHelper.getErrorReason(error);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
        }
    };
    /**
     * The adapter tags each action button with its OrderItemEntity; the button id picks the code
     * for showDialog: cancel 6, accept 2, served 3, refuse refund 9, agree refund 8 and delete
     * 500.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!app.hasLoginedUser()) {
                showBaseToast("您还没有登录", Toast.LENGTH_LONG);
            } else {
                Object obj = v.getTag();
                // A click whose tag is null or not an order is ignored.
                if (obj != null && obj instanceof OrderItemEntity) {
                    OrderItemEntity entity = (OrderItemEntity) obj;
                    switch (v.getId()) {
                        case R.id.bt_order_cancel:
                            Log.d("d", "取消订单");
                            showDialog(entity, 6);
                            break;
                        case R.id.bt_order_receiving:
                            Log.d("d", "立即接单");
                            showDialog(entity, 2);
                            break;
                        case R.id.bt_service_yet:
                            Log.d("d", "我已服务");
                            showDialog(entity, 3);
                            break;
                        case R.id.bt_disagree_refund:
                            Log.d("d", "拒绝退款");
                            showDialog(entity, 9);
                            break;
                        case R.id.bt_agree_refund:
                            Log.d("d", "同意退款");
                            showDialog(entity, 8);
                            break;
                        case R.id.bt_delete:
                            Log.d("d", "删除");
                            showDialog(entity, 500);
                            break;
                    }
                }
            }
        }
    };

    /**
     * On a success code it toasts the server message and reloads the first page; any other code is
     * ignored without a message.
     */
    private OnResponseListener<ResponseEntity> changeStateResponseListener = new OnResponseListener<ResponseEntity>() {
        @Override
        public void onResponse(ResponseEntity response) {
            if (canContinue()) {
                Log.d("d", "mess:" + response.getMessage());
                if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
                    showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
                    doRequest();
                }
            }
        }
    };

    /**
     * Same as changeStateResponseListener but it also stops the refresh spinner before checking
     * the result.
     */
    private OnResponseListener<ResponseEntity> delResponseListener = new OnResponseListener<ResponseEntity>() {
        @Override
        public void onResponse(ResponseEntity response) {
            if (canContinue()) {
                mLayoutSwipeRefresh.setRefreshing(false);
                if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
                    showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
                    doRequest();
                }
            }
        }
    };

    /**
     * Used only by delOrder; unlike errorListener it leaves the page number alone and toasts just
     * the reason text.
     */
    private OnErrorListener ErrorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException error) {
            mLayoutSwipeRefresh.setRefreshing(false);
            String text = LegolasHelper.getErrorReason(error);
            showBaseToast(text, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Shared paging cursor: scrolling advances it, while refresh and doRequest reset it to
     * PageForm.START_PAGE_NUM.
     */
    private PageForm form = new PageForm();
    private NightClubServiceApiV2 serviceApiV2 = getApi(NightClubServiceApiV2.class);
    private NightClubIMApiV2 apiV2 = getApi(NightClubIMApiV2.class);
    /**
     * Field initializers run before the constructor body, so these APIs and form already exist
     * when the constructor sends its request.
     */
    private NightClubServiceApiV3 serviceApiV3 = getApi(NightClubServiceApiV3.class);

    /**
     * Reads the token through getCurrentUser(), so the fragment must be built while a current user
     * exists. The constructor then starts the first list load before any view is created.
     */
    public BegRewardFragment() {
        super();
        System.out.println("1");
        token = AppManager.getInstance().getCurrentUser().getOauthToken();
        System.out.println("2");
        Log.d("d", "token：want：" + token);
        //显示
        this.listener = new StatusResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>, ResponseEntity<String>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (countDown != null) {
                    countDown.countDown();
                }
            }
        };

        token = AppManager.getInstance().getCurrentUser().getOauthToken();
        // The latch is created before the request is sent, so onFinish finds it and waitForShow
        // has something to wait on.
        countDown = new CountDownLatch(1);
        serviceApiV3.getMySellList(form, token, state, listener, listener, listener);
    }

    /**
     * Runs after injection and before the views are bound; it caches the AppManager used by the
     * click and action code and resets the filter to the all tab.
     */
    @AfterInject
    protected void initAfterInject() {
        app = AppManager.getInstance();
        state = 0;
    }

    /**
     * Each tab handler reloads from the first page through doRequest, so rows from the previous
     * filter are replaced when the first page arrives.
     */
    @Click(R.id.layout_tab_all)
    protected void clickAll() {
        mTabAll.setSelected((true));
        mTaborder.setSelected(false);
        mTabService.setSelected((false));
        mTabRefund.setSelected(false);
        state = 0;
        doRequest();
    }

    @Click(R.id.layout_tab_waitorder)
    protected void waitOrder() {
        mTabAll.setSelected((false));
        mTaborder.setSelected(true);
        mTabService.setSelected((false));
        mTabRefund.setSelected(false);
        state = 1;
        doRequest();
    }

    @Click(R.id.layout_tab_waitservice)
    protected void waitService() {
        mTabAll.setSelected((false));
        mTaborder.setSelected(false);
        mTabService.setSelected((true));
        mTabRefund.setSelected(false);
        state = 2;
        doRequest();
    }

    @Click(R.id.layout_tab_wait_refund)
    protected void waitRefund() {
        mTabAll.setSelected((false));
        mTaborder.setSelected(false);
        mTabService.setSelected((false));
        mTabRefund.setSelected(true);
        state = 3;
        doRequest();
    }

    /**
     * Binds the adapter and its button listener, rereads the token, installs the scroll and
     * refresh handlers, and finally waits for the constructor's first load to show it.
     */
    @AfterViews
    protected void initAfterViews() {
        init();
        mTabAll.setSelected(true);
        adapter = new BegRewardAdapter(getActivity());
        mLvContent.setAdapter(adapter);
        adapter.setOnClickListener(clickListener);
        mLvContent.setEmptyView(emptyView);
        token = app.getCurrentUser().getOauthToken();
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is on screen; the totalItemCount check stops it firing
                // on an empty list.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
                    // Further pages are requested only while the form page is below 10 and no
                    // other next-page load is running.
                    if (form.getPage() < 10 && !loadingMore) {
                        loadingMore = true;
                        form.nextPage();
                        serviceApiV3.getMySellList(form, token, state, listener, responseListener, errorListener);
                    }
                }
            }
        });
        mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from the first page, so its reply goes through the first-page
                // branch of responseListener that clears the adapter.
                form.setPage(PageForm.START_PAGE_NUM);
                serviceApiV3.getMySellList(form, token, state, listener, responseListener, errorListener);
                mLayoutSwipeRefresh.setRefreshing(true);
            }
        });
        // The empty view shows its loading state until show replaces it with the empty or error
        // result.
        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        waitForShow();
    }

    public void init() {

    }

    /**
     * Blocks a background thread until the first request finishes; if the wait throws, the
     * exception is swallowed and show is not called.
     */
    @Background
    protected void waitForShow() {
        try {
            countDown.await();
            show();
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the UI thread and replaces the adapter's rows with the first page. On success the
     * empty view is switched to its empty result, which only becomes visible if no rows were
     * added.
     */
    @UiThread
    protected void show() {
        ResponseEntity<PageEntity<OrderItemEntity>> response = listener.getSuccessResponse();
        if (listener.isSuccess() && response != null && response.isSuccess()) {
            adapter.clear();
            if (response.getResult() != null && response.getResult().hasContent()) {
                for (OrderItemEntity item : response.getResult().getContent()) {
                    adapter.add(item);
                }
            }
            emptyView.showResultEmpty();
        } else {
            // Any failure of the first load shows the listener's error message in the empty view.
            emptyView.showResultError(listener.getErrorMsg());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The state parameter hides the field of the same name. The dialog is shown before its window
     * content is set, and the text shown is picked from the same codes used in clickListener.
     */
    private void showDialog(final OrderItemEntity entity, final int state) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.commondialog);

        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);
        Button btCancel = (Button) window.findViewById(R.id.bt_cancel);
        Button btConfirm = (Button) window.findViewById(R.id.bt_confirm);
        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        switch (state) {
            case 2:
                tvContent.setText("立即接单，按约定提供服务！");
                break;
            case 3:
                tvContent.setText("确定已完成服务？");
                break;
            case 6:
                tvContent.setText("确定取消订单吗？");
                break;
            case 8:
                tvContent.setText("同意退款，服务费将立即返回对方账户");
                break;
            case 9:
                tvContent.setText("拒绝退款，对方可能发起投诉");
                break;
            case 500:
                tvContent.setText("订单删除之后将不再显示了");
                break;
        }
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 500 means delete and goes to delOrder; every other code is sent to the
                // server as the new order state.
                if (state != 500) {
                    changeState(entity, state);
                } else {
                    delOrder(entity);
                }
                dialog.cancel();
            }
        });
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Reads the token from the current user on each call instead of using the cached token; errors
     * go to errorListener.
     */
    private void changeState(OrderItemEntity entity, int state) {
        serviceApiV3.changeState(app.getCurrentUser().getOauthToken(), entity.getId(), state, null, changeStateResponseListener, errorListener);
    }

    /**
     * Subtracts the list's header count so the position indexes the adapter, then opens the detail
     * screen with the order id and type 2.
     */
    @ItemClick(R.id.lv_content)
    protected void goBarDetail(int position) {
        if (AppManager.getInstance().hasLoginedUser()) {
            position = position - mLvContent.getHeaderViewsCount();
            OrderItemEntity entity = adapter.getItem(position);
            Intent intent = new Intent(getActivity(), MyBuyServiceHisBegToRewardDetailActivity_.class);
            intent.putExtra("orderId", entity.getId());
            intent.putExtra("type", 2);
            startActivity(intent);
        } else {
            showBaseToast("请先登陆", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Failures go to ErrorListener, so a failed delete leaves the paging state unchanged.
     */
    private void delOrder(OrderItemEntity entity) {
        serviceApiV3.delOrder(app.getCurrentUser().getOauthToken(), entity.getId(), 2, null, delResponseListener, ErrorListener);
    }

    /**
     * Resets the form to the first page and reloads for the current state; the tab handlers and
     * the success listeners for order actions all reload this way.
     */
    public void doRequest() {
        form.setPage(PageForm.START_PAGE_NUM);
        request = serviceApiV3.getMySellList(form, token, state, listener, responseListener, errorListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
