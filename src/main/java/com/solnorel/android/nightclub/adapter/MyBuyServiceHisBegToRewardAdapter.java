/*
 * Renders purchase order rows showing the publisher's avatar and nickname, the first order image,
 * title, price, service time, quantity, address and a status line. The order's numeric state, 0 to
 * 11, selects both the status text and which of eight action buttons are visible, with the button
 * bar hidden entirely for state 7. Every action button gets the one listener passed to
 * setOnClickListener and the row's OrderItemEntity as its tag, so that listener tells the action
 * by which button was clicked and the order by the tag. Row views are cached in a holder in each
 * row's tag and rebound whenever the list recycles a row.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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

public class MyBuyServiceHisBegToRewardAdapter extends ArrayAdapter<OrderItemEntity> implements
        View.OnClickListener {

    private static Logger logger = LoggerFactory
            .getLogger(MyBuyServiceHisBegToRewardAdapter.class);
    private LayoutInflater inflater;
    /**
     * External handler for all row buttons; it stays null until setOnClickListener is called, and
     * buttons bound before that get a null listener until the row is rebound.
     */
    private View.OnClickListener onClickListener;
    private AppManager app;
    private NightClubServiceApiV3 apiV3;

    /**
     * Caches the inflater and the AppManager singleton; the layout passed to super is not the one
     * getView inflates, since getView supplies every row itself.
     */
    public MyBuyServiceHisBegToRewardAdapter(Context context) {
        super(context, R.layout.layout_main_v2_hibar_item);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = AppManager.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // No recycled row, so the order layout is inflated and every child view, including all
        // eight buttons, is looked up once and cached in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_order_item, null);
            vh = new ViewHolder();
            vh.mImgHead = (CircleImageView) convertView
                    .findViewById(R.id.img_head);
            vh.mTvIssueNickName = (TextView) convertView.findViewById(R.id.tv_issue_nickname);
            vh.mImgPhoto = (ImageView) convertView
                    .findViewById(R.id.img_photo);
            vh.mTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            vh.mPrice = (TextView) convertView
                    .findViewById(R.id.tv_price);
            vh.mTime = (TextView) convertView
                    .findViewById(R.id.tv_time);
            vh.mNum = (TextView) convertView
                    .findViewById(R.id.tv_num);
            vh.mAddress = (TextView) convertView.findViewById(R.id.tv_address);
            vh.mState = (TextView) convertView.findViewById(R.id.tv_state);
            vh.mLyButton = (LinearLayout) convertView.findViewById(R.id.ly_button);
            vh.mBtRefund = (Button) convertView.findViewById(R.id.bt_refund);
            vh.mBtConfirm = (Button) convertView.findViewById(R.id.bt_confirm);
            vh.mBtRepeal = (Button) convertView.findViewById(R.id.bt_repeal);
            vh.mBtContact = (Button) convertView.findViewById(R.id.bt_contact);
            vh.mBtWaitPay = (Button) convertView.findViewById(R.id.bt_wait_pay);
            vh.mBtCancelOrder = (Button) convertView.findViewById(R.id.bt_cancel_order);
            vh.mBtDelete = (Button) convertView.findViewById(R.id.bt_delete);
            vh.mBtRefundTwo = (Button) convertView.findViewById(R.id.bt_refund_two);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        OrderItemEntity entity = getItem(position);

        // The publisher object is read without a null check, so every order must carry one; an
        // empty photo URL cancels any pending load and clears the avatar.
        if (!TextUtils.isEmpty(entity.getReleasedByPeople().getPhotourl())) {
            ImageLoader.getInstance().displayImage(entity.getReleasedByPeople().getPhotourl(),
                    vh.mImgHead);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(vh.mImgHead);
            vh.mImgHead.setImageDrawable(null);
        }

        // Starts with the boy colour so any sex code other than 1 or 2 still gets a defined
        // border.
        int borderColor = getContext().getResources().getColor(
                R.color.head_border_boy);

        if (entity.getReleasedByPeople().getSex() == 1) {
            borderColor = getContext().getResources().getColor(
                    R.color.head_border_boy);
        } else if (entity.getReleasedByPeople().getSex() == 2) {
            borderColor = getContext().getResources().getColor(
                    R.color.head_border_gril);
        }
        vh.mTvIssueNickName.setText(entity.getReleasedByPeople().getNickname());
        vh.mImgHead.setBorderColor(borderColor);

        // Only the first image URL is used; the list must hold at least one element, or get(0)
        // throws before the row is bound.
        if (!TextUtils.isEmpty(entity.getImgurl().get(0))) {
            ImageLoader.getInstance().displayImage(entity.getImgurl().get(0), vh.mImgPhoto);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(vh.mImgPhoto);
            vh.mImgPhoto.setImageDrawable(null);
        }
        // Empty titles and times are set to an empty string rather than skipped, so text from a
        // recycled row does not remain.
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
        // Prefixes the quantity, so a service count of 3 shows "X 3".
        vh.mNum.setText("X "+entity.getServiceNum());

        Log.d("d", "地址：" + entity.getAddress() + TextUtils.isEmpty(entity.getAddress()));
        // A null or empty address shows the fixed label "线上" instead.
        if (!TextUtils.isEmpty(entity.getAddress())) {
            vh.mAddress.setText(entity.getAddress());
        } else {
            vh.mAddress.setText("线上");
        }

        // 按订单状态显示状态文字和可用按钮
        switch (entity.getState()) {
            // Each case sets the status text and the visibility of the bar and all eight buttons
            // explicitly, because a recycled row keeps whatever visibility the previous order
            // left. A state outside 0 to 11 matches no case and changes none of them. State 0
            // offers pay and cancel.
            case 0:
                vh.mState.setText("待付款");


                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.VISIBLE);
                vh.mBtCancelOrder.setVisibility(View.VISIBLE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.GONE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.GONE);

                break;
            // State 1 offers only the first refund button.
            case 1:
                vh.mState.setText("已付款，等待对方接单");

                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.VISIBLE);
                vh.mBtRefundTwo.setVisibility(View.GONE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.GONE);


                break;
            // State 2 offers only the second refund button, not the one shown in state 1.
            case 2:
                vh.mState.setText("对方已接单，等待对方服务");

                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.VISIBLE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.GONE);


                break;
            // State 3 offers the second refund button together with confirm.
            case 3:
                vh.mState.setText("对方已服务，请确认");

                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.VISIBLE);
                vh.mBtConfirm.setVisibility(View.VISIBLE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.GONE);


                break;
            // States 4, 5, 6, 8, 10 and 11 are closed orders and show only delete.
            case 4:
                vh.mState.setText("你已取消订单，订单关闭");

                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.GONE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.VISIBLE);


                break;
            case 5:
                vh.mState.setText("已退款到“我的钱包”");

                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.GONE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.VISIBLE);

                break;
            case 6:
                vh.mState.setText("对方取消订单，已退款到“我的钱包”");

                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.GONE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.VISIBLE);

                break;
            // State 7 hides the whole button bar as well as each button, so no action is available
            // while the refund request is pending.
            case 7:
                vh.mState.setText("已发起退款申请");

                vh.mLyButton.setVisibility(View.GONE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.GONE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.GONE);

                break;
            case 8:
                vh.mState.setText("对方同意，已退款到“我的钱包”");

                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.GONE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.VISIBLE);

                break;
            // State 9 offers repeal and contact, and is the only state where either appears.
            case 9:
                vh.mState.setText("对方拒绝退款");

                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.GONE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.VISIBLE);
                vh.mBtContact.setVisibility(View.VISIBLE);
                vh.mBtDelete.setVisibility(View.GONE);

                break;
            case 10:
                vh.mState.setText("订单已完成，下次再约");

                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.GONE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.VISIBLE);

                break;
            case 11:
                vh.mState.setText("超时未付款，订单已关闭");

                vh.mLyButton.setVisibility(View.VISIBLE);
                vh.mBtWaitPay.setVisibility(View.GONE);
                vh.mBtCancelOrder.setVisibility(View.GONE);
                vh.mBtRefund.setVisibility(View.GONE);
                vh.mBtRefundTwo.setVisibility(View.GONE);
                vh.mBtConfirm.setVisibility(View.GONE);
                vh.mBtRepeal.setVisibility(View.GONE);
                vh.mBtContact.setVisibility(View.GONE);
                vh.mBtDelete.setVisibility(View.VISIBLE);

                break;
        }

        // Listeners and tags are reassigned for all buttons on every bind, hidden ones included,
        // so a click always carries the order currently shown rather than one from an earlier use
        // of the recycled row.
        vh.mBtWaitPay.setOnClickListener(onClickListener);
        vh.mBtWaitPay.setTag(entity);

        vh.mBtConfirm.setOnClickListener(onClickListener);
        vh.mBtConfirm.setTag(entity);

        vh.mBtRefund.setOnClickListener(onClickListener);
        vh.mBtRefund.setTag(entity);

        vh.mBtRefundTwo.setOnClickListener(onClickListener);
        vh.mBtRefundTwo.setTag(entity);

        vh.mBtContact.setOnClickListener(onClickListener);
        vh.mBtContact.setTag(entity);

        vh.mBtRepeal.setOnClickListener(onClickListener);
        vh.mBtRepeal.setTag(entity);

        vh.mBtDelete.setOnClickListener(onClickListener);
        vh.mBtDelete.setTag(entity);

        vh.mBtCancelOrder.setOnClickListener(onClickListener);
        vh.mBtCancelOrder.setTag(entity);

        return convertView;
    }

    /**
     * Holds the child views of one order row so findViewById runs only when the row is first
     * inflated.
     */
    private static class ViewHolder {
        CircleImageView mImgHead;
        ImageView mImgPhoto;
        TextView mTvIssueNickName,mTitle, mPrice, mTime, mNum, mAddress, mState;
        LinearLayout mLyButton;
        Button mBtRefund;
        Button mBtConfirm;
        Button mBtRepeal;
        Button mBtContact;
        Button mBtWaitPay;
        Button mBtCancelOrder;
        Button mBtDelete;
        Button mBtRefundTwo;
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Call before the list is shown; getView reads this field on every bind and hands it to all
     * eight buttons.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
