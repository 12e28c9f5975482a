/*
 * List row that fills its child views from one HiSpaceItemEntity: cover image, score, distance
 * from the app's last known location, name, address, activity and VIP markers, and four counters.
 * show is the only entry point and needs the views bound first. A null item hides the whole row
 * instead.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EViewGroup(R.layout.layout_main_v2_hispace_item)
public class HiSpaceListItemView extends LinearLayout {
    private static Logger logger = LoggerFactory.getLogger(HiSpaceListItemView.class);
    @ViewById(R.id.tv_score)
    protected TextView mTvScore;
    @ViewById(R.id.layout_head)
    protected RelativeLayout mLayoutHead;
    @ViewById(R.id.cimg_head)
    protected CircleImageView mCimgHead;

    @ViewById(R.id.layout_root)
    protected RelativeLayout mLayoutRoot;

    @ViewById(R.id.tv_name)
    protected TextView mTvName;
    @ViewById(R.id.img_has_vip)
    protected ImageView mImgHasVip;
    @ViewById(R.id.tv_activity)
    protected TextView mTvActivity;

    @ViewById(R.id.tv_address)
    protected TextView mTvAddress;

    @ViewById(R.id.tv_tryst_num)
    protected TextView mTvTrystNum;
    @ViewById(R.id.tv_want_to)
    protected TextView mTvWantTo;
    @ViewById(R.id.tv_boy_num)
    protected TextView mTvBoyNum;
    @ViewById(R.id.tv_girl_num)
    protected TextView mTvGirlNum;

    public HiSpaceListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HiSpaceListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HiSpaceListItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

    }

    public void show(HiSpaceItemEntity item) {
        if (item == null) {
            mLayoutRoot.setVisibility(View.GONE);
        } else {
            mLayoutRoot.setVisibility(View.VISIBLE);
            // The default picture is set before any load, so a reused row never keeps a previous
            // item's cover when the new cover is empty.
            mCimgHead.setImageResource(R.drawable.default_jiuba);
            if (!TextUtils.isEmpty(item.getCover())) {
                ImageLoader.getInstance().displayImage(item.getCover(), mCimgHead);
            }

            // A missing rating shows as 0.0; otherwise it shows one decimal, e.g. 4.36 gives 4.4,
            // with the decimal separator of the default locale.
            Double d = item.getEvaluation() == null ? 0D : item.getEvaluation();
            mTvScore.setText(String.format("%.1f", d));

            // Distance needs both ends; if the app has no location or the item lacks either
            // coordinate, the fixed placeholder text stays.
            AppLocation loc = AppManager.getInstance().getAppLocation();
            LatLng start = null;
            if (loc != null)
                start = new LatLng(loc.getLatitude(), loc.getLontitude());
            LatLng end = null;
            if (item.getLatitude() != null && item.getLongitude() != null)
                end = new LatLng(item.getLatitude(), item.getLongitude());

            String distance = "未知";
            if (start != null && end != null) {
                double metres = DistanceUtil.getDistance(start, end);
                // Over 100 km shows whole kilometres (250000 m gives 250KM), over 1 km shows one
                // decimal (2500 m gives 2.5KM), and anything else shows whole metres (800 m gives
                // 800M); exactly 1000 m is not over 1 and shows 1000M.
                if (metres / 100000 > 1) {
                    distance = String.format("%.0fKM", metres / 1000);
                } else if (metres / 1000 > 1) {
                    distance = String.format("%.1fKM", metres / 1000);
                } else {
                    distance = String.format("%.0fM", metres);
                }
            }
            mTvDistance.setText(distance);
            mTvName.setText(item.getName());
            mTvActivity.setVisibility(item.isHasActivity() ? View.VISIBLE : View.GONE);
            mImgHasVip.setVisibility(item.isHasVip() ? View.VISIBLE : View.GONE);
            mTvAddress.setText("地址:" + item.getAddress());
            mTvTrystNum.setText("" + item.getTrystNum());
            mTvWantTo.setText("" + item.getWantToNum());
            mTvBoyNum.setText("" + item.getLiveBoyNum());
            mTvGirlNum.setText("" + item.getLiveGirlNum());

            logger.debug("show:{}", item.getCover());
        }
    }

    /**
     * Declared apart from the other fields but bound the same way; show writes the distance text
     * into it.
     */
    @ViewById(R.id.tv_distance)
    protected TextView mTvDistance;

}
