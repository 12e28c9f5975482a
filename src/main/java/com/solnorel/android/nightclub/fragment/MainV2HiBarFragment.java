/*
 * Shows the HiBar feed as a paged, pull-to-refresh list where users can like posts, open a post's
 * detail or a poster's profile, and publish a post. The first page is requested during
 * construction with listener as request, response and error listener; its onFinish releases
 * countDown, and waitForShow waits on that latch in the background before show() fills the adapter
 * on the UI thread. Later loads from scrolling, swipe refresh, retry and returned activities go
 * through responseListener and errorListener, which share form and loadingMore. Likes change the
 * item locally before the server answers.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.activity.PushImageTopicActivity_;
import com.solnorel.android.nightclub.activity.TocDetailsActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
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
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_main_v2_hibar)
public class MainV2HiBarFragment extends BaseAppFragment {
    private static Logger logger = LoggerFactory.getLogger(MainV2HiBarFragment.class);
    @ViewById(R.id.layout_swipe_refresh)
    protected SwipeRefreshLayout mLayoutSwipeRefresh;
    @ViewById(R.id.lv_content)
    protected ListView mLvContent;
    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;
    private AppManager app;
    private HiBarAdapter adapter;
    /**
     * One listener serves every clickable view inside a row: it reads the row's HiBarItemEntity
     * from the view's tag and picks the action by view id, ignoring a view without such a tag.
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
            Intent intent;
            // A new TocgzListener per click ties the callbacks to this one item, so a late answer
            // changes the right row.
            TocgzListener listener = new TocgzListener(item);
            switch (v.getId()) {
                case R.id.img_head:
                    if (AppManager.getInstance().hasLoginedUser()) {

                        // The poster's own avatar opens MyPersonCenterActivity_, any other avatar
                        // opens PersonalCenterActivity_; both get the poster's id under
                        // "inviteUserId".
                        long userid = item.getUserId();

                        // 跳转到个人主页
                        if (app.getCurrentUser().getUserId() == item.getUserId()) {
                            intent = new Intent(getActivity(), MyPersonCenterActivity_.class);
                            intent.putExtra("inviteUserId", userid);
                            startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), PersonalCenterActivity_.class);
                            intent.putExtra("inviteUserId", userid);
                            startActivity(intent);
                        }
                    }
                    else {
                        showBaseToast("请先登陆", Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.img_love:
                    // The second tocgz argument follows the current state: 2 when the item is
                    // already liked, 1 when it is not.
                    if (item.isLike()) {
                        serviceApiV2.tocgz(item.getId(), 2, null, listener, listener);
                    } else {
                        serviceApiV2.tocgz(item.getId(), 1, null, listener, listener);
                    }
                    // The local state flips at once, before the server answers. TocgzListener
                    // flips it back when the request fails or gets no reply.
                    doPlusLike(item);
                    break;
            }
        }
    };

    /**
     * Handles every load after the first: a first page replaces the adapter's rows, a later page
     * is appended, and at the end the empty result with a retry button appears only while the
     * adapter holds no rows.
     */
    private OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>> responseListener =
            new OnResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>>() {

                @Override
                public void onResponse(ResponseEntity<PageEntity<HiBarItemEntity>> response) {
                    // loadingMore is cleared before the canContinue() check, so paging is not left
                    // blocked when the rest of the handler is skipped.
                    loadingMore = false;
                    if (!canContinue()) {
                        return;
                    }

                    mLayoutSwipeRefresh.setRefreshing(false);
                    if (response != null && response.isSuccess() && response.getResult() != null) {
                        PageEntity<HiBarItemEntity> page = response.getResult();
                        if (page.isFirstPage()) {
                            adapter.clear();
                        }
                        if (response.getResult().hasContent()) {
                            adapter.addAll(response.getResult().getContent());
                        } else {
                            // TODO 没有数据
                            if (!page.isFirstPage()) {
                                // TODO 没有更多数据
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A null response, a failed status and a null result all land here;
                        // errorTip is read only when response is not null.
                        String errorTip = response == null ? null : response.getErrorTip();
                        logger.error("onResponse has error : {}", errorTip);
                        showBaseToast("出错了:" + errorTip, Toast.LENGTH_SHORT);
                    }
                    hideBaseLoading();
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
            // Retry reloads with form as it stands, whatever page it holds.
            request = serviceApiV2.getHiBars(form, null, responseListener, errorListener);
        }
    };

    /**
     * Request code for the publish screen; its answer arrives in resultPushImage.
     */
    public static final int REQUESTCODE_PUSH_IMAGE = 105;

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        app = AppManager.getInstance();
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");

        // The first page may already be loading from the constructor; this only wires the views,
        // and waitForShow picks up that result.
        adapter = new HiBarAdapter(getActivity());
        adapter.setOnClickListener(addClickListener);
        mLvContent.setAdapter(adapter);
        mLvContent.setEmptyView(emptyView);
        mLvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: with firstVisibleItem 15, visibleItemCount 5
                // and totalItemCount 20, 15 + 5 >= 20 loads the next page; totalItemCount > 0
                // keeps an empty list from triggering a load.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0) {
                    // Paging stops once form.getPage() reaches 10, and loadingMore blocks a second
                    // request while one is pending, as onScroll is called many times during one
                    // scroll.
                    if (form.getPage() < 10 && !loadingMore) {
                        loadingMore = true;
                        form.nextPage();
                        serviceApiV2.getHiBars(form, listener, responseListener, errorListener);
                    }
                }
            }
        });
        mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting the page sends the answer to responseListener, which clears the old
                // rows when the page comes back as the first page.
                form.setPage(PageForm.START_PAGE_NUM);
                serviceApiV2.getHiBars(form, listener, responseListener, errorListener);
                mLayoutSwipeRefresh.setRefreshing(true);
            }
        });

        // Until show() runs, the empty view shows its loading state; ListView displays it only
        // while the adapter is empty.
        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        waitForShow();

    }

    /**
     * Toggles the like flag and count in place and redraws, so two calls restore the item.
     * Example: liked with 3 likes becomes unliked with 2; a liked item with 0 likes stays at 0
     * because of Math.max.
     */
    private void doPlusLike(HiBarItemEntity entity) {
        if (entity != null) {
            // 减
            if (entity.isLike()) {
                entity.setLike(false);
                entity.setLikeNum(Math.max(0, entity.getLikeNum() - 1));
            } else {
                entity.setLike(true);
                entity.setLikeNum(entity.getLikeNum() + 1);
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
        if (AppManager.getInstance().hasLoginedUser()) {

            // ListView positions count header rows, so they are subtracted before indexing the
            // adapter: with one header, position 3 is adapter item 2.
            int index = position - mLvContent.getHeaderViewsCount();
            Log.d("d", "d" + index);
            HiBarItemEntity entity = adapter.getItem(index);
            Log.d("d", "entity.getId():" + entity.getId() + "entity.isLike():" + entity.isLike());
            Intent intent = new Intent(getActivity(), TocDetailsActivity_.class);
            intent.putExtra("tocId", entity.getId());
            // Started for a result so that a RESULT_OK with data reloads the list in
            // resultTocDetail.
            startActivityForResult(intent, REQUESTCODE_TOC_DETAIL);
        }
        else {
            showBaseToast("请先登录", Toast.LENGTH_SHORT);
        }

    }

    @Click(R.id.btn_actionbar_menu)
    protected void clickActionBarMenu() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof MainActivityV2) {
            ((MainActivityV2) activity).toggleSlidingMenu(true);
        }
    }

    @Click(R.id.btn_actionbar_add)
    protected void clickActionBarAdd() {

        if (AppManager.getInstance().hasLoginedUser()) {
            // 发布动态
            Intent intent = new Intent();
            intent.setClass(getActivity(), PushImageTopicActivity_.class);
            startActivityForResult(intent, REQUESTCODE_PUSH_IMAGE);
        } else {
            Intent intent = new Intent(getActivity(), SigninActivity_.class);
            startActivity(intent);
        }

    }

    @OnActivityResult(REQUESTCODE_PUSH_IMAGE)
    protected void resultPushImage(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 刷新列表
            Log.d("d", "执行了刷新");
            closeKeyboard();
            form.setPage(PageForm.START_PAGE_NUM);
            serviceApiV2.getHiBars(form, null, responseListener, errorListener);
        }
    }

    public static final int REQUESTCODE_TOC_DETAIL = 106;

    @OnActivityResult(REQUESTCODE_TOC_DETAIL)
    protected void resultTocDetail(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 刷新列表
            Log.d("d", "执行了刷新");
            closeKeyboard();
            form.setPage(PageForm.START_PAGE_NUM);
            serviceApiV2.getHiBars(form, null, responseListener, errorListener);
        }
    }

    @Click(R.id.view_title_img_user)
    protected void clickTitleUser() {
        if (getActivity() instanceof MainActivityV2) {
            ((MainActivityV2) getActivity()).clickHiBarTitleUser();
        }
    }

    public void closeKeyboard() {
        // The keyboard is hidden only when the input method is active and some view has focus,
        // because the window token comes from that focused view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            // 如果开启
            IBinder iBinder = getActivity().getCurrentFocus().getWindowToken();// 获得输入框焦点
            imm.hideSoftInputFromWindow(iBinder, 2);// 关闭软键盘
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds the row a like request belongs to; one instance is the request, response and error
     * listener for that call.
     */
    private class TocgzListener implements OnRequestListener, OnResponseListener<ResponseEntity<TocgzItemEntity>>,
            OnErrorListener {
        private HiBarItemEntity record;

        private TocgzListener(HiBarItemEntity record) {
            this.record = record;
        }

        @Override
        public void onRequest(Request request) {
            if (!canContinue()) {
                return;
            }
        }

        @Override
        public void onResponse(ResponseEntity<TocgzItemEntity> response) {
            if (!canContinue()) {
                return;
            }

            // A null response reverses the local toggle, while a failed status only shows a toast
            // and keeps the local state.
            if (response == null) {
                doPlusLike(record);
                showBaseToast("关注失败", Toast.LENGTH_SHORT);
                return;
            }
            if (!response.isSuccess()) {
                showBaseToast("已经关注过了", Toast.LENGTH_SHORT);
                return;
            }
            if (record == null) {
                return;
            }
        }

        @Override
        public void onError(LegolasException error) {
            if (!canContinue()) {
                return;
            }
            hideBaseLoadingDialog();
            doPlusLike(record);
            showBaseToast("操作失败:" + LegolasHelper.getErrorReason(error), Toast.LENGTH_SHORT);
        }

    }

    private Request request;
    /**
     * Set when scrolling starts a page load and cleared by responseListener or errorListener; it
     * keeps onScroll from sending overlapping page requests.
     */
    private boolean loadingMore;
    /**
     * This stops the refresh spinner and shows a toast, hides the loading view and offers a retry
     * when the list is empty.
     */
    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            mLayoutSwipeRefresh.setRefreshing(false);
            if (loadingMore) {
                loadingMore = false;
                // A failed scroll load has already advanced form, so the page is stepped back: if
                // page 3 fails, form returns to 2 and the next scroll asks for 3 again.
                form.setPage(form.getPage() - 1);
            }
            String text = LegolasHelper.getErrorReason(error);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
            hideBaseLoading();
            if (adapter.isEmpty()) {
                showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, retryClickListener);
            }
        }
    };
    /**
     * Shared paging state for all loads; nextPage and setPage change it in place, so each request
     * reads the page current at call time.
     */
    private PageForm form = new PageForm();
    private NightClubServiceApiV2 serviceApiV2 = getApi(NightClubServiceApiV2.class);

    /**
     * Keeps the outcome of the constructor's first-page request; its onFinish opens countDown so
     * waitForShow can go on.
     */
    private StatusResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>, ResponseEntity<String>> listener =
            new StatusResponseListener<ResponseEntity<PageEntity<HiBarItemEntity>>, ResponseEntity<String>>() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (countDown != null) {
                        countDown.countDown();
                    }
                }

            };

    /**
     * Counted down once by listener's onFinish; after that await returns at once.
     */
    private CountDownLatch countDown = new CountDownLatch(1);

    {
        // Runs during construction, after the fields above it are assigned, so the first page is
        // requested before any view exists; the block needs serviceApiV2, form, listener and
        // countDown set, which is why it comes after them.
        serviceApiV2.getHiBars(form, listener, listener, listener);
    }

}
