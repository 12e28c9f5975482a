package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_iwantgo)
public class IWantGoActivity extends BaseAppActivity {
    private static Logger logger = LoggerFactory.getLogger(IWantGoActivity.class);

    @ViewById(R.id.layout_swipe_refresh)
    protected SwipeRefreshLayout mLayoutSwipeRefresh;

    @ViewById(R.id.lv_content)
    protected ListView mLvContent;

    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;

    private IWantGoAdapter adapter;

    private Request request;

    /**
     * page and size are only read here, so every request asks for page 1 with 30 items.
     */
    private int page = 1;
    private int size = 30;

    private NightClubServiceApiV2 serviceApiV2 = getApi(NightClubServiceApiV2.class);
    /**
     * Field initializers run before the constructor body, so apiV2 is ready when the constructor
     * sends its request.
     */
    private NightClubIMApiV2 apiV2 = getApi(NightClubIMApiV2.class);
    private PageForm form = new PageForm();
    private AppManager app;

    private String token;
    /**
     * Stores the outcome of the constructor's request, namely the success flag, the success
     * response and the error message, which show reads.
     */
    private StatusResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>, ResponseEntity<String>> listener;
    /**
     * Count of one. It is released by the listener's onFinish, and waitForShow waits on it.
     */
    private CountDownLatch countDown;

    private OnResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>>() {

        @Override
        public void onResponse(ResponseEntity<PageEntity<HiSpaceItemEntity>> response) {
            // Results that arrive when canContinue() is false are dropped.
            if (!canContinue()) return;
            mLayoutSwipeRefresh.setRefreshing(false);
            if (response != null && response.isSuccess() && response.getResult() != null) {
                PageEntity<HiSpaceItemEntity> page = response.getResult();
                // The list is cleared on the first page, so a refresh replaces the rows instead of
                // adding to them.
                if (page.isFirstPage()) {
                    adapter.clear();
                }
                if (response.getResult().hasContent()) {
                    adapter.addAll(response.getResult().getContent());
                } else {
                    // The "no more data" toast appears only for a later page that comes back
                    // empty.
                    if (!page.isFirstPage()) {
                        showBaseToast("暂无更多数据", Toast.LENGTH_SHORT);
                    }
                }

                adapter.notifyDataSetChanged();
            } else {
                logger.error("onResponse has error : {}", response != null ? response.getErrorTip() : null);
                showBaseToast("出错了:" + (response != null ? response.getErrorTip() : null), Toast.LENGTH_SHORT);
            }
            hideBaseLoading();
            // The empty result with retry is shown after both successful and failed responses
            // whenever the adapter holds no rows.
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
            // The request handle is kept in the request field.
            request = apiV2.getIWantGo(page, size, token, null, responseListener, errorListener);
        }
    };

    /**
     * Errors stop the refresh spinner and the loading view and show a toast. An empty list shows
     * the empty result with a retry action again.
     */
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException exception) {
            mLayoutSwipeRefresh.setRefreshing(false);
            String text = LegolasHelper.getErrorReason(exception);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
            hideBaseLoading();
            if (adapter.isEmpty()) {
                showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
            }
        }
    };

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        app = AppManager.getInstance();
    }

    public IWantGoActivity() {
        System.out.println("1");
        token = AppManager.getInstance().getCurrentUser().getOauthToken();
        System.out.println("2");
        // Logs "***" in place of the token when one exists, and null when it does not.
        Log.d("d","token：want："+(token != null ? "***" : null));
        listener = new StatusResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>, ResponseEntity<String>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                if(countDown != null){
                    countDown.countDown();
                }
            }
        };
        token = AppManager.getInstance().getCurrentUser().getOauthToken();
        // The latch is created before the request is sent, so onFinish always finds it.
        countDown = new CountDownLatch(1);
        apiV2.getIWantGo(page, size, token, listener, listener, listener);
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");

        showActionBarLeftAsUp();
        adapter = new IWantGoAdapter(this);
        mLvContent.setAdapter(adapter);
        mLvContent.setEmptyView(emptyView);
        // The token is read again, and refresh and retry use this value.
        token = AppManager.getInstance().getCurrentUser().getOauthToken();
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
                form.setPage(PageForm.START_PAGE_NUM);
                // The StatusResponseListener is passed only as the request listener here. Results
                // go to responseListener and errorListener, not to show.
                apiV2.getIWantGo(page, size, token, listener, responseListener, errorListener);
                mLayoutSwipeRefresh.setRefreshing(true);
            }
        });
        // The empty view stays in its loading state until show replaces it.
        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        // waitForShow blocks on the latch, and the Background annotation runs it off the UI
        // thread.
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

    @Background
    protected void waitForShow() {
        logger.debug("waitForShow");
        try {
            // If await throws, the exception is swallowed, show never runs and the empty view
            // stays in its loading state.
            countDown.await();
            show();
        } catch (Exception e) {
        }
    }

    /**
     * The UiThread annotation posts this to the main thread, where the adapter and views may be
     * touched.
     */
    @UiThread
    protected void show() {
        ResponseEntity<PageEntity<HiSpaceItemEntity>> response = listener.getSuccessResponse();
        if (listener.isSuccess() && response != null && response.isSuccess()) {
            logger.debug("load success");
            adapter.clear();
            if (response.getResult() != null && response.getResult().hasContent()) {
                for (HiSpaceItemEntity item : response.getResult().getContent()) {
                    adapter.add(item);
                }
            }
            // The list was given this as its empty view, so the empty state is seen only when no
            // rows were added.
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
            // ItemClick positions count header rows. For example, with one header, position 3 maps
            // to adapter item 2.
            int pos = position - mLvContent.getHeaderViewsCount();
            HiSpaceItemEntity entity = adapter.getItem(pos);
            Intent intent = new Intent(this, BarDetailsActivity_.class);
            intent.putExtra("barId", entity.getShopId());
            startActivity(intent);
        } else {
            showBaseToast("请先登陆", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
