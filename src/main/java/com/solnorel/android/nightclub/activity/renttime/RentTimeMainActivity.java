/*
 * Lists items for the rent-time screen, fetched through NightClubIMApiV2.getIWantGo, and offers a
 * publish sheet leading to the sell and buy screens plus a sift sheet that picks one of three
 * labels. The first request is sent from an instance initializer while the activity is
 * constructed. Its StatusResponseListener counts down a one-shot latch when it finishes;
 * waitForShow blocks on that latch in the background and then show fills the adapter on the UI
 * thread. Pull-to-refresh and the retry button call getIWantGo again with responseListener and
 * errorListener. Those clear the rows for a first page, append content, and fall back to an
 * empty-result view with a retry.
 */
package com.solnorel.android.nightclub.activity.renttime;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.BarDetailsActivity_;
import com.solnorel.android.nightclub.adapter.IWantGoAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceItemEntity;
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

/*
* 租时间---购买与出售
* */
@EActivity(R.layout.activity_renttime_mian)
public class RentTimeMainActivity extends BaseAppActivity {

    @ViewById(R.id.tv_value)
    protected TextView tvValue;
    @ViewById(R.id.button_invite)
    protected Button InviteButton;
    @ViewById(R.id.button_reward)
    protected Button RewardButton;
    private AppManager app;
    /**
     * Sift choice: 0 for all, 1 for boys only and 2 for girls only; reFlashState turns it into the
     * label in tvValue.
     */
    private int siftState;

    @AfterInject
    protected void initAfterInject() {
        app = AppManager.getInstance();
        siftState = 0;
    }

