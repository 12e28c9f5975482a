/*
 * Turns ShowLikeItemEntity records into list rows, drawing each user's portrait, sex styling, age,
 * level icon, star-sign icon and VIP badge. The constructor loads the layout inflater and two
 * string arrays from resources once. getView then reuses them for every row. Each row view caches
 * its child widgets in a ViewHolder kept in the view's tag, so a recycled row skips the lookups.
 * onClick shows a toast, but only when the clicked view's tag is a NearbyUsersItemEntity.
 */
package com.solnorel.android.nightclub.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.webapi.entity.NearbyUsersItemEntity;
import com.solnorel.android.nightclub.webapi.entity.ShowLikeItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

public class ShowLikeAdapter extends ArrayAdapter<ShowLikeItemEntity> implements View.OnClickListener {
    private LayoutInflater mInflater;
    private BaseAppActivity activity;
    /**
     * Star-sign names from resources: getView matches a constellation against entries 1 through
     * 12, and the matching index picks the icon.
     */
    private String[] arrsign;
    private String[] arrstate;
    private Context context;

    /**
     * Resolves the inflater and both string arrays here, so getView never reads resources for them
     * per row.
     */
    public ShowLikeAdapter(Context context) {
        super(context, R.layout.layout_main_v2_hibar_item);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        arrsign = context.getResources().getStringArray(R.array.nineclock_starsign_selector);
        arrstate = context.getResources().getStringArray(R.array.nearby_state_selector);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // Inflates and looks up the children only for a fresh row; a recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            vh = new ViewHolder();

            // itemResId is the static layout declared at the end of the class.
            convertView = mInflater.inflate(itemResId, parent, false);
            vh.mCimgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
            vh.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            vh.mBtnAdd = (Button) convertView.findViewById(R.id.btn_add);
            vh.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.iMStar = (ImageView) convertView.findViewById(R.id.img_star);
            vh.iMVip = (ImageView) convertView.findViewById(R.id.img_vip);
            vh.mAge = (TextView) convertView.findViewById(R.id.tv_age);

            vh.iMSexAgeBg = (ImageView) convertView.findViewById(R.id.img_sex_age_bg);
            vh.iMSex = (ImageView) convertView.findViewById(R.id.img_sex);
            vh.iMLv = (ImageView) convertView.findViewById(R.id.img_lv);
            vh.mBtState = (Button) convertView.findViewById(R.id.bt_state);
            vh.mMapIcon = (ImageView) convertView.findViewById(R.id.map_icon);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final ShowLikeItemEntity item = getItem(position);
        // Resets to the default head first, because a recycled row would otherwise keep the
        // previous user's portrait until the new one loads.
        vh.mCimgHead.setImageResource(R.drawable.default_head);
        // Sex 1 gets boy styling, 2 gets girl styling, and any other code, such as 0, falls back
        // to boy icon, background and border.
        int borderResId = R.color.head_border_boy;
        if (item.getSex() ==1) {
        	borderResId = R.color.head_border_boy;
            vh.iMSex.setImageResource(R.drawable.icon_sex_boy_2);
            vh.iMSexAgeBg.setImageResource(R.drawable.bg_sex_boy);
		} else if(item.getSex()==2){
			borderResId = R.color.head_border_gril;
			vh.iMSexAgeBg.setImageResource(R.drawable.bg_sex_girl);
			vh.iMSex.setImageResource(R.drawable.icon_sex_girl_2);
			 vh.iMSexAgeBg.setImageResource(R.drawable.bg_sex_girl);
		}else{
			borderResId = R.color.head_border_boy;
			vh.iMSex.setImageResource(R.drawable.icon_sex_boy_2);
			vh.iMSexAgeBg.setImageResource(R.drawable.bg_sex_boy);
		}

        vh.mCimgHead.setBorderColor(getContext().getResources().getColor(borderResId));

        if (!TextUtils.isEmpty(item.getPortraitUrl())) {
            ImageLoader.getInstance().displayImage(item.getPortraitUrl(), vh.mCimgHead);
        } else {
            // With no URL, this cancels any pending load on the recycled view, so an earlier row's
            // image cannot arrive late and replace the default head.
            ImageLoader.getInstance().cancelDisplayTask(vh.mCimgHead);
        }
        vh.mTvName.setText(item.getName());
        // Concatenating with an empty string passes text; setText with a bare int would be read as
        // a string resource id.
        vh.mAge.setText(item.getAge()+"");
        vh.mTvDistance.setVisibility(View.GONE);
        
        // Levels 0 to 7 map to their own icons; a negative level or one above 7 shows the level-0
        // icon.
        switch(item.getLv()){
        case 0:
             vh.iMLv.setImageResource(R.drawable.icon_lv_0);
             break;
        case 1:
             vh.iMLv.setImageResource(R.drawable.icon_lv_1);
             break;
        case 2:
             vh.iMLv.setImageResource(R.drawable.icon_lv_2);
             break;
        case 3:
             vh.iMLv.setImageResource(R.drawable.icon_lv_3);
             break;
        case 4:
             vh.iMLv.setImageResource(R.drawable.icon_lv_4);
             break;
        case 5:
             vh.iMLv.setImageResource(R.drawable.icon_lv_5);
             break;
        case 6:
             vh.iMLv.setImageResource(R.drawable.icon_lv_6);
             break;
        case 7:
             vh.iMLv.setImageResource(R.drawable.icon_lv_7);
             break;
        default:
             vh.iMLv.setImageResource(R.drawable.icon_lv_0);
        	
        }
        
        String starsign=item.getConstellation();
        // Starts at 1 so an unmatched sign shows the aries icon; the first matching index wins.
        // For example, a constellation equal to arrsign[5] gives star 5, the leo icon. arrsign
        // needs at least 13 entries, since an unmatched sign reads index 12.
        int star=1;
        for(int i=1;i<13;i++){
        	if(starsign.equals(arrsign[i])){
        		 star=i;
        		 break;
        	}
        }
        switch (star) {
		case 0:
			vh.iMStar.setImageResource(R.drawable.icon_star_aries);
			break;
		case 1:
			vh.iMStar.setImageResource(R.drawable.icon_star_aries);
			break;
		case 2:
			vh.iMStar.setImageResource(R.drawable.icon_star_taurus);
			break;
		case 3:
			vh.iMStar.setImageResource(R.drawable.icon_star_gemini);
			break;
		case 4:
			vh.iMStar.setImageResource(R.drawable.icon_star_cancer);
			break;
		case 5:
			vh.iMStar.setImageResource(R.drawable.icon_star_leo);
			break;
		case 6:
			vh.iMStar.setImageResource(R.drawable.icon_star_virgo);
			break;
		case 7:
			vh.iMStar.setImageResource(R.drawable.icon_star_libra);
			break;
		case 8:
			vh.iMStar.setImageResource(R.drawable.icon_star_scorpio);
			break;
		case 9:
			vh.iMStar.setImageResource(R.drawable.icon_star_sagittarius);
			break;
		case 10:
			vh.iMStar.setImageResource(R.drawable.icon_star_capricorn);
			break;
		case 11:
			vh.iMStar.setImageResource(R.drawable.icon_star_aquarius);
			break;
		case 12:
			vh.iMStar.setImageResource(R.drawable.icon_star_pisces);
			break;
		default:
			vh.iMStar.setImageResource(R.drawable.icon_star_aries);
			break;
		}
        // Only a VIP level of exactly 1 shows the badge; both branches set visibility, so a
        // recycled row cannot keep a stale badge.
        if(item.getVipLevel()==1){
        	vh.iMVip.setVisibility(View.VISIBLE);
        }else{
        	vh.iMVip.setVisibility(View.GONE);
        }
        // These widgets come from the shared item layout and are hidden for every row in this
        // list.
        vh.mBtnAdd.setVisibility(View.GONE);
        vh.mTvTime.setVisibility(View.GONE);
        vh.mMapIcon.setVisibility(View.GONE);
        vh.mBtState.setVisibility(View.GONE);
        return convertView;
    }
    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj != null && obj instanceof NearbyUsersItemEntity) {
            @SuppressWarnings("unused")
			NearbyUsersItemEntity entity = (NearbyUsersItemEntity) obj;
            Toast.makeText(context, "添加好友", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Child widgets of one row view, found once at inflation and stored as that view's tag.
     */
    private static class ViewHolder {
        CircleImageView mCimgHead;
        TextView mTvDistance;
        TextView mTvName;
        Button mBtnAdd;
        TextView mTvTime;
        ImageView iMStar;
        ImageView iMVip;
        TextView mAge;
        ImageView iMSexAgeBg;
        ImageView iMSex;
        ImageView iMLv;
        Button mBtState;
        ImageView mMapIcon;
    }
    /**
     * Row layout inflated by getView; as a static field it is shared by every adapter instance.
     */
    private static int itemResId = R.layout.layout_nearby_users_item;
}
