/*
 * Binds wine list entries to rows that show a type icon, a name, an expiry text and a price.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, so the findViewById
 * lookups run once per inflated row. Every field is then filled from the entity at that position.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.webapi.entity.AmoyWineItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmoyWineAdapter extends ArrayAdapter<AmoyWineItemEntity> {

    private static Logger logger = LoggerFactory.getLogger(AmoyWineAdapter.class);

    private LayoutInflater inflater;

    /**
     * The adapter starts with an empty list, and items come from the ArrayAdapter add or addAll
     * methods.
     */
    public AmoyWineAdapter(Context context) {
        super(context, R.layout.layout_amoy_wine_item);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        logger.debug("AmoyWineAdapter");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_amoy_wine_item, parent, false);
            vh = new ViewHolder();

            vh.mCimgWine = (CircleImageView)convertView.findViewById(R.id.img_wine);

            vh.mTvName= (TextView)convertView.findViewById(R.id.tv_name);
            vh.mTvTime= (TextView)convertView.findViewById(R.id.tv_time);
            vh.mTvPrice= (TextView)convertView.findViewById(R.id.tv_price);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final AmoyWineItemEntity item= getItem(position);
        //显示
        int typeImgResid;
        // Only type 1 gets the beer icon; any other value, including 0 or unknown codes, falls
        // back to the XO icon.
        if (item.getWineType()==1){
            //啤酒
            typeImgResid=R.drawable.icon_wine_beer;
        }else{
            typeImgResid=R.drawable.icon_wine_xo;
        }
        vh.mCimgWine.setImageResource(typeImgResid);
        vh.mTvName.setText(item.getWineName());
        // The end time is shown as returned, wrapped in parentheses with the expiry suffix. The
        // price is prefixed with the yuan sign, so a price of 88 reads "￥88".
        vh.mTvTime.setText("("+item.getEndTime()+"到期)");
        vh.mTvPrice.setText("￥"+item.getPrice());

        return convertView;
    }

    private static class ViewHolder {
        CircleImageView mCimgWine;
        TextView mTvName;
        TextView mTvTime;
        TextView mTvPrice;
    }
}
