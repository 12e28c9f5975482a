/*
 * Turns bill entries into rows showing a date, a time, the counterpart, a signed amount and a
 * description. The first two characters of the bill title drive two separate choices. A withdrawal
 * title blanks the portrait and shows the title itself, while other titles show the counterpart's
 * bordered portrait with nickname and service. Income and refund titles get a plus sign and the in
 * color, and everything else gets a minus sign and the out color. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.webapi.entity.BillItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillListAdapter extends ArrayAdapter<BillItemEntity> implements View.OnClickListener {
    private static Logger logger = LoggerFactory.getLogger(BillItemEntity.class);

    private LayoutInflater inflater;
    private View.OnClickListener onClickListener;
    private Context context;

    public BillListAdapter(Context context) {
        super(context, R.layout.layout_main_v2_hibar_item);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;
        if (convertView == null) {
            // Inflating with a null root means the row's own root layout parameters are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.layout_bill_item, null);
            vh = new ViewHolder();

            vh.mTvMonth = (TextView) convertView.findViewById(R.id.tv_month);
            vh.mTvime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.mImgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
            vh.mTvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            vh.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final BillItemEntity entity = getItem(position);

        // The title must be non-null and at least two characters long, since substring(0, 2)
        // throws otherwise; the amount check below has the same requirement.
        if (entity.getBillTitle().substring(0, 2).equals("提现")) {
            // A recycled row may still be fetching the portrait of its previous entry, so the
            // pending load is cancelled before it can land on this withdrawal row.
            ImageLoader.getInstance().cancelDisplayTask(vh.mImgHead);
            vh.mImgHead.setImageDrawable(null);
            vh.mImgHead.setBorderColor(Color.TRANSPARENT);
            vh.mTvContent.setText(entity.getBillTitle());
        } else {
            int strokeResId;
            // Sex 1 gets the boy border color, and every other value, including unknown, gets the
            // girl border color.
            if (entity.getSex() == 1) {//男
                strokeResId = R.color.head_border_boy;
            } else {
                strokeResId = R.color.head_border_gril;
            }
            vh.mImgHead.setBorderColor(context.getResources().getColor(strokeResId));
            // An empty portrait URL skips loading and shows the default head.
            if (!TextUtils.isEmpty(entity.getUserUrl())) {
                ImageLoader.getInstance().displayImage(entity.getUserUrl(), vh.mImgHead);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(vh.mImgHead);
                vh.mImgHead.setImageResource(R.drawable.default_head);
            }
            vh.mTvContent.setText(entity.getNickname() + "-" + entity.getServiceTitle());
        }

        // For example, a refund title with amount 30 shows "+30" in the in color, while a
        // withdrawal or any other title with 30 shows "-30" in the out color.
        if (entity.getBillTitle().substring(0, 2).equals("收入") || entity.getBillTitle().substring(0, 2).equals("退款")) {
            vh.mTvMoney.setTextColor(context.getResources().getColor(R.color.blue_text_in));
            vh.mTvMoney.setText("+" + entity.getBillMoney());
        } else {
            vh.mTvMoney.setTextColor(context.getResources().getColor(R.color.blue_text_out));
            vh.mTvMoney.setText("-" + entity.getBillMoney());
        }

        // The bill time is read as milliseconds since the epoch and formatted in the device's
        // default time zone, split into a month-day part and an hour-minute part.
        long longT = entity.getBillTime();
        Date date = new Date(longT);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
        vh.mTvMonth.setText(format.format(date));
        vh.mTvime.setText(format1.format(date));

        return convertView;
    }

    private static class ViewHolder {
        CircleImageView mImgHead;
        TextView mTvMonth;
        TextView mTvime;
        TextView mTvMoney;
        TextView mTvContent;
    }

    @Override
    public void onClick(View v) {
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
