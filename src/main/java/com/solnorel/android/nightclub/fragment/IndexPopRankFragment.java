/*
 * Renders one entry of a popularity ranking. The caller passes in a UserRankItemEntity through
 * setUserItem. Once the views are injected, initAfterViews fills in the portrait, badges, name,
 * age and star sign, description and popularity from that entity. Tapping the item opens the
 * entry's user URL in AppWebViewActivity_. The entity has to be set before the views are bound;
 * without it the base result placeholder is shown, and a click only shows an error toast.
 */
package com.solnorel.android.nightclub.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.entity.UserRankItemEntity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.layout_index_pop_rank_item)
public class IndexPopRankFragment extends BaseAppFragment {

    private static Logger logger = LoggerFactory.getLogger(IndexPopRankFragment.class);

    @ViewById(R.id.img_portrait)
    protected ImageView mImgPortrait;

    @ViewById(R.id.img_vip)
    protected ImageView mImgVip;

    @ViewById(R.id.img_rank)
    protected ImageView mImgRank;

    @ViewById(R.id.tv_title)
    protected TextView mTvTitle;

    @ViewById(R.id.img_sex)
    protected ImageView mImgSex;

    @ViewById(R.id.tv_age)
    protected TextView mTvAgeStarsigns;

    @ViewById(R.id.img_vip_type)
    protected ImageView mImgVipType;

    @ViewById(R.id.tv_description)
    protected TextView mTvDescription;

    @ViewById(R.id.tv_popularity)
    protected TextView mTvPopularity;

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");

        // A null item shows the base result view with all-null arguments, and none of the item
        // views are filled.
        if (userItem == null) {
            showBaseResult(null, null, null);
        } else {
            hideBaseResult();

            // Every value other than BOY falls back to the girl portrait, and the sex icon below
            // does the same.
            if (userItem.getSex() == AppUser.Sex.BOY) {
                mImgPortrait.setImageResource(R.drawable.icon_default_portrait_boy);
            } else {
                mImgPortrait.setImageResource(R.drawable.icon_default_portrait_gril);
            }
            // The default portrait stays when the photo URL is empty; otherwise ImageLoader loads
            // the photo and replaces it.
            if (!TextUtils.isEmpty(userItem.getPhoto())) {
                ImageLoader.getInstance().displayImage(userItem.getPhoto(), mImgPortrait);
            }
            mImgVip.setVisibility(userItem.isVip() ? View.VISIBLE : View.GONE);
            // only the top three ranks have a badge
            int rankResId = -1;
            if (userItem.getRank() == 1) {
                rankResId = R.drawable.icon_rank1;
            } else if (userItem.getRank() == 2) {
                rankResId = R.drawable.icon_rank2;
            } else if (userItem.getRank() == 3) {
                rankResId = R.drawable.icon_rank3;
            }
            // The -1 sentinel survives for any rank outside 1 to 3, for example rank 4 or 0, so
            // the view is hidden.
            if (rankResId < 0) {
                mImgRank.setVisibility(View.GONE);
            } else {
                mImgRank.setVisibility(View.VISIBLE);
                mImgRank.setImageResource(rankResId);
            }
            mTvTitle.setText(userItem.getName());
            if(userItem.getSex() == AppUser.Sex.BOY){
                mImgSex.setImageResource(R.drawable.icon_sex_blue_boy);
            } else {
                mImgSex.setImageResource(R.drawable.icon_sex_pink_gril);
            }
            // isVip drives both mImgVip and this view, so they always show or hide together.
            mImgVipType.setVisibility(userItem.isVip() ? View.VISIBLE : View.GONE);
            String defaultDescription = getString(R.string.main_index_empty_user_description);
            mTvDescription.setText(TextUtils.isEmpty(userItem.getDescription()) ? defaultDescription : userItem.getDescription());
            String starsigns = TextUtils.isEmpty(userItem.getStarsigns()) ? "未知星座" : userItem.getStarsigns();
            // Age is formatted with %s, so any type prints. For example, age 23 with an empty star
            // sign gives "23岁/未知星座".
            mTvAgeStarsigns.setText(String.format("%s岁/%s", userItem.getAge(), starsigns));
            // Concatenating with an empty string turns the popularity into text, whatever its
            // type.
            mTvPopularity.setText("" + userItem.getPopularity());
        }
    }

    @Click(R.id.native_clickable_view)
    protected void clickPopRank(){
        // Both a missing item and an empty URL end in the toast, so the web view never opens
        // without an address.
        if(userItem == null || TextUtils.isEmpty(userItem.getUserUrl())){
            showBaseToast("数据错误，URL为空",Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(getActivity(),AppWebViewActivity_.class);
            // The address is passed under the extra key "URL".
            intent.putExtra("URL", userItem.getUserUrl());
            startActivity(intent);
        }
    }

    /**
     * Read only once, in initAfterViews, so calling setUserItem after the views are bound does not
     * refresh what is shown.
     */
    private UserRankItemEntity userItem;

    public UserRankItemEntity getUserItem() {
        return userItem;
    }

    public void setUserItem(UserRankItemEntity userItem) {
        this.userItem = userItem;
    }
}
