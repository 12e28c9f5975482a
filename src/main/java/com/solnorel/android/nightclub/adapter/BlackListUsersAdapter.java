/*
 * Fills blocked-user rows with a portrait, name, sex icon, age and description taken from search
 * user entries. Each bind first resets the portrait to a default and border chosen by sex. It then
 * starts an asynchronous load when a portrait URL exists, so the default stays visible until the
 * image arrives, or for good when there is no URL. Recycled rows come back through a ViewHolder
 * stored in the view's tag.
 */
package com.solnorel.android.nightclub.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.entity.SearchUserItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

public class BlackListUsersAdapter extends ArrayAdapter<SearchUserItemEntity> {

    private static int itemResId = R.layout.layout_black_list_item;

    private View.OnClickListener onClickListener;

    private LayoutInflater mInflater;

    private BaseAppActivity activity;

    public BlackListUsersAdapter(BaseAppActivity activity) {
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

            vh.mImgIcon = (CircleImageView) convertView.findViewById(R.id.img_head);
            vh.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.mImgSex = (ImageView) convertView.findViewById(R.id.img_sex);
            vh.mTvUserAge = (TextView) convertView.findViewById(R.id.tv_age);
            vh.mTvDescription = (TextView) convertView.findViewById(R.id.tv_description);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final SearchUserItemEntity infoEntity = getItem(position);

        //设置头像资源id
        int headDefaultResId;
        int strokeResId;
        // Boy and girl each get their own default portrait, border color and sex icon. Any other
        // sex value uses the boy defaults and clears the icon, so a recycled row does not keep a
        // stale one.
        if (infoEntity.getSex() == AppUser.Sex.BOY) {//男
            headDefaultResId = R.drawable.icon_default_portrait_boy;
            // strokeResId receives a resolved color value rather than a resource id, and that
            // value is passed straight to setBorderColor.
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
        vh.mImgIcon.setImageResource(headDefaultResId);
        vh.mImgIcon.setBorderColor(strokeResId);
        //加载头像
        if (!TextUtils.isEmpty(infoEntity.getPortraitUrl())) {
            ImageLoader.getInstance().displayImage(infoEntity.getPortraitUrl(), vh.mImgIcon);
        } else {
            // With no URL, cancelling any load still pending from the row's previous entry keeps
            // that image from replacing the default just set.
            ImageLoader.getInstance().cancelDisplayTask(vh.mImgIcon);
        }

        vh.mTvName.setText(infoEntity.getName());

        // The age is shown with the years suffix, so 25 reads "25岁".
        vh.mTvUserAge.setText(infoEntity.getAge() + "岁");
        // A null or empty description falls back to a fixed placeholder line.
        if (TextUtils.isEmpty(infoEntity.getDescription())) {
            vh.mTvDescription.setText("不知道是久伴我还是酒伴我！");
        } else {
            vh.mTvDescription.setText(infoEntity.getDescription());
        }

        return convertView;
    }

    private static class ViewHolder {
        CircleImageView mImgIcon;
        TextView mTvFriend;
        TextView mTvName;
        ImageView mImgUserVip;
        ImageView mImgSex;
        TextView mTvUserAge;
        TextView mTvDescription;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
