/*
 * Shows a list of orders as rows with the buyer's avatar and nickname, a service photo, title,
 * price, time, quantity, address and an order-state message, plus action buttons chosen by state.
 * getView inflates a new row or reuses a recycled one, caching its child views in a ViewHolder
 * kept as the row's tag, then fills every field from the OrderItemEntity at that position. The
 * caller supplies one click listener through setOnClickListener. Every bound button gets that
 * listener and has its order entity as its tag, so the handler can tell which order and which
 * action was pressed. getView reads the listener at bind time, so it has to be set before rows are
 * bound.
 */
package com.solnorel.android.nightclub.adapter.reward;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.entity.OrderItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BegRewardAdapter extends ArrayAdapter<OrderItemEntity> implements View.OnClickListener {
    private static Logger logger = LoggerFactory.getLogger(BegRewardAdapter.class);

    /**
     * Shared handler attached to all six action buttons in every row on each getView call. It
     * stays null until setOnClickListener is called, and rows bound while it is null get no
     * handler until they are bound again.
     */
    private View.OnClickListener onClickListener;

    private AppManager app;
    private LayoutInflater inflater;
    private NightClubServiceApiV3 apiV3;

    /**
     * The layout id passed to the superclass is not what the rows show: getView is overridden and
     * inflates layout_beg_reward_item itself for every new row. The inflater is fetched once here
     * and reused for each inflation.
     */
    public BegRewardAdapter(Context context) {
        super(context, R.layout.layout_main_v2_hibar_item);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = AppManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once. Otherwise the ViewHolder stored as the row's tag is reused,
        // which avoids repeating the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_beg_reward_item, null);

            vh = new ViewHolder();
            vh.mImgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
            vh.mTvIssueNickName = (TextView) convertView.findViewById(R.id.tv_issue_nickname);
            vh.mImgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            vh.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            vh.mPrice = (TextView) convertView.findViewById(R.id.tv_price);
            vh.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.mNum = (TextView) convertView.findViewById(R.id.tv_num);
            vh.mAddress = (TextView) convertView.findViewById(R.id.tv_address);
            vh.mState = (TextView) convertView.findViewById(R.id.tv_state);

            // button control group
            vh.mLyButton = (LinearLayout) convertView.findViewById(R.id.ly_button);
            vh.mBtCancel = (Button) convertView.findViewById(R.id.bt_order_cancel); //取消
            vh.mBtReceving = (Button) convertView.findViewById(R.id.bt_order_receiving); //接单
            vh.mBtServiceYet = (Button) convertView.findViewById(R.id.bt_service_yet); //已完成

            vh.mBtDisagree = (Button) convertView.findViewById(R.id.bt_disagree_refund); //不同意退款申请
            vh.mBtAgree = (Button) convertView.findViewById(R.id.bt_agree_refund); //同意退款申请

            vh.mBtDelete = (Button) convertView.findViewById(R.id.bt_delete); //删除订单

            // Storing the holder as the row's tag is what lets the else branch recover it. The
            // buttons get their own tags further down, and those hold the entity instead of the
            // holder.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        OrderItemEntity entity = getItem(position);

        // A recycled row still shows the previous order's avatar, so an empty URL loads null to
        // clear it rather than leave the old picture in place.
        if (!TextUtils.isEmpty(entity.getBuyUserInformation().getPhotourl())) {
            ImageLoader.getInstance().displayImage(entity.getBuyUserInformation().getPhotourl(), vh.mImgHead);
        } else {
            ImageLoader.getInstance().displayImage(null, vh.mImgHead);
        }

        // sex: 1 = boy, 2 = girl
        int borderColor = getContext().getResources().getColor(R.color.head_border_boy);
        // The border colour starts as the boy colour, so any sex value other than 1 or 2 also gets
        // it. The colour is chosen from getReleasedByPeople, while the avatar and nickname shown
        // come from getBuyUserInformation.
        if (entity.getReleasedByPeople().getSex() == 1) {
            borderColor = getContext().getResources().getColor(R.color.head_border_boy);
        } else if (entity.getReleasedByPeople().getSex() == 2) {
            borderColor = getContext().getResources().getColor(R.color.head_border_gril);
        }
        vh.mTvIssueNickName.setText(entity.getBuyUserInformation().getNickname());
        vh.mImgHead.setBorderColor(borderColor);

        // The first image URL is used as the photo. The isEmpty check keeps get(0) from throwing
        // on an empty list, and an empty first URL clears the view.
        if (!entity.getImgurl().isEmpty() && !TextUtils.isEmpty(entity.getImgurl().get(0))) {
            ImageLoader.getInstance().displayImage(entity.getImgurl().get(0), vh.mImgPhoto);
        } else {
            ImageLoader.getInstance().displayImage(null, vh.mImgPhoto);
        }
        // Empty fields are set to an empty string explicitly, so a recycled row does not keep the
        // previous order's title or time.
        if (!TextUtils.isEmpty(entity.getTitle())) {
            vh.mTitle.setText(entity.getTitle());
        } else {
            vh.mTitle.setText("");
        }
        vh.mPrice.setText(entity.getPrice());
        if (!TextUtils.isEmpty(entity.getServiceTime())) {
            vh.mTime.setText(entity.getServiceTime());
        } else {
            vh.mTime.setText("");
        }
        // The quantity gets an "X " prefix, so a service count of 3 displays as "X 3".
        vh.mNum.setText("X " + entity.getServiceNum());

        // An empty address falls back to the fixed label 线上 (online).
        if (!TextUtils.isEmpty(entity.getAddress())) {
            vh.mAddress.setText(entity.getAddress());
        } else {
            vh.mAddress.setText("线上");
        }


        // Each case sets the state text and every button's visibility, because a recycled row
        // would otherwise keep the buttons of its previous state. Codes 0, 3 and 9 hide the whole
        // button bar. Code 1 shows cancel and accept, and code 2 shows cancel and done. Code 7
        // shows the refund agree and disagree pair. Codes 4, 5, 6, 8, 10 and 11 show only delete.
        // A state outside 0 to 11 matches no case, so the text and visibilities stay as the row
        // last had them, or as the layout defines them for a new row.
        switch (entity.getState()) {
            case 0:
                vh.mState.setText("等待对方付款");
                vh.mLyButton.setVisibility(View.GONE);
                vh.mBtCancel.setVisibility(View.GONE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.GONE); //删除订单
                break;
            case 1:
                vh.mState.setText("对方已付款，请接单");
                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtCancel.setVisibility(View.VISIBLE); //取消
                vh.mBtReceving.setVisibility(View.VISIBLE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.GONE); //删除订单
                break;
            case 2:
                vh.mState.setText("已接单,请服务");
                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtCancel.setVisibility(View.VISIBLE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.VISIBLE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.GONE); //删除订单
                break;
            case 3:
                vh.mState.setText("已服务，等待对方确认");
                vh.mLyButton.setVisibility(View.GONE);
                vh.mBtCancel.setVisibility(View.GONE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.GONE); //删除订单
                break;
            case 4:
                vh.mState.setText("对方取消订单，订单已关闭");
                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtCancel.setVisibility(View.GONE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.VISIBLE); //删除订单
                break;
            case 5:
                vh.mState.setText("对方申请退款，订单已关闭");
                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtCancel.setVisibility(View.GONE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.VISIBLE); //删除订单
                break;
            case 6:
                vh.mState.setText("你已取消订单，订单关闭");
                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtCancel.setVisibility(View.GONE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.VISIBLE); //删除订单
                break;
            case 7:
                vh.mState.setText("对方发起退款申请");
                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtCancel.setVisibility(View.GONE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.VISIBLE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.VISIBLE); //同意退款申请
                vh.mBtDelete.setVisibility(View.GONE); //删除订单
                break;
            case 8:
                vh.mState.setText("已同意退款，订单关闭");
                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtCancel.setVisibility(View.GONE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.VISIBLE); //删除订单
                break;
            case 9:
                vh.mState.setText("拒绝退款，等待对方撤销退款或投诉");
                vh.mLyButton.setVisibility(View.GONE);
                vh.mBtCancel.setVisibility(View.GONE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.GONE); //删除订单
                break;
            case 10:
                vh.mState.setText("订单已完成，下次再约");
                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtCancel.setVisibility(View.GONE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.VISIBLE); //删除订单
                break;
            case 11:
                vh.mState.setText("超时未付款，订单已关闭");
                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtCancel.setVisibility(View.GONE); //取消
                vh.mBtReceving.setVisibility(View.GONE); //接单
                vh.mBtServiceYet.setVisibility(View.GONE); //已完成

                vh.mBtDisagree.setVisibility(View.GONE); //不同意退款申请
                vh.mBtAgree.setVisibility(View.GONE); //同意退款申请
                vh.mBtDelete.setVisibility(View.VISIBLE); //删除订单
                break;
        }

        // The listener and tag are set on all six buttons whatever their visibility. The tag is
        // the current entity, so a handler can read v.getTag() as an OrderItemEntity and v.getId()
        // to tell which action was chosen. Setting them on every bind matters because a recycled
        // button would otherwise still point at another position's order.
        vh.mBtCancel.setOnClickListener(onClickListener);
        vh.mBtCancel.setTag(entity);

        vh.mBtReceving.setOnClickListener(onClickListener);
        vh.mBtReceving.setTag(entity);

        vh.mBtServiceYet.setOnClickListener(onClickListener);
        vh.mBtServiceYet.setTag(entity);

        vh.mBtDisagree.setOnClickListener(onClickListener);
        vh.mBtDisagree.setTag(entity);

        vh.mBtAgree.setOnClickListener(onClickListener);
        vh.mBtAgree.setTag(entity);

        vh.mBtDelete.setOnClickListener(onClickListener);
        vh.mBtDelete.setTag(entity);

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Stores the handler used by later getView calls. Rows already on screen pick it up only when
     * they are bound again, for example after notifyDataSetChanged.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    /**
     * Holds a row's child views, looked up once at inflation and linked to the row through its
     * tag. The field comments give each button's action.
     */
    private static class ViewHolder {
        CircleImageView mImgHead;
        TextView mTvIssueNickName;
        ImageView mImgPhoto;
        TextView mTitle;
        TextView mPrice;
        TextView mTime;
        TextView mNum;
        TextView mAddress;
        TextView mState;

        // button control group
        LinearLayout mLyButton;
        Button mBtCancel; //取消
        Button mBtReceving; //接单
        Button mBtServiceYet; //已完成

        Button mBtDisagree; //不同意退款申请
        Button mBtAgree; //同意退款申请

        Button mBtDelete; //删除订单
    }

}
