/*
 * Shows a dialog that lists AmoyWine items for one bar, fetched through
 * NightClubServiceApiV2.getAmoyWine. onCreateDialog creates the form and the API, reads the bar id
 * from a hosting BarDetailsActivity, builds the views and adapter, and then sends the first
 * request. The response and error listeners share the adapter, the swipe-refresh indicator and the
 * empty view, and each checks canContinue first so that a callback arriving after teardown touches
 * nothing. A pull-to-refresh resets the form to the start page and fetches again, and onResume
 * sizes the dialog window relative to the screen.
 */
package com.solnorel.android.nightclub.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.BarDetailsActivity;
import com.solnorel.android.nightclub.adapter.AmoyWineAdapter;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.AmoyWineItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.Legolas;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailsDialogFragment extends DialogFragment {
    private static Logger logger = LoggerFactory.getLogger(DetailsDialogFragment.class);

    private PageForm form;
    private Legolas legolas;
    private NightClubServiceApiV2 serviceApi;

    private SwipeRefreshLayout mLayoutSwipeRefresh;
    private ListView mLvContent;
    private EmptyView emptyView;
    private ImageView wineBack;

    private AmoyWineAdapter adapter;
    private EditText mUsername, mPassword;
    private int barId;
    /**
     * A first page clears the adapter before its content is added, so a refresh replaces the list
     * instead of appending to it. A later page with no content only shows a toast. A failed or
     * empty response is logged with its error tip, which is null when the response itself is null.
     */
    private OnResponseListener<ResponseEntity<PageEntity<AmoyWineItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<AmoyWineItemEntity>>>() {

        @Override
        public void onResponse(ResponseEntity<PageEntity<AmoyWineItemEntity>> response) {
            // Skips all view work once the fragment is detached or its activity is finishing or
            // destroyed, because these views may no longer be attached.
            if (canContinue()) {
                mLayoutSwipeRefresh.setRefreshing(false);
                if (response != null && response.isSuccess() && response.getResult() != null) {
                    final PageEntity<AmoyWineItemEntity> page = response.getResult();
                    if (page.isFirstPage()) {
                        adapter.clear();
                    }

                    if(response.getResult().hasContent()){
                        adapter.addAll(response.getResult().getContent());
                    } else if(!page.isFirstPage()){
                        Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_LONG).show();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    String errorTip = response != null ? response.getErrorTip() : null;
                    logger.error("onResponse has error : {}", errorTip);
                    showBaseToast("出错了:" + errorTip, Toast.LENGTH_SHORT);
                }

                // Runs after both the success and the failure branch. A first load that yields
                // nothing therefore replaces the loading state with the empty message.
                if (adapter.isEmpty()) {
                    emptyView.showResultEmpty("暂无存酒");
                }
            }
        }

        // Intentionally does nothing.
        private void showBaseToast(String text, int duration) {
        }
    };

    /**
     * Reissues the request with the form as it stands, so the page number is not reset here,
     * unlike in the refresh listener.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            serviceApi.getAmoyWine(form, getBarId(), null, responseListener, errorListener);
        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            // Stops the refresh spinner and shows a toast. The empty message appears only when
            // nothing has been loaded, so items from earlier responses stay visible after a failed
            // request.
            if (canContinue()) {
                mLayoutSwipeRefresh.setRefreshing(false);
                LegolasHelper.getErrorReason(error);
                Toast.makeText(getActivity(), "加载出错了,", Toast.LENGTH_SHORT).show();
                if (adapter.isEmpty()) {
                    emptyView.showResultEmpty("暂无存酒");
                }
            }
        }
    };

    /**
     * The order matters here. The form and serviceApi must exist before the refresh listener and
     * the first request use them, and the views and adapter must exist before that request is
     * sent, because its callbacks use them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        form = new PageForm();

        legolas = Legolas.getBindLegolas(AppApplication.getInstance());
        serviceApi = legolas.getInstanceByBindOrNew(AppApplication.getInstance(), NightClubServiceApiV2.class);

        Activity currentActivity = getActivity();
        // When the host is any other activity, barId keeps whatever setBarId stored before this
        // point, or 0 if it was never called.
        if (currentActivity instanceof BarDetailsActivity) {
            BarDetailsActivity activity = (BarDetailsActivity) currentActivity;
            setBarId(((BarDetailsActivity) currentActivity).getBarId());
        }

        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_amoy_wine_dialog, null);
        mLvContent = (ListView) view.findViewById(R.id.lv_content);
        mLayoutSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        wineBack = (ImageView) view.findViewById(R.id.amoy_wine_back);
        adapter = new AmoyWineAdapter(getActivity());
        mLvContent.setAdapter(adapter);
        // While the adapter is empty, the list hides itself and shows emptyView in its place.
        mLvContent.setEmptyView(emptyView);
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
                // Setting the start page means the request asks for the first page again; a
                // response marked as the first page then clears the adapter before its items are
                // added.
                form.setPage(PageForm.START_PAGE_NUM);
                serviceApi.getAmoyWine(form, getBarId(), null, responseListener, errorListener);
                mLayoutSwipeRefresh.setRefreshing(true);
            }
        });
        // The loading state stays visible until a response or an error arrives; either one shows
        // the empty message if no items were added.
        emptyView.showLoading();
        adapter.notifyDataSetChanged();
        serviceApi.getAmoyWine(form, getBarId(), null, responseListener, errorListener);

        builder.setView(view);

        // The dialog is created before the back button's listener is set, because that listener
        // captures the dialog in order to dismiss it.
        final AlertDialog dialog = builder.create();

        wineBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public int getBarId() {
        return barId;
    }

    public void setBarId(int barid) {
        barId = barid;
    }

    /**
     * Builds one AmoyWineItemEntity with fixed field values.
     */
    private AmoyWineItemEntity makeData() {
        AmoyWineItemEntity item = new AmoyWineItemEntity();
        item.setWineId(1L);
        item.setWineName("12瓶青岛啤酒");
        item.setEndTime("2015-10-27");
        item.setWineType(1);
        item.setPrice(1000);
        return item;
    }

    /**
     * The dialog window exists by the time onResume runs, so its size is set here. For example, on
     * a 1080×1920 screen the window becomes 6480/7 = 925 by 5760/4 = 1440 pixels (integer
     * division).
     */
    @Override
    public void onResume() {
        super.onResume();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setLayout( (6 * width) / 7, (3 * height / 4));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean canContinue() {
        boolean result = false;

        if (isDetached() || isRemoving()) {
            logger.debug("canContinue : false : this fragment isDetached or isRemoving");
        } else if (getActivity() == null || getActivity().isFinishing()) {
            logger.debug("canContinue : false : this activity null or isFinishing");
        } else if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT && getActivity().isDestroyed()) {
            logger.debug("canContinue : false : this activity isDestroyed");
        } else {
            logger.debug("canContinue : true");
            result = true;
        }

        return result;
    }
}
