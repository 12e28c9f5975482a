/*
 * Turns NearbyUsersItemEntity items into rows for nearby users. Each row shows a portrait, name,
 * age, sex styling, a state label, a level icon, a star-sign icon, a VIP badge, the distance from
 * the app's current location and a time text. One constructor takes a BaseAppActivity and the
 * other a plain Context; both load the star-sign and state string arrays that getView later
 * indexes. getView recycles rows through a ViewHolder tag and rebinds every field on each call.
 * The add button stays hidden but is still tagged and wired to this adapter's onClick.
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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.DateHelper;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.entity.NearbyUsersItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;

/**
 * 附近的人
 */
public class NearbyUsersAdapter extends ArrayAdapter<NearbyUsersItemEntity> implements View.OnClickListener {

    /**
     * Caches the child views found once per inflated row, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        CircleImageView mCimgHead;
        TextView mTvName;
        TextView mTvDistance;
        Button mBtnAdd;
        TextView mTvTime;

        ImageView iMStar;//星座
        ImageView iMVip;//vip
        TextView mAge;//年龄
        ImageView iMSexAgeBg;//性别年龄背景
        ImageView iMSex;//性别图标
        ImageView iMLv;//等级图标
        Button mBtState;
    }

    /**
     * This is static because the first constructor passes it to super, and Java does not allow an
     * instance field to be referenced in the super call. getView inflates this layout whichever
     * constructor was used.
     */
    private static int itemResId = R.layout.layout_nearby_users_item;

    private LayoutInflater mInflater;
    /**
     * Set only by the BaseAppActivity constructor; it stays null when the Context constructor is
     * used.
     */
    private BaseAppActivity activity;


    /**
     * This constructor sets activity and loads arrsign and arrstate, which getView indexes.
     */
    public NearbyUsersAdapter(BaseAppActivity activity) {
        super(activity, itemResId);
        this.mInflater = LayoutInflater.from(activity);
        this.activity = activity;
        arrsign = activity.getResources().getStringArray(R.array.nineclock_starsign_selector);
        arrstate = activity.getResources().getStringArray(R.array.nearby_state_selector);
    }

    /**
     * Set only by the Context constructor. arrsign and arrstate are filled by both constructors
     * before any getView call.
     */
    private Context context;
    private String[] arrsign, arrstate;

    /**
     * This constructor loads the two string arrays getView needs but leaves activity null.
     * getView always inflates itemResId, so the layout given to super does not
     * affect rows.
     */
    public NearbyUsersAdapter(Context context) {
        super(context, R.layout.layout_main_v2_hibar_item);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        arrsign = context.getResources().getStringArray(R.array.nineclock_starsign_selector);
        arrstate = context.getResources().getStringArray(R.array.nearby_state_selector);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            // Passing the parent with false applies the parent's layout params without attaching
            // the row, because the list attaches the returned view itself.
            convertView = mInflater.inflate(itemResId, parent, false);
            vh.mCimgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
            vh.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            vh.mBtnAdd = (Button) convertView.findViewById(R.id.btn_add);
            vh.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);

            vh.iMStar = (ImageView) convertView.findViewById(R.id.img_star);//星座
            vh.iMVip = (ImageView) convertView.findViewById(R.id.img_vip);//vip
            vh.mAge = (TextView) convertView.findViewById(R.id.tv_age);//年龄
            vh.iMSexAgeBg = (ImageView) convertView.findViewById(R.id.img_sex_age_bg);//性别年龄背景
            vh.iMSex = (ImageView) convertView.findViewById(R.id.img_sex);//性别图标
            vh.iMLv = (ImageView) convertView.findViewById(R.id.img_lv);//等级图标
            vh.mBtState = (Button) convertView.findViewById(R.id.bt_state);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final NearbyUsersItemEntity item = getItem(position);

        // The portrait is reset to the default head first, so a recycled row shows the placeholder
        // while a new portrait loads. With no URL, cancelDisplayTask in the else branch stops an
        // older load from replacing the placeholder.
        vh.mCimgHead.setImageResource(R.drawable.default_head);
        int resId = 0;
        // BOY and GRIL each set the border color, sex icon and badge background; any other sex
        // value gets the boy styling.
        if (item.getSex() == AppUser.Sex.BOY) {
            resId = R.color.head_border_boy;
            vh.iMSex.setImageResource(R.drawable.icon_sex_boy_2);
            vh.iMSexAgeBg.setImageResource(R.drawable.bg_sex_boy);
        } else if (item.getSex() == AppUser.Sex.GRIL) {
            resId = R.color.head_border_gril;
            vh.iMSexAgeBg.setImageResource(R.drawable.bg_sex_girl);
            vh.iMSex.setImageResource(R.drawable.icon_sex_girl_2);
            vh.iMSexAgeBg.setImageResource(R.drawable.bg_sex_girl);
        }else{

            resId = R.color.head_border_boy;
            vh.iMSex.setImageResource(R.drawable.icon_sex_boy_2);
            vh.iMSexAgeBg.setImageResource(R.drawable.bg_sex_boy);
        }
        vh.mCimgHead.setBorderColor(getContext().getResources().getColor(resId));
        if (!TextUtils.isEmpty(item.getPortraitUrl())) {
            ImageLoader.getInstance().displayImage(item.getPortraitUrl(), vh.mCimgHead);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(vh.mCimgHead);
        }


