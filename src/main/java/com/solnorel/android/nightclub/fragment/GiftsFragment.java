/*
 * Shows a grid of gifts, which must be passed in through setGifts before the views are bound,
 * because the list is read only once, in initAfterViews. Tapping a gift either returns its id to
 * the calling activity at once or, when userId is positive, first sends a present-gift request and
 * returns only if that request succeeds. The shared form carries the gift, message and user id to
 * the request listener, the response listener and the error listener, which show and hide a
 * loading dialog around the call. The inner adapter inflates grid cells and caches their child
 * views in a holder.
 */
package com.solnorel.android.nightclub.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.GiftActivity;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV1;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.GiftsPageEntity.GiftsItemEntity;
import com.solnorel.android.nightclub.webapi.form.PresentGiftForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_gifts)
public class GiftsFragment extends BaseAppFragment {
    private static Logger logger = LoggerFactory.getLogger(GiftsFragment.class);

    @ViewById(R.id.gridview)
    protected GridView mGridView;

    private GridViewAdapter adapter;

    private List<GiftsItemEntity> gifts;
    private long userId;
    private String msg;

    private LayoutInflater inflater;
    private NightClubServiceApiV1 serviceApi;

    private PresentGiftForm form = new PresentGiftForm();
    /**
     * Shows the loading dialog when the request starts; the response listener and the error
     * listener both hide it.
     */
    private OnRequestListener requestListener = new OnRequestListener() {

        @Override
        public void onRequest(Request request) {
            if (canContinue()) {
                showBaseLoadingDialog();
            }
        }
    };

    private OnResponseListener<ResponseEntity<Boolean>> responseListener = new OnResponseListener<ResponseEntity<Boolean>>() {

        @Override
        public void onResponse(ResponseEntity<Boolean> response) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                // Only an explicit false result counts as failure, so a successful response with a
                // null result is still treated as success.
                if (response != null && response.isSuccess() && !Boolean.FALSE.equals(response.getResult())) {
                    showBaseToast(R.string.gift_present_success);
                    // The gift id is read from the form because the callback has no item; a second
                    // tap before the response arrives overwrites it.
                    finishedGifts(form.getGiftId());
                } else {
                    showBaseToast(R.string.gift_present_fail);
                }
            }
        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public void onError(LegolasException error) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                showBaseToast(R.string.gift_present_fail);
            }
        }
    };

    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");

        // The inflater and adapter are created here, before views are bound, because getView needs
        // the inflater and initAfterViews needs the adapter.
        inflater = getActivity().getLayoutInflater();
        adapter = new GridViewAdapter(getActivity());
        serviceApi = getApi(NightClubServiceApiV1.class);
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");

        // For a null or empty list, a result image is shown and the grid never gets an adapter.
        if (gifts == null || gifts.isEmpty()) {
            showBaseResult(R.drawable.icon_kulian, R.string.loading_empty, null);
        } else {
            mGridView.setAdapter(adapter);
            if (gifts != null) {
                adapter.addAll(gifts);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @ItemClick(R.id.gridview)
    protected void clickItem(int position) {
        GiftsItemEntity item = adapter.getItem(position);
        form.setGiftId(item.getId());
        form.setMessage(msg);
        form.setUserId(userId);

        // With userId at 0 (the default when it is never set) or below, no request is sent and the
        // chosen gift is returned directly.
        if (userId <= 0) {
            finishedGifts(item.getId());
        } else {
            serviceApi.presentGift(form, requestListener, responseListener, errorListener);
        }
    }

    /**
     * Copies the extras of the intent that launched the activity, so the caller gets them back
     * together with the gift id, and then finishes the activity with RESULT_OK.
     */
    private void finishedGifts(int giftId) {
        Intent extrasIntent = new Intent();
        if (getActivity().getIntent() != null) {
            extrasIntent.putExtras(getActivity().getIntent());
        }
        extrasIntent.putExtra(GiftActivity.RESULT_KEY_GIFTID, giftId);
        getActivity().setResult(Activity.RESULT_OK, extrasIntent);
        getActivity().finish();
    }

    public List<GiftsItemEntity> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftsItemEntity> gifts) {
        this.gifts = gifts;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Holds a cell's child views in the cell's tag, so a recycled cell skips the findViewById
     * lookups.
     */
    private class ViewHold {
        ImageView img;
        TextView name;
        TextView price;
    }

    private class GridViewAdapter extends ArrayAdapter<GiftsItemEntity> {

        public GridViewAdapter(Context context) {
            super(context, R.layout.layout_gift_grid_item);
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold hold;

            if (convertView == null) {
                // Inflated with a null parent, which is why the InflateParams lint check is
                // suppressed on this method.
                convertView = inflater.inflate(R.layout.layout_gift_grid_item, null);
                hold = new ViewHold();
                hold.img = (ImageView) convertView.findViewById(R.id.img_content);
                hold.name = (TextView) convertView.findViewById(R.id.tv_name);
                hold.price = (TextView) convertView.findViewById(R.id.tv_price);

                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }

            GiftsItemEntity item = getItem(position);
            // Resets to the default image first, so a recycled cell never keeps the previous
            // gift's picture while the new one loads or when the URL is empty.
            hold.img.setImageResource(R.drawable.default_image);
            if (!TextUtils.isEmpty(item.getImgUrl())) {
                //加载图片
                ImageLoader.getInstance().displayImage(item.getImgUrl(), hold.img);
            }

            hold.name.setText(item.getName());
            // Prefixing with "" makes the price a String, so setText never reads it as a resource
            // id.
            hold.price.setText("" + item.getPrice());

            return convertView;
        }
    }
}
