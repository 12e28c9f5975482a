/*
 * Turns MyFamilyEntity items into list rows that show a round photo and a masked nickname. getView
 * reuses recycled rows through a ViewHolder kept as the row's tag. It then sets the photo border
 * color from the sex value, loads or clears the photo through the shared ImageLoader instance, and
 * shows only the first character of the nickname.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.webapi.entity.MyFamilyEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyFamilyAdapter extends ArrayAdapter<MyFamilyEntity> implements View.OnClickListener {
    private static Logger logger = LoggerFactory.getLogger(MyIssueListAdapter.class);

    private LayoutInflater inflater;
    private Context context;
    private View.OnClickListener onClickListener;

    public MyFamilyAdapter(Context context) {
        super(context, R.layout.layout_main_v2_hibar_item);
        this.context = context;
        // Fetched once here and reused by every getView call that has to inflate a new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a ViewHolder tag. Otherwise the tag from an earlier inflate is read
        // back, so every row this adapter returns must carry that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_my_family_item, null);
            vh = new ViewHolder();
            vh.mImgPhoto = (CircleImageView) convertView.findViewById(R.id.img_photo);
            vh.mTvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MyFamilyEntity entity = getItem(position);
        int borderColorResId = 0;
        // A sex value of 1 picks head_border_boy; any other value, including 0, gets
        // head_border_gril.
        if (entity.getSex() == 1) {
            borderColorResId = R.color.head_border_boy;
        } else {
            borderColorResId = R.color.head_border_gril;
        }
        vh.mImgPhoto.setBorderColor(context.getResources().getColor(borderColorResId));
        // An empty URL starts no load, so a recycled row's pending load is cancelled and its image cleared.
        if (!TextUtils.isEmpty(entity.getPhotoUrl())) {
            ImageLoader.getInstance().displayImage(entity.getPhotoUrl(), vh.mImgPhoto);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(vh.mImgPhoto);
            vh.mImgPhoto.setImageDrawable(null);
        }

        String name = entity.getNickName();
        // Both branches show the first character followed by four asterisks, e.g. "Anna" shows
        // "A****" and "A" also shows "A****". The nickname must be non-null.
        if (name.length() == 1) {
            vh.mTvNickName.setText(name + "****");
        } else {
            vh.mTvNickName.setText(name.substring(0, 1) + "****");
        }

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once at inflate time, so rebinding a recycled row
     * skips findViewById.
     */
    private static class ViewHolder {
        CircleImageView mImgPhoto;
        TextView mTvNickName;
    }

    @Override
    public void onClick(View v) {

    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
