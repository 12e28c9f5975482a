/*
 * Shows the friend applications sent to the current user and lets each one be accepted or refused
 * from its row. After injection the IM API is fetched. Once the views exist, one list request is
 * sent and its reply goes to responseListener or errorListener, which fill the adapter or set what
 * the empty view says. A row button click goes through applyClickListener to a fresh
 * ApplyListener, which drives the loading dialog, drops the row on success and sets hasChange
 * after an accept. onPause turns a pending hasChange into a single contacts-update broadcast.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.adapter.FriendsApplyListAdapter;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.webapi.NightClubIMApiV2;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.FriendApplyItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 好友申请：lists the friend applications to the current user, each accepted or refused in place.
 */
@EActivity(R.layout.activity_contact_list_friends)
public class ContactListFriendsActivity extends BaseAppActivity {

    /**
     * Types sent to forFriendApply (3 = blacklist is not offered here).
     */
    public final static String TYPE_ACCEPT = "1";
    public final static String TYPE_REFUSE = "2";

    private static Logger logger = LoggerFactory.getLogger(ContactListFriendsActivity.class);

    @ViewById(R.id.empty_view)
    protected EmptyView emptyView;
    @ViewById(R.id.lv_contacts)
    protected ListView mLvContacts;

    /**
     * Created in initAfterViews before any request is sent, so every listener below finds it set.
     */
    private FriendsApplyListAdapter adapter;
    /**
     * Sent as constructed and never changed here, so the list comes from one request with the
     * form's default paging.
     */
    private PageForm form = new PageForm();
    private NightClubIMApiV2 IMApiV2;

    // 离开页面时是否需要发送联系人更新广播
    private boolean hasChange = false;

    private OnResponseListener<ResponseEntity<PageEntity<FriendApplyItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<FriendApplyItemEntity>>>() {
        @Override
        public void onResponse(ResponseEntity<PageEntity<FriendApplyItemEntity>> response) {
            // A reply that arrives when canContinue() says no is dropped without touching the
            // views.
            if (!canContinue()) {
                return;
            }
            if (response != null && response.isSuccess() && response.getResult() != null) {
                // Clearing first makes a reply replace the rows rather than add to them; a result
                // without content leaves the list empty, so the empty view shows.
                adapter.clear();
                if (response.getResult().hasContent()) {
                    adapter.addAll(response.getResult().getContent());
                }
                adapter.notifyDataSetChanged();
                // Visible only while the list is empty.
                emptyView.showResultEmpty();
            } else {
                // A null response has no tip, so the message is filled with an empty string.
                String errorTip = response == null ? "" : response.getErrorTip();
                logger.error("onResponse has error : {}", errorTip);
                emptyView.showResultError(getString(R.string.friends_apply_loading_fail, errorTip));
            }
        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException exception) {
            if (!canContinue()) {
                return;
            }
            logger.error("加载失败", exception);
            // A request failure only changes the text of the empty view; the adapter keeps
            // whatever rows it had.
            emptyView.showResultError(getString(R.string.friends_apply_loading_fail, LegolasHelper.getErrorReason(exception)));
        }
    };

    /**
     * Shared by the accept and refuse buttons of every row; the button id tells them apart and the
     * tag holds the row's application.
     */
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view whose tag is not an application is ignored.
            if (v.getTag() instanceof FriendApplyItemEntity) {
                FriendApplyItemEntity item = (FriendApplyItemEntity) v.getTag();
                // Any button other than btn_add counts as a refusal.
                String type = v.getId() == R.id.btn_add ? TYPE_ACCEPT : TYPE_REFUSE;
                // One listener per click keeps that row and type and serves as the request,
                // response and error callback of this request.
                ApplyListener listener = new ApplyListener(item, type);
                IMApiV2.forFriendApply(item.getUserId(), type, listener, listener, listener);
            }
        }
    };

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
    }

    @AfterInject
    protected void initAfterInject() {
        IMApiV2 = getApi(NightClubIMApiV2.class);
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        setTitle(R.string.friends_apply_title);
        adapter = new FriendsApplyListAdapter(this);
        adapter.setOnClickListener(applyClickListener);
        mLvContacts.setAdapter(adapter);
        // The ListView shows emptyView by itself whenever the adapter has no rows, so the
        // emptyView calls elsewhere only choose what it says.
        mLvContacts.setEmptyView(emptyView);

        // The loading state is set before the request, while the list is still empty and the empty
        // view is visible.
        emptyView.showLoading();
        IMApiV2.getFriendsApplyList(form, null, responseListener, errorListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new friend is synced into the local contacts (UserContactChangeReceiver).
        if (hasChange) {
            hasChange = false;
            Intent contactsUpdateIntent = new Intent();
            contactsUpdateIntent.setAction("com.solnorel.android.nightclub.contacts.update");
            contactsUpdateIntent.putExtra("force_load_contacts", true);
            sendBroadcast(contactsUpdateIntent);
        }
    }

    /**
     * Tracks one accept or refuse request; the row leaves the list once the server agrees.
     */
    private class ApplyListener implements OnRequestListener,
            OnResponseListener<ResponseEntity<Boolean>>, OnErrorListener {
        /**
         * The entity the adapter removes once the server agrees.
         */
        private FriendApplyItemEntity item;
        private String type;

        private ApplyListener(FriendApplyItemEntity item, String type) {
            this.item = item;
            this.type = type;
        }

        @Override
        public void onRequest(Request request) {
            // The dialog opens only while the activity can continue; onResponse and onError close
            // it.
            if (canContinue()) {
                showBaseLoadingDialog();
            }
        }

        @Override
        public void onResponse(ResponseEntity<Boolean> response) {
            if (!canContinue()) {
                return;
            }
            hideBaseLoadingDialog();
            // Success needs a successful response whose result is TRUE; a FALSE or null result
            // goes to the failure toast.
            if (response != null && response.isSuccess() && Boolean.TRUE.equals(response.getResult())) {
                adapter.remove(item);
                adapter.notifyDataSetChanged();
                // Called after the removal, so the empty view reads as empty once the last
                // application has been handled.
                emptyView.showResultEmpty();
                if (TYPE_ACCEPT.equals(type)) {
                    hasChange = true;
                    showBaseToast(R.string.friends_apply_accept_success);
                } else {
                    showBaseToast(R.string.friends_apply_refuse_success);
                }
            } else {
                // A null response gives an empty tip in the failure text.
                String text = getString(R.string.friends_apply_fail, response == null ? "" : response.getErrorTip());
                showBaseToast(text, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(LegolasException exception) {
            if (!canContinue()) {
                return;
            }
            hideBaseLoadingDialog();
            String text = getString(R.string.friends_apply_fail, LegolasHelper.getErrorReason(exception));
            showBaseToast(text, Toast.LENGTH_SHORT);
        }
    }
}
