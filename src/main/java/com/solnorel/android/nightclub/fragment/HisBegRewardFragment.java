/*
 * Shows a paged list of the user's reward-request orders, filtered by the selected tab, and lets
 * the user act on each order through a confirmation dialog. The constructor creates a one-count
 * latch and starts a first list request with `listener` as all three callbacks. When
 * `listener.onFinish` counts the latch down, the background `waitForShow` wakes and the UI-thread
 * `show` fills the adapter from the response `listener` stored. Tab clicks, `onResume`,
 * pull-to-refresh and successful state changes or deletions reset `form` to the start page and
 * call `getOrderList`, whose `responseListener` clears the adapter on a first page and appends
 * later pages. Scrolling to the end loads the next page, guarded by `loadingMore`.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.solnorel.android.nightclub.activity.pay.PayDemoActivity_;
import com.solnorel.android.nightclub.adapter.MyBuyServiceHisBegToRewardAdapter;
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

@EFragment(R.layout.fragment_his_begreward)
public class HisBegRewardFragment extends BaseAppFragment {

    @ViewById(R.id.layout_swipe_refresh)
    protected SwipeRefreshLayout mLayoutSwipeRefresh;

    @ViewById(R.id.lv_content)
    protected ListView mLvContent;

    /**
     * Set as the list's empty view, so Android shows it only while the adapter has no rows; it
     * shows loading until `show` swaps in the empty or error state.
     */
    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;
    /**
     * AppManager singleton, used for login checks and for the current user's OAuth token when
     * orders are changed or deleted.
     */
    private AppManager app;

    /**
     * The four tabs map in order to filter states 0 to 3, and each click handler leaves exactly
     * one of them selected.
     */
    @ViewById(R.id.layout_tab_all)
    protected RelativeLayout mTabAll;

    @ViewById(R.id.layout_tab_waitorder)
    protected RelativeLayout mTaborder;

    @ViewById(R.id.layout_tab_waitservice)
    protected RelativeLayout mTabService;

    @ViewById(R.id.layout_tab_wait_refund)
    protected RelativeLayout mTabRefund;

    private MyBuyServiceHisBegToRewardAdapter adapter;

    private int page = 1;
    private int size = 30;
    private Request request;
    /**
     * True while a next-page request is in flight, so repeated scroll events do not fire duplicate
     * requests; it is cleared by `responseListener`, and by `errorListener`, which also rolls the
     * page back.
     */
    private boolean loadingMore;

    /**
     * OAuth token of the logged-in user, or null when nobody is logged in; it is sent with every
     * list request.
     */
    private String token;

    @AfterInject
    protected void initAfterInject() {
        app = AppManager.getInstance();
        // Starts on filter 0, matching `mTabAll`, which `initAfterViews` marks as selected.
        state = 0;
    }

    @AfterViews
    protected void initAfterViews() {
        init();
        mTabAll.setSelected(true);
        // The adapter must exist before it is attached to the list and before `show` or
        // `responseListener` can fill it.
        adapter = new MyBuyServiceHisBegToRewardAdapter(getActivity());

        adapter.setOnClickListener(clickListener);
        mLvContent.setAdapter(adapter);
        mLvContent.setEmptyView(emptyView);
        // Re-read here because the constructor's copy reflects the login state at construction
        // time.
        token = AppManager.getInstance().hasLoginedUser()
                ? AppManager.getInstance().getCurrentUser().getOauthToken() : null;

        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible; for example, first 20 + visible 10 >= total
                // 30. The `totalItemCount > 0` check skips an empty list, the page cap stops at
                // page 10, and `loadingMore` blocks repeats.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount
                        && totalItemCount > 0
                        && form.getPage() < 10 && !loadingMore) {
                    loadingMore = true;
                    // The page is advanced before the request; if the request fails,
                    // `errorListener` steps it back so the same page is tried again.
                    form.nextPage();
                    serviceApiV3.getOrderList(form, token, state, listener,
                            responseListener, errorListener);
                }
            }
        });

        mLayoutSwipeRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Restarting at the start page makes the response a first page, so the
                        // list is rebuilt rather than appended to.
                        form.setPage(PageForm.START_PAGE_NUM);
                        serviceApiV3.getOrderList(form, token, state, listener,
                                responseListener, errorListener);
                        // The spinner is cleared again in `responseListener` or `errorListener`.
                        mLayoutSwipeRefresh.setRefreshing(true);
                    }
                });

        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        // Runs on a background thread and blocks until the constructor's request finishes; only
        // then does `show` replace the loading state.
        waitForShow();

    }

    public void init() {

    }

    /**
     * 全部
     */
    @Click(R.id.layout_tab_all)
    protected void clickAll() {
        mTabAll.setSelected(true);
        mTaborder.setSelected(false);
        mTabService.setSelected(false);
        mTabRefund.setSelected(false);
        // state must be set before doRequest(), which reads it to filter the list.
        state = 0;
        doRequest();
    }

    /**
     * 等待接单
     */
    @Click(R.id.layout_tab_waitorder)
    protected void waitOrder() {
        mTabAll.setSelected(false);
        mTaborder.setSelected(true);
        mTabService.setSelected(false);
        mTabRefund.setSelected(false);
        // State 1 is passed as the filter to `getOrderList` by `doRequest`.
        state = 1;
        doRequest();

    }

    /**
     * 等待服务完成
     */
    @Click(R.id.layout_tab_waitservice)
    protected void waitService() {
        mTabAll.setSelected(false);
        mTaborder.setSelected(false);
        mTabService.setSelected(true);
        mTabRefund.setSelected(false);
        // State 2 becomes the list filter for this and later requests, until another tab is
        // chosen.
        state = 2;
        doRequest();

    }

    /**
     * 申请退款
     */
    @Click(R.id.layout_tab_wait_refund)
    protected void waitRefund() {
        mTabAll.setSelected(false);
        mTaborder.setSelected(false);
        mTabService.setSelected(false);
        mTabRefund.setSelected(true);
        // State 3 selects the refund tab's orders in every later list request.
        state = 3;
        doRequest();

    }

    /**
     * Waits off the UI thread on the latch created in the constructor and released in
     * `listener.onFinish`. Any exception, including interruption, is swallowed, and `show` is then
     * not called.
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
     * Rebuilds the list from the first response that `listener` stored.
     */
    @UiThread
    protected void show() {
        ResponseEntity<PageEntity<OrderItemEntity>> response = listener
                .getSuccessResponse();

        if (listener.isSuccess() && response != null &&
                response.isSuccess()) {
            adapter.clear();
            if (response.getResult() != null && response.getResult().hasContent()) {
                for (OrderItemEntity item : response.getResult()
                        .getContent()) {
                    adapter.add(item);
                }

            }
            // Called even when rows were added, since the empty view is only visible while the
            // adapter is empty.
            emptyView.showResultEmpty();
        } else {
            // The error text comes from `listener`, the same object whose callbacks received the
            // failed response.
            emptyView.showResultError(listener.getErrorMsg());
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 跳转详情
     */
    @ItemClick(R.id.lv_content)
    protected void goBarDetail(int pos) {
        // Opening order details requires a logged-in user; otherwise only a toast is shown.
        if (AppManager.getInstance().hasLoginedUser()) {
            // `pos` counts list header views, so they are subtracted to index the adapter.
            int position = pos - mLvContent.getHeaderViewsCount();
            OrderItemEntity entity = adapter.getItem(position);
            oId = entity.getServiceId();
            Log.d("d", "值：" + oId + ":" + entity.getId());
            Intent intent = new Intent(getActivity(), MyBuyServiceHisBegToRewardDetailActivity_.class);
            intent.putExtra("orderId", entity.getId());
            // The detail screen receives the order id plus a fixed type of 1.
            intent.putExtra("type", 1);
            startActivity(intent);
        } else {
            showBaseToast("请先登陆", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Opens the payment screen. For buyer user 7 and order 42, the description extra becomes
     * "求赏-7-42", and the price is passed as a string built from `getMoney()`.
     */
    private void pay(OrderItemEntity entity) {

        Log.d("d", "entity.getId()" + entity.getId());
        Intent intent = new Intent(getActivity(), PayDemoActivity_.class);
        String valueGoods = entity.getReleasedByPeople().getNickname() +
                "发布的" + entity.getTitle() + "*" + entity.getServiceNum();
        intent.putExtra("valueGoods", valueGoods);
        Log.d("d", "d" + entity.getId() + entity.getBuyUserInformation().getUserId());
        intent.putExtra("valueDes", "求赏-" + entity.getBuyUserInformation().getUserId() + "-" + entity.getId());
        intent.putExtra("valuePrice", "" + entity.getMoney());
        startActivity(intent);
    }

    /**
     * Shared by the buttons the adapter creates for each row; each button carries its
     * OrderItemEntity as its tag. The button id picks the action code given to `showDialog`:
     * confirm and repeal give 10, cancel 4, refund 5 or 7, contact 100, delete 500, while pay
     * opens the payment screen directly.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!app.hasLoginedUser()) {
                showBaseToast("您还没有登录", Toast.LENGTH_LONG);
                return;
            }
            Object tag = v.getTag();
            // Clicks from views without an OrderItemEntity tag are ignored.
            if (tag == null || !(tag instanceof OrderItemEntity)) {
                return;
            }
            final OrderItemEntity entity = (OrderItemEntity) tag;

            switch (v.getId()) {
                // 确认服务
                case R.id.bt_confirm:
                    Log.d("d", "确认服务");
                    showDialog(entity, 10);
                    break;
                // 删除
                case R.id.bt_delete:
                    Log.d("d", "删除已结束状态的订单");
                    showDialog(entity, 500);
                    break;
                // 取消订单
                case R.id.bt_cancel_order:
                    Log.d("d", "取消订单");
                    showDialog(entity, 4);
                    break;
                // 付款
                case R.id.bt_wait_pay:
                    Log.d("d", "付款按钮");
                    pay(entity);
                    break;
                // 申请退款
                case R.id.bt_refund:
                    Log.d("d", "申请退款1");
                    showDialog(entity, 5);
                    break;
                // 申请退款
                case R.id.bt_refund_two:
                    Log.d("d", "申请退款2");
                    showDialog(entity, 7);
                    break;
                // 撤销退款
                case R.id.bt_repeal:
                    Log.d("d", "撤销退款");
                    showDialog(entity, 10);
                    break;
                // 联系夜嗨
                case R.id.bt_contact:
                    Log.d("d", "联系夜嗨");
                    showDialog(entity, 100);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the chosen action code as the order's new state. It needs a logged-in user because it
     * reads the current user's token, and its callers go through `clickListener`'s login check.
     */
    private void changeState(OrderItemEntity entity, int state) {
        // 修改订单状态
        serviceApiV3.changeState(app.getCurrentUser().getOauthToken(),
                entity.getId(), state, null, changeStateResponseListener,
                errorListener);
    }

    private OnResponseListener<ResponseEntity> changeStateResponseListener = new OnResponseListener<ResponseEntity>() {

        @Override
        public void onResponse(ResponseEntity response) {
            // All UI work is skipped when `canContinue()` returns false.
            if (canContinue()) {
                mLayoutSwipeRefresh.setRefreshing(false);
                Log.d("d", response.getMessage() + "");
                // On success the list reloads from the first page of the current tab so the
                // changed order shows its new state; on failure only the server's error tip is
                // shown.
                if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
                    showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
                    doRequest();
                } else {
                    showBaseToast(response.getErrorTip(), Toast.LENGTH_SHORT);
                }
            }

        }
    };

    /**
     * Asks the user to confirm an action code: 500 deletes the order, 100 places a phone call, and
     * any other code is sent through `changeState`. The `state` parameter shadows the tab filter
     * field.
     */
    private void showDialog(final OrderItemEntity entity, final int state) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // On an AlertDialog, the content view must be set after `show()`, otherwise showing the
        // dialog replaces it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.commondialog);
        // 设置窗口里的内容,一些提示
        window.setGravity(Gravity.CENTER);
        // -1 equals MATCH_PARENT, so the dialog spans the window width.
        window.setLayout(-1, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimTop);
        Button cancel = (Button) window.findViewById(R.id.bt_cancel);
        Button confirm = (Button) window.findViewById(R.id.bt_confirm);
        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        switch (state) {
            case 4:
                tvContent.setText("你确定要取消订单吗？");
                break;
            case 5:
                tvContent.setText("你确定要申请退款吗？");
                break;
            case 7:
                tvContent.setText("你确定要申请退款吗？");
                break;
            case 10:
                tvContent.setText("确定完成此订单？");
                break;
            case 100:
                tvContent.setText("联系夜嗨客服，我要投诉");
                break;
            case 500:
                tvContent.setText("订单删除之后将不再显示了");
                break;
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 500) {
                    delOrder(entity);
                } else if (state == 100) {
                    Intent intent = new Intent();
                    // ACTION_CALL dials immediately rather than opening the dialer, which needs
                    // the CALL_PHONE permission.
                    intent.setAction("android.intent.action.CALL");
                    intent.setData(Uri.parse("tel:" + "000-00000000"));
                    startActivity(intent);
                } else {
                    changeState(entity, state);
                }
                // The dialog closes as soon as the request or call is started; results arrive
                // later in the response listeners.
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
     * Uses `ErrorListener` rather than `errorListener`, so a failed delete only stops the spinner
     * and shows a toast, without touching paging state.
     */
    private void delOrder(OrderItemEntity entity) {
        serviceApiV3.delOrder(app.getCurrentUser().getOauthToken(),
                entity.getId(), 1, null, delResponseListener,
                ErrorListener);
    }

    private OnResponseListener<ResponseEntity> delResponseListener = new OnResponseListener<ResponseEntity>() {

        @Override
        public void onResponse(ResponseEntity response) {
            if (canContinue()) {
                mLayoutSwipeRefresh.setRefreshing(false);
                // Only a success reloads the list; other result codes produce no toast.
                if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
                    showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
                    doRequest();
                }
            }

        }
    };
    private OnErrorListener ErrorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            mLayoutSwipeRefresh.setRefreshing(false);
            String errorReason = LegolasHelper.getErrorReason(error);
            showBaseToast(errorReason, Toast.LENGTH_SHORT);
        }
    };
    private int oId;
    /**
     * Current tab filter from 0 to 3, sent with every list request.
     */
    private int state;

    /**
     * Page cursor shared by the initial, refresh, tab, reload and load-more requests.
     */
    private PageForm form = new PageForm();

    private NightClubServiceApiV2 serviceApiV2 = getApi(NightClubServiceApiV2.class);
    private NightClubIMApiV2 apiV2 = getApi(NightClubIMApiV2.class);
    /**
     * Field initializers run before the constructor body, so this API is ready when the
     * constructor issues the first request.
     */
    private NightClubServiceApiV3 serviceApiV3 = getApi(NightClubServiceApiV3.class);

    /**
     * Resets paging and reloads the current tab, passing `listener` as well, so its stored status
     * follows the latest list request.
     */
    public void doRequest() {
        form.setPage(PageForm.START_PAGE_NUM);
        request = serviceApiV3.getOrderList(form,
                token, state, listener, responseListener, errorListener);
    }

    /**
     * One-count latch that holds back `waitForShow` until the constructor's request finishes.
     */
    private CountDownLatch countDown;

    private OnResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>>
            responseListener = new OnResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>>() {

        @Override
        public void onResponse(
                ResponseEntity<PageEntity<OrderItemEntity>> response) {
            // Cleared before the `canContinue()` check, so a response that arrives when UI work is
            // skipped still lets later page loads start.
            loadingMore = false;
            if (canContinue()) {

                mLayoutSwipeRefresh.setRefreshing(false);
                if (response != null && response.isSuccess() &&
                        response.getResult() != null) {
                    PageEntity<OrderItemEntity> page = response
                            .getResult();
                    // A first page replaces the rows; later pages are appended to them.
                    if (page.isFirstPage()) {
                        adapter.clear();
                    }
                    if (response.getResult().hasContent()) {
                        adapter.addAll(response.getResult()
                                .getContent());
                    } else {
                        if (!page.isFirstPage()) {
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showBaseToast("出错了:" + (response != null ? response.getErrorTip() : ""),
                            Toast.LENGTH_SHORT);
                }

                hideBaseLoading();
                // The base result overlay is hidden only when there are rows to show.
                if (!adapter.isEmpty()) {
                    hideBaseResult();
                }

            }
        }
    };
    /**
     * If a load-more request fails, the page steps back; for example, a failed page 3 returns the
     * form to page 2, so the next scroll asks for page 3 again.
     */
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            if (loadingMore) {
                loadingMore = false;
                form.setPage(form.getPage() - 1);
            }
            mLayoutSwipeRefresh.setRefreshing(false);
            String errorReason = LegolasHelper.getErrorReason(error);
            showBaseToast("加载出错了," + errorReason, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Retries at the form's current page, without resetting it, and passes no status listener, so
     * the latch is not touched.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideBaseResult();
            showBaseLoading();
            request = serviceApiV3.getOrderList(form,
                    token, state, null, responseListener, errorListener);

        }
    };
    /**
     * Records the success response and error message that `show` reads, and serves as the status
     * listener for `doRequest`.
     */
    private StatusResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>,
            ResponseEntity<String>> listener =
            new StatusResponseListener<ResponseEntity<PageEntity<OrderItemEntity>>,
                    ResponseEntity<String>>() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Guarded because `countDown` is assigned in the constructor body, after this
                    // field is created.
                    if (countDown != null) {
                        countDown.countDown();
                    }
                }

            };


    /**
     * The latch must exist before the request is issued so that `listener.onFinish` can release
     * it. The request uses the token read here and the default filter state 0.
     */
    public HisBegRewardFragment() {
        token = AppManager.getInstance().hasLoginedUser()
                ? AppManager.getInstance().getCurrentUser().getOauthToken() : null;
        Log.d("d", "token：want：" + token);

        countDown = new CountDownLatch(1);
        serviceApiV3.getOrderList(form, token, state, listener, listener,
                listener);
    }

    @Override
    public void onResume() {

        // Every resume, including the first, reloads page one of the current tab.
        doRequest();
        super.onResume();
    }
}