        vh.mTvName.setText(item.getName());
        //状态dataType、年龄
        System.out.println("state:" + item.getDataType() + "age:" + item.getAge() + item.getName());
        vh.mAge.setText(item.getAge() + "");
        //state
        switch (item.getDataType()) {
            case 1:
                vh.mBtState.setText(arrstate[0]);
                break;
            case 2:
                vh.mBtState.setText(arrstate[1]);
                break;
            case 3:
                vh.mBtState.setText(arrstate[2]);
                break;
            case 4:
                vh.mBtState.setText(arrstate[3]);
                break;
            case 5:
                vh.mBtState.setText(arrstate[4]);
                break;
            case 6:
                vh.mBtState.setText(arrstate[5]);
                break;
            case 7:
                vh.mBtState.setText(arrstate[6]);
                break;
            case 8:
                vh.mBtState.setText(arrstate[7]);
                break;
            case 9:
                vh.mBtState.setText(arrstate[8]);
                break;
            default:
                vh.mBtState.setText(arrstate[6]);
                break;
        }

        //设置等级
        switch (item.getLv()) {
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
                break;
        }

        //设置星座
        String starsign = item.getConstellation();
        int star = 1;
        for (int i = 1; i < 13; i++) {
            if (starsign.equals(arrsign[i])) {
                star = i;
                break;
            }
        }
        // Indices 1 to 12 map to icons in zodiac order from aries to pisces, so arrsign must list
        // the signs in that order for the icon to match the text.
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

        //是否显示vip
        if (item.getVip() == 1) {
            // Only a vip value of exactly 1 shows the badge. Every other value sets it to GONE, so
            // a recycled row never keeps a badge from an earlier item.
            vh.iMVip.setVisibility(View.VISIBLE);
        } else {
            vh.iMVip.setVisibility(View.GONE);
        }

        // The start point is the location AppManager holds. If it or the item's coordinates are
        // missing, the distance stays the fixed text "未知".
        AppLocation loc = AppManager.getInstance().getAppLocation();
        LatLng start = null;
        if (loc != null) {
            start = new LatLng(loc.getLatitude(), loc.getLontitude());
        }

        LatLng end = null;
        // The coordinates are null-checked, so the entity may return no latitude or longitude.
        if (item.getLatitude() != null && item.getLontitude() != null) {
            end = new LatLng(item.getLatitude(), item.getLontitude());
        }

        String distance = "未知";
        if (start != null && end != null) {
            // The 100 km test below is strict: exactly 100000 m takes the two-decimal branch and
            // shows "100.00 km".
            double metres = DistanceUtil.getDistance(start, end);
            // In meters. Above 100 km whole kilometers are shown, e.g. 150000 m gives "150
            // km"; below that two decimals, e.g. 2340 m gives "2.34 km"; anything under 10 m is
            // raised to "0.01 km".
            if (metres / 100000 > 1) {
                distance = String.format("%.0f km", (metres / 1000));
            } else {
                if (metres / 1000 < 0.01) {
                    distance = "0.01 km";
                } else {
                    distance = String.format("%.2f km", (metres / 1000));
                }

            }
        }
        vh.mTvDistance.setText(distance);
        // Hidden on every row, yet still tagged with its item and wired to this adapter, so
        // showing it again would route taps to onClick with the entity.
        vh.mBtnAdd.setVisibility(View.GONE);
        vh.mBtnAdd.setTag(item);
        vh.mBtnAdd.setOnClickListener(this);


        // The timestamp arrives as a string and is parsed to a long before
        // DateHelper.getDiffString formats it. A null or non-numeric value makes Long.parseLong
        // throw NumberFormatException, so the row cannot be bound.
        String returnTime = DateHelper.getDiffString(Long.parseLong(item.getTimestamp()));
        vh.mTvTime.setText(returnTime);
        return convertView;

    }

    /**
     * Acts only on views whose tag is a NearbyUsersItemEntity, as getView sets on the add button,
     * and shows a short toast; views with any other tag are ignored.
     */
    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj != null && obj instanceof NearbyUsersItemEntity) {
            NearbyUsersItemEntity entity = (NearbyUsersItemEntity) obj;
            Toast.makeText(getContext(), "添加好友", Toast.LENGTH_SHORT).show();
        }
    }


}
