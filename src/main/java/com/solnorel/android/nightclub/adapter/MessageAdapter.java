/*
 * Renders message list rows with an unread-count badge, a title, a relative timestamp, a
 * description and a round avatar whose border colour follows the sender's sex. Each row's views
 * are cached once in a holder stored in the row's tag and rebound on recycling. The avatar first
 * shows the message's icon resource and is then replaced by a downloaded image when a URL is
 * present. A flag set through ignoreUnread hides every badge regardless of counts.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.fragment.MainV2MessageFragment;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.widget.CircleImageView;

import java.util.Date;

public class MessageAdapter extends
        ArrayAdapter<MainV2MessageFragment.Message> {

    private static int resource = R.layout.layout_main_v2_message_item;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * When true, unread badges are hidden for every row; getView reads it on each bind.
     */
    private boolean ignoreUnread = false;

    public MessageAdapter(Context context) {
        super(context, resource);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflating with the parent and attachToRoot false lets the row's layout parameters be
        // resolved against the list without adding the row to it.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_main_v2_message_item, parent, false);
            vh.mCimgHead = (CircleImageView) convertView
                    .findViewById(R.id.img_head);
            vh.mTvNum = (TextView) convertView.findViewById(R.id.tv_msg_num);
            vh.mTvTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
            vh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
            vh.mTvDescription = (TextView) convertView.findViewById(R.id.tv_msg_description);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MainV2MessageFragment.Message msg = getItem(position);

        // The badge shows only for a positive count with the flag off; a count of 3 shows "3", and
        // 0 or a negative count hides it.
        if (msg.msgNum > 0 && !ignoreUnread) {
            vh.mTvNum.setText("" + msg.msgNum);
            vh.mTvNum.setVisibility(View.VISIBLE);
        } else {
            vh.mTvNum.setVisibility(View.GONE);
        }

        vh.mTvTitle.setText(msg.title);
        vh.mTvTime.setText(timeToString(msg.time));
        vh.mTvDescription.setText(msg.description);

        int borderColor;
        // Both BOY and any other value, including an unset sex, get the boy border colour; only
        // GRIL gets the other colour.
        if (msg.userSex == AppUser.Sex.BOY) {
            borderColor = R.color.head_border_boy;
        } else if (msg.userSex == AppUser.Sex.GRIL) {
            borderColor = R.color.head_border_gril;
        } else {
            borderColor = R.color.head_border_boy;
        }

        vh.mCimgHead.setBorderColor(getContext().getResources().getColor(
                borderColor));

        // The icon resource is set first so a row without a URL keeps it, and a row with a URL
        // shows it until the download finishes.
        vh.mCimgHead.setImageResource(msg.iconResId);

        // With no URL, a pending download left from this view's previous row is cancelled so it
        // cannot overwrite the icon just set.
        if (!TextUtils.isEmpty(msg.userIconUrl)) {
            ImageLoader.getInstance().displayImage(msg.userIconUrl,
                    vh.mCimgHead);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(vh.mCimgHead);
        }

        return convertView;
    }

    /**
     * Chooses the label by shifting the time forward whole days and testing isToday: a time from
     * yesterday at 21:05 becomes "昨天21:05" because t + dt lands today, two days back uses "前天",
     * and anything older shows month, day and time. time must not be null, since getTime is called
     * on it.
     */
    private String timeToString(Date time) {
        long t = time.getTime();
        // One day in milliseconds, 86,400,000, which fits in an int before being stored as a long.
        long dt = 24 * 60 * 60 * 1000;
        if (DateUtils.isToday(t)) {
            return String.format("%1$tH:%1$tM", time);
        } else if (DateUtils.isToday(t + dt)) {
            return String.format("昨天%1$tH:%1$tM", time);
        } else if (DateUtils.isToday(t + dt + dt)) {
            return String.format("前天%1$tH:%1$tM", time);
        } else {
            return String.format("%1$tm月%1$td日%1$tH:%1$tM", time);
        }
    }

    /**
     * Only changes the flag; rows already on screen keep their badges until the list rebinds them.
     */
    public void ignoreUnread(boolean ignore) {
        ignoreUnread = ignore;
    }

    private static class ViewHolder {
        CircleImageView mCimgHead;
        TextView mTvNum;
        TextView mTvTime;
        TextView mTvTitle;
        TextView mTvDescription;
    }

}