    /**
     * Runs after the views are bound, so the list, empty view and swipe layout exist here; the
     * first request was already sent during construction, so this method wires the adapter and
     * listeners and then starts waitForShow to present its result.
     */
    @AfterViews
    protected void initAfterViews() {
        showActionBarLeftAsUp();
        showActionBarRightText("发布", pushListener);
        // Invite starts enabled and reward disabled; the two click handlers keep them opposite.
        InviteButton.setEnabled(true);
        RewardButton.setEnabled(false);

        adapter = new IWantGoAdapter(this);

        mLvContent.setAdapter(adapter);
        // ListView shows emptyView only while the adapter has no rows, so the loading and result
        // states set on it appear only for an empty list.
        mLvContent.setEmptyView(emptyView);

        token = AppManager.getInstance().getCurrentUser().getOauthToken();
        //设置listView滑动事件的监听器
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resets the form to the start page; the request itself is built from the page and
                // size fields.
                form.setPage(PageForm.START_PAGE_NUM);
                // 请求后台
                apiV2.getIWantGo(page, size, token, listener, responseListener, errorListener);
                // responseListener and errorListener both call setRefreshing(false) when the reply
                // arrives, which ends the spinner turned on here.
                mLayoutSwipeRefresh.setRefreshing(true);
            }
        });

        // The empty view shows loading until show replaces it with a result or error state.
        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        // Runs on a background thread, so the UI thread never blocks on the latch.
        waitForShow();
    }

    /**
     * Makes the status and navigation bars translucent, tints the status bar with actionbar_bg and
     * sets fitsSystemWindows on the decor view so content stays clear of the bars.
     */
    private void setTranslucentStatus() {
        //第一步是设置状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 创建状态栏的管理实例
        SystemStatusManager tintManager = new SystemStatusManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        //第二步，设置根布局
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

    /**
     * Disables the clicked button and enables the other; with the initial state set in
     * initAfterViews, exactly one of invite and reward is enabled at any time.
     */
    @Click(R.id.button_invite)
    protected void ClickInvite() {
        InviteButton.setEnabled(false);
        RewardButton.setEnabled(true);
    }

    @Click(R.id.button_reward)
    protected void ClickReward() {
        RewardButton.setEnabled(false);
        InviteButton.setEnabled(true);
    }

    private View.OnClickListener pushListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialogIssue();
        }
    };

    // 显示dialog_issue
    private void showDialogIssue() {
        // show() comes first because the AlertDialog installs its own content when shown;
        // setContentView afterwards replaces it with the custom layout, anchored at the bottom,
        // full width, wrapped height, animated with AnimBottom.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialogbottom_issue);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);

        // The casts require btn_cancel, ly_sell and ly_buy to be LinearLayouts in
        // alertdialogbottom_issue.
        LinearLayout cancel = (LinearLayout) window.findViewById(R.id.btn_cancel);
        LinearLayout ly_sell = (LinearLayout) window.findViewById(R.id.ly_sell);
        LinearLayout ly_buy = (LinearLayout) window.findViewById(R.id.ly_buy);
        ly_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice starts its screen and then cancels the dialog, so the sheet is gone
                // when the user returns.
                Intent intent = new Intent(dialog.getContext(), RentTimeSellActivity_.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
        ly_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(dialog.getContext(), RentTimeBuyActivity_.class);
                startActivity(intent);
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Click(R.id.ll_sift)
    protected void clickIssue() {
        showDialogSift();
    }

    // 显示dialog_select
    private void showDialogSift() {
        // Same bottom-sheet setup as showDialogIssue, using the select layout with its all, boy
        // and girl rows.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialogbottom_select);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);

        LinearLayout cancel = (LinearLayout) window.findViewById(R.id.btn_cancel);
        LinearLayout lyall = (LinearLayout) window.findViewById(R.id.lyall);
        LinearLayout lyboy = (LinearLayout) window.findViewById(R.id.lyboy);
        LinearLayout lygirl = (LinearLayout) window.findViewById(R.id.lygirl);

        lyall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row stores its code, updates the label at once and closes the sheet.
                siftState = 0;
                reFlashState();
                dialog.cancel();
            }
        });
        lyboy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siftState = 1;
                reFlashState();
                //男，筛选
                dialog.cancel();
            }
        });
        lygirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siftState = 2;
                reFlashState();
                dialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Maps siftState to the tvValue label; siftState 2 gives 只看女生, while 0 and any value other
     * than 1 or 2 fall to the default text 筛选.
     */
    public void reFlashState() {
        switch (siftState) {
            case 1:
                tvValue.setText("只看男生");
                break;
            case 2:
                tvValue.setText("只看女生");
                break;
            default:
                tvValue.setText("筛选");
                break;
        }
    }

    /**
     * Swaps the result view for the base loading view and calls getIWantGo again with null as the
     * fourth argument, so only responseListener and errorListener receive this reply; the returned
     * request is kept in request.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideBaseResult();
            showBaseLoading();
            request = apiV2.getIWantGo(page, size, token, null, responseListener, errorListener);
        }
    };

    /**
     * Stops the refresh spinner so a failed pull does not leave it spinning, and the loading view
     * a retry showed; an empty list offers the retry again.
     */
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            mLayoutSwipeRefresh.setRefreshing(false);
            // LegolasHelper turns the exception into a reason that is appended to the toast text.
            String text = LegolasHelper.getErrorReason(error);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
            hideBaseLoading();
            if (adapter.isEmpty()) {
                showBaseResult(R.drawable.icon_kulian,
                        R.string.loading_empty, retryClickListener);
            }
        }
    };

    // 请求所需数据
    private int page = 1;
    /**
     * page and size are never reassigned in this class, so every getIWantGo call asks for page 1
     * with 30 items.
     */
    private int size = 30;
    private Request request;
    private NightClubServiceApiV2 serviceApiV2;

    {
        serviceApiV2 = getApi(NightClubServiceApiV2.class);
        apiV2 = getApi(NightClubIMApiV2.class);
    }

    /**
     * Declared after the block above but without an initializer, so the value assigned there is
     * kept.
     */
    private NightClubIMApiV2 apiV2;

    /**
     * Acts only while canContinue() from the base class allows. A first page clears the adapter
     * before its content is added, so a refresh returning page 1 with 30 items replaces every row;
     * an empty later page only toasts that there is no more data.
     */
    private OnResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>>() {

        @Override
        public void onResponse(ResponseEntity<PageEntity<HiSpaceItemEntity>> result) {

            if (canContinue()) {
                mLayoutSwipeRefresh.setRefreshing(false);
                // A null result, a failed flag or a missing page all count as errors; the toast
                // then carries the server's error tip, or nothing after the colon when the result
                // is null.
                if (result == null || !result.isSuccess() || result.getResult() == null) {
                    showBaseToast("出错了:" + (result != null ? result.getErrorTip() : ""), Toast.LENGTH_SHORT);
                } else {
                    PageEntity<HiSpaceItemEntity> pageEntity = result.getResult();
                    if (pageEntity.isFirstPage()) {
                        adapter.clear();
                    }

                    if (result.getResult().hasContent()) {
                        adapter.addAll(result.getResult().getContent());
                    } else {
                        if (!pageEntity.isFirstPage()) {
                            showBaseToast("暂无更多数据", Toast.LENGTH_SHORT);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                // Whatever the outcome, the empty-result view with retry is shown when the list
                // has no rows and hidden otherwise.
                hideBaseLoading();
                if (adapter.isEmpty()) {
                    showBaseResult(R.drawable.icon_kulian,
                            R.string.loading_empty, retryClickListener);
                } else {
                    hideBaseResult();
                }
            }
        }
    };

    /**
     * Holds the first request's outcome for show and counts the latch down in onFinish.
     */
    private StatusResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>, ResponseEntity<String>> listener;
    private String token;
    {
        System.out.println("1");
        AppManager app1=app.getInstance();
        token = app1.getCurrentUser().getOauthToken();
        System.out.println("2");
        // Logs only whether the token is non-null, not the token itself.
        Log.d("d","token："+"want："+(token != null));
        listener = new StatusResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>, ResponseEntity<String>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The null check covers onFinish arriving before the latch is assigned further
                // down this block.
                if (countDown != null) {
                    countDown.countDown();
                }
            }
        };
        AppManager app2=app.getInstance();
        token = app2.getCurrentUser().getOauthToken();
        // A count of one: a single finish of the first request releases waitForShow.
        countDown = new CountDownLatch(1);
        // listener fills all three listener arguments, so this first request's responses and
        // errors reach it rather than responseListener and errorListener.
        apiV2.getIWantGo(page, size, token, listener, listener, listener);
    }

    /**
     * Declared after the block that assigns it and without an initializer, so the latch created
     * there is kept.
     */
    private CountDownLatch countDown;
    @Background
    protected void waitForShow() {
        // Blocks until the first request finishes, then posts show to the UI thread; if the wait
        // throws, the exception is swallowed and show is not called.
        try {
            countDown.await();
            show();
        } catch (Exception ie) {
            //ignore
        }
    }

    @UiThread
    protected void show() {
        // Rebuilds the adapter from the first request's stored success response; on any failure
        // the empty view shows the listener's error message instead.
        ResponseEntity<PageEntity<HiSpaceItemEntity>> s = listener.getSuccessResponse();
        if (listener.isSuccess() && s != null && s.isSuccess()) {
            adapter.clear();
            if (s.getResult() != null && s.getResult().hasContent()) {
                for (HiSpaceItemEntity dataBean : s.getResult().getContent()) {
                    adapter.add(dataBean);
                }
            }
            // The empty state is set even when rows were added; ListView displays the empty view
            // only while the adapter is empty.
            emptyView.showResultEmpty();
        } else {
            emptyView.showResultError(listener.getErrorMsg());
        }
        adapter.notifyDataSetChanged();
    }
    @ItemClick(R.id.lv_content)
    protected void goBarDetail(int position) {
        // Only a logged-in user opens the detail screen, which receives the item's shop id as
        // barId.
        if (AppManager.getInstance().hasLoginedUser()) {
            // Subtracts the list's header rows, so with one header a tap at position 3 reads
            // adapter item 2.
            position = position - mLvContent.getHeaderViewsCount();
            HiSpaceItemEntity barInfo = adapter.getItem(position);
            Intent i = new Intent(this, BarDetailsActivity_.class);
            i.putExtra("barId", barInfo.getShopId());
            startActivity(i);
        } else {
            showBaseToast("请先登陆", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Filled by show for the first request and by responseListener for refresh and retry.
     */
    private IWantGoAdapter adapter;
    private int searchLayoutTop;
    RelativeLayout rlayout;
    LinearLayout search01;
    LinearLayout search02;
    @ViewById(R.id.lv_content)
    protected ListView mLvContent;
    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;
    @ViewById(R.id.layout_swipe_refresh)
    protected SwipeRefreshLayout mLayoutSwipeRefresh;
    /**
     * Only its page number is set, on refresh.
     */
    private PageForm form = new PageForm();
    private LinearLayout search_edit;
}
