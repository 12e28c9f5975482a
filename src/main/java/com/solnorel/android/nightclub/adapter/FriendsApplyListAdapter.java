/*
 * Shows pending friend requests with the applicant's portrait, name, sex icon, age and
 * description, plus accept and reject buttons. Each bind resets the portrait to a default and
 * border chosen by sex, starts an asynchronous load from the portrait URL, then fills the text
 * fields. Both buttons share one listener and carry the same entity in their tags. The handler
 * therefore tells accept from reject by the clicked view and finds the applicant from its tag.
 */
package com.solnorel.android.nightclub.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.entity.FriendApplyItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

public class FriendsApplyListAdapter extends ArrayAdapter<FriendApplyItemEntity> {

    private static int itemResId = R.layout.layout_contact_list_friend_item;

    /**
     * The listener is read at bind time, so rows already shown keep the listener they were bound
     * with until they are bound again.
     */
    private View.OnClickListener onClickListener;

    private LayoutInflater mInflater;

    private BaseAppActivity activity;

    public FriendsApplyListAdapter(BaseAppActivity activity) {
        super(activity, itemResId);
        mInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;

        if (convertView == null) {
            vh = new ViewHolder();

            convertView = mInflater.inflate(itemResId, parent, false);
            vh.mCimgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
            vh.mtvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.mImgSex = (ImageView) convertView.findViewById(R.id.img_sex);
            vh.mTvAge = (TextView) convertView.findViewById(R.id.tv_age);
            vh.mTvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            vh.mBtnAdd = (Button) convertView.findViewById(R.id.btn_add);
            vh.mBtnNo = (Button) convertView.findViewById(R.id.btn_no);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final FriendApplyItemEntity infoEntity = getItem(position);

        //设置头像资源id
        int headDefaultResId;
        int strokeResId;
        // Boy and girl each get their own default portrait, border color and sex icon. Any other
        // value uses the boy defaults with the sex icon cleared, so a recycled row does not keep
        // the icon of its previous applicant.
        if (infoEntity.getSex() == AppUser.Sex.BOY) {//男
            headDefaultResId = R.drawable.icon_default_portrait_boy;
            strokeResId = getContext().getResources().getColor(R.color.head_border_boy);
            vh.mImgSex.setImageResource(R.drawable.icon_sex_boy);
        } else if (infoEntity.getSex() == AppUser.Sex.GRIL) {
            headDefaultResId = R.drawable.icon_default_portrait_gril;
            strokeResId = getContext().getResources().getColor(R.color.head_border_gril);
            vh.mImgSex.setImageResource(R.drawable.icon_sex_girl);
        } else {
            headDefaultResId = R.drawable.icon_default_portrait_boy;
            strokeResId = getContext().getResources().getColor(R.color.head_border_boy);
            vh.mImgSex.setImageDrawable(null);
        }
        vh.mCimgHead.setImageResource(headDefaultResId);
        vh.mCimgHead.setBorderColor(strokeResId);
        //加载头像
        if (!TextUtils.isEmpty(infoEntity.getPortraitUrl())) {
            ImageLoader.getInstance().displayImage(infoEntity.getPortraitUrl(), vh.mCimgHead);
        } else {
            // Cancelling when there is no URL stops a load still pending for the row's previous
            // applicant from overwriting the default portrait.
            ImageLoader.getInstance().cancelDisplayTask(vh.mCimgHead);
        }

        vh.mtvName.setText(infoEntity.getName());
        vh.mTvAge.setText(infoEntity.getAge() + "岁");
        // A null or empty description falls back to the same fixed placeholder line the other user
        // lists use.
        if (TextUtils.isEmpty(infoEntity.getDescription())) {
            vh.mTvDescription.setText("不知道是久伴我还是酒伴我！");
        } else {
            vh.mTvDescription.setText(infoEntity.getDescription());
        }

        // The tag holds the entity itself rather than a position, so the click handler needs no
        // lookup back into the adapter.
        vh.mBtnAdd.setOnClickListener(onClickListener);
        vh.mBtnAdd.setText("同意");
        vh.mBtnAdd.setTag(infoEntity);

        vh.mBtnNo.setOnClickListener(onClickListener);
        vh.mBtnNo.setText("拒绝");
        vh.mBtnNo.setTag(infoEntity);

        // Both buttons are made visible on each bind, so a recycled row always shows accept and
        // reject whatever was done to the view earlier.
        vh.mBtnAdd.setVisibility(View.VISIBLE);
        vh.mBtnNo.setVisibility(View.VISIBLE);

        return convertView;
    }

    private static class ViewHolder {
        CircleImageView mCimgHead;
        TextView mtvName;
        ImageView mImgSex;
        TextView mTvAge;
        TextView mTvDescription;
        Button mBtnAdd;
        Button mBtnNo;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
