/*
 * Turns MyIssueListEntity items into list rows with a photo, title, price, service time, address
 * and state buttons. getView recycles rows through a ViewHolder tag, fills each field from the
 * entity, and chooses which state button to show from the entity's state. The delete button and
 * both state buttons share the single listener given to setOnClickListener. Each button carries
 * its row's entity as its tag, so that listener reads the tag to learn which item was acted on.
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
import com.solnorel.android.nightclub.webapi.entity.MyIssueListEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的发布列表适配器
 */
public class MyIssueListAdapter extends ArrayAdapter<MyIssueListEntity> implements View.OnClickListener {
    private static Logger logger = LoggerFactory.getLogger(MyIssueListAdapter.class);

    private LayoutInflater inflater;
    private View.OnClickListener onClickListener;

    public MyIssueListAdapter(Context context) {
        super(context, R.layout.layout_main_v2_hibar_item);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // With no recycled row, a new row is inflated and its child views are cached in a
        // ViewHolder tag; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_my_issue_item, null);
            vh = new ViewHolder();
            vh.mImgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            vh.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            vh.mPrice = (TextView) convertView.findViewById(R.id.tv_price);
            vh.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.mNum = (TextView) convertView.findViewById(R.id.tv_num);
            vh.mAddress = (TextView) convertView.findViewById(R.id.tv_address);
            vh.mLyButton = (LinearLayout) convertView.findViewById(R.id.ly_button);
            vh.mBtStateUp = (Button) convertView.findViewById(R.id.bt_state_up);
            vh.mBtStateDown = (Button) convertView.findViewById(R.id.bt_state_down);
            vh.mBtDelete = (Button) convertView.findViewById(R.id.bt_delete);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MyIssueListEntity entity = getItem(position);
        // Only the first image URL is shown. get(0) is called before any check, so getImg() must
        // return a list with at least one entry.
        if (!TextUtils.isEmpty(entity.getImg().get(0))) {
            ImageLoader.getInstance().displayImage(entity.getImg().get(0), vh.mImgPhoto);
        }
        // Fields guarded by isEmpty are cleared when blank, so a recycled row does not keep the
        // previous item's text for them.
        if (!TextUtils.isEmpty(entity.getTitle())) {
            // The title gets the fixed prefix "约·", e.g. the title "X" shows as "约·X".
            vh.mTitle.setText("约·" + entity.getTitle());
        } else {
            vh.mTitle.setText("");
        }
        // Money and unit are joined with a slash, e.g. 200 and "hour" give "200/hour".
        vh.mPrice.setText(entity.getMoney() + "/" + entity.getUnit());
        if(!TextUtils.isEmpty(entity.getServiceTime())){
            vh.mTime.setText(entity.getServiceTime());
        } else {
            vh.mTime.setText("");
        }
        // An empty address falls back to the fixed text "线上" instead of a blank.
        if (!TextUtils.isEmpty(entity.getAddress())) {
            vh.mAddress.setText(entity.getAddress());
        } else {
            vh.mAddress.setText("线上");
        }
        Log.d("d", "" + entity.getSid());
        Log.d("d", "state:" + entity.getState());
        // State 0 shows only the "down" button and state 1 only the "up" button; any other state
        // hides both.
        switch (entity.getState()) {
            case 0:
                Log.d("d", entity.getSid() + "-");
                vh.mBtStateUp.setVisibility(View.GONE);
                vh.mBtStateDown.setVisibility(View.VISIBLE);
                break;
            case 1:
                vh.mBtStateDown.setVisibility(View.GONE);
                vh.mBtStateUp.setVisibility(View.VISIBLE);
                break;
            default:
                vh.mBtStateUp.setVisibility(View.GONE);
                vh.mBtStateDown.setVisibility(View.GONE);
                break;
        }
        Log.d("d",entity.getSid()+"--");

        // The tag is set again on every bind, so a recycled button always points at the entity of
        // the row it now shows.
        vh.mBtDelete.setOnClickListener(onClickListener);
        vh.mBtDelete.setTag(entity);
        vh.mBtStateUp.setOnClickListener(onClickListener);
        vh.mBtStateUp.setTag(entity);
        vh.mBtStateDown.setOnClickListener(onClickListener);
        vh.mBtStateDown.setTag(entity);


        return convertView;
    }

    /**
     * Caches the row's child views found at inflate time, so rebinding a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {
        CircleImageView mImgHead;
        ImageView mImgPhoto;
        TextView mTvIssueNickName;
        TextView mTitle, mPrice, mTime, mAddress;
        TextView mNum, mState;
        LinearLayout mLyButton;
        Button mBtStateUp, mBtStateDown, mBtDelete;

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * getView reads this field on each bind, so it must be set before rows are bound. Rows bound
     * earlier keep whatever listener they had until they are bound again.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
