/*
 * Binds venue records to list rows showing a cover image, name, address, score, live boy and girl
 * counts, tryst and want-to counts, VIP and activity markers, and a distance. Each row's views are
 * looked up once and cached in a holder kept in the row's tag, so recycled rows are rebound
 * without new lookups. The distance is computed per row from the shared app location held by
 * AppManager and the record's own coordinates, and falls back to a fixed text when either side is
 * missing.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IWantGoAdapter extends ArrayAdapter<HiSpaceItemEntity> implements
        View.OnClickListener {

    private static Logger logger = LoggerFactory
            .getLogger(IWantGoAdapter.class);
    private LayoutInflater inflater;
    private View.OnClickListener onClickListener;
    private Context context;
    private DisplayMetrics dm;
    private int padding;
    private int margin;
    private String[] arrsign;

    /**
     * Caches the inflater, display metrics, two pixel dimensions and a string array from resources
     * once, so getView does not query resources per row.
     */
    public IWantGoAdapter(Context context) {
        super(context, R.layout.layout_main_v2_hibar_item);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        dm = context.getResources().getDisplayMetrics();
        padding = context.getResources().getDimensionPixelSize(
                R.dimen.main_hibar_padding);
        margin = context.getResources().getDimensionPixelSize(
                R.dimen.main_hibar_item_img_margin_vertical);
        arrsign = context.getResources().getStringArray(
                R.array.nineclock_starsign_selector);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // child views are cached; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_main_v2_hispace_item, null);
            vh = new ViewHolder();
            vh.mImgHead = (CircleImageView) convertView
                    .findViewById(R.id.cimg_head);
            vh.mTvScore = (TextView) convertView.findViewById(R.id.tv_score);
            vh.mTvDistance = (TextView) convertView
                    .findViewById(R.id.tv_distance);
            vh.mTvBoyNum = (TextView) convertView.findViewById(R.id.tv_boy_num);
            vh.mTvGirlNum = (TextView) convertView
                    .findViewById(R.id.tv_girl_num);
            vh.mImgHasVip = (ImageView) convertView.findViewById(R.id.img_has_vip);
            vh.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.mTvActivity = (TextView) convertView.findViewById(R.id.tv_activity);
            vh.mTvAdress = (TextView) convertView.findViewById(R.id.tv_address);
            vh.mTvTrystNum = (TextView) convertView
                    .findViewById(R.id.tv_tryst_num);
            vh.mTvWantTo = (TextView) convertView
                    .findViewById(R.id.tv_want_to);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        HiSpaceItemEntity entity = getItem(position);

        vh.mTvName.setText(entity.getName());
        vh.mTvAdress.setText(entity.getAddress());

        // Concatenating with an empty string turns a number into text, so it is shown as written
        // rather than passed to an overload such as setText(int), which expects a string resource
        // id.
        vh.mTvScore.setText("" + entity.getEvaluation());

        vh.mTvBoyNum.setText("" + entity.getLiveBoyNum());
        vh.mTvGirlNum.setText("" + entity.getLiveGirlNum());

        // Visibility is set in both branches because a recycled row may still carry the badge
        // state of the record it showed before.
        if (entity.isHasVip()) {
            vh.mImgHasVip.setVisibility(View.VISIBLE);
        } else {
            vh.mImgHasVip.setVisibility(View.GONE);
        }

        vh.mTvTrystNum.setText("" + entity.getTrystNum());
        vh.mTvWantTo.setText("" + entity.getWantToNum());

        // With no cover URL, any load still pending for this reused image view is cancelled and
        // the drawable cleared, so an earlier row's image cannot appear here later.
        if (!TextUtils.isEmpty(entity.getCover())) {
            ImageLoader.getInstance().displayImage(entity.getCover(),
                    vh.mImgHead);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(vh.mImgHead);
            vh.mImgHead.setImageDrawable(null);
        }

        if (entity.isHasActivity()) {
            vh.mTvActivity.setVisibility(View.VISIBLE);
        } else {
            vh.mTvActivity.setVisibility(View.GONE);
        }

        LatLng startpt, endpt;

        // The location comes from shared app state and may be null, for example before any fix is
        // known; startpt then stays null and the distance falls back.
        AppLocation loc = AppManager.getInstance().getAppLocation();
        startpt = null;
        if (loc != null) {
            // 获取距离
            startpt = new LatLng(loc.getLatitude(), loc.getLontitude());
        }

        endpt = null;
        // The coordinates are compared to null, so they are object values, and a missing one
        // leaves endpt null.
        if (entity.getLatitude() != null && entity.getLongitude() != null) {
            endpt = new LatLng(entity.getLatitude(), entity.getLongitude());
        }

        // Fallback text shown when either the device location or the venue coordinates are
        // missing.
        String distance = "未知";
        if (startpt != null && endpt != null) {
            double metres = DistanceUtil.getDistance(startpt, endpt);
            // Over 100 km shows whole kilometres, over 1 km shows one decimal, otherwise whole
            // metres; e.g. 123456 m gives "123KM", 2345 m gives "2.3KM", 850 m gives "850M", and
            // exactly 1000 m gives "1000M" because both tests are strict.
            if (metres / 100000d > 1d) {
                distance = String.format("%.0fKM", metres / 1000d);
            } else if (metres / 1000d > 1d) {
                distance = String.format("%.1fKM", metres / 1000d);
            } else {
                distance = String.format("%.0fM", metres);
            }
        }
        vh.mTvDistance.setText(distance);

        return convertView;
    }

    /**
     * Holds the child views of one inflated row so findViewById runs only when the row is first
     * created.
     */
    private static class ViewHolder {
        CircleImageView mImgHead;
        TextView mTvScore, mTvDistance, mTvBoyNum, mTvGirlNum, mTvName,
                mTvAdress, mTvTrystNum, mTvWantTo;
        ImageView mImgHasVip;
        TextView mTvActivity;
    }

    @Override
    public void onClick(View v) {
    }
}
