/*
 * Row for one topic post. setBroadcastItem stores the TopicItemEntity and at once repaints every
 * child view from it, so the views must already be bound and the item must not be null. The
 * author's photo falls back to a portrait chosen by sex. The image, voice and VIP markers appear
 * only when the item has them, and empty content, time and star sign get fixed fallback text.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.webapi.entity.TopicItemEntity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.layout_index_wei_square_item)
public class IndexWeiSquareItemView extends LinearLayout {

    @ViewById(R.id.img_photo)
    protected ImageView mImgPhoto;

    @ViewById(R.id.img_vip)
    protected ImageView mImgVip;

    @ViewById(R.id.tv_square_content)
    protected TextView mTvSquareContent;

    @ViewById(R.id.tv_square_topic)
    protected TextView mTvSquareTopic;

    @ViewById(R.id.img_square_camera)
    protected ImageView mTvSquareCamera;

    @ViewById(R.id.img_square_microphone)
    protected ImageView mTvSquareMicrophone;

    @ViewById(R.id.tv_follow_num)
    protected TextView mTvFollowNum;

    @ViewById(R.id.tv_discuss_num)
    protected TextView mTvDiscussNum;

    @ViewById(R.id.tv_user_name)
    protected TextView mTvUserName;

    @ViewById(R.id.img_sex)
    protected ImageView mImgSex;

    @ViewById(R.id.tv_user_age)
    protected TextView mTvUserAge;

    @ViewById(R.id.tv_time)
    protected TextView mTvTime;

    /**
     * Last item passed to setBroadcastItem; getBroadcastItem returns it unchanged, and nothing
     * else writes it.
     */
    private TopicItemEntity topicItem;

    public IndexWeiSquareItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IndexWeiSquareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexWeiSquareItemView(Context context) {
        super(context);
    }

    public TopicItemEntity getBroadcastItem() {
        return topicItem;
    }

    public void setBroadcastItem(TopicItemEntity broadcastItem) {
        this.topicItem = broadcastItem;
        this.init();
    }

    private void init() {
        int resId = 0;
        // Only BOY selects the boy portrait and badge; any other value takes the girl ones.
        if (this.topicItem.getSex() == AppUser.Sex.BOY) {
            resId = R.drawable.icon_default_portrait_boy;
            mImgSex.setImageResource(R.drawable.icon_sex_white_boy_blue_bg);
        } else {
            resId = R.drawable.icon_default_portrait_gril;
            mImgSex.setImageResource(R.drawable.icon_sex_white_gril_pink_bg);
        }
        // The same sex-based portrait fills the loading, failure and empty-uri cases. With no
        // photo URL the image view is reset to that portrait.
        if (!TextUtils.isEmpty(this.topicItem.getPhoto())) {
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
            options.cacheInMemory(true);
            options.cacheOnDisk(true);
            options.showImageOnFail(resId);
            options.showImageOnLoading(resId);
            options.showImageForEmptyUri(resId);
            ImageLoader.getInstance().displayImage(this.topicItem.getPhoto(), mImgPhoto, options.build());
        } else {
            // Cancels any load still pending for this image view, as when the row is reused, so a
            // late image cannot replace the portrait set next.
            ImageLoader.getInstance().cancelDisplayTask(mImgPhoto);
            mImgPhoto.setImageResource(resId);
        }
        mImgVip.setVisibility(this.topicItem.isVip() ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(this.topicItem.getText())) {
            mTvSquareContent.setText("暂无内容");
        } else {
            mTvSquareContent.setText(topicItem.getText());
        }
        mTvSquareTopic.setText(this.topicItem.getScopeName());
        // The camera and microphone icons only flag that the post has an image or voice; the media
        // itself is not shown here.
        if (TextUtils.isEmpty(this.topicItem.getImage())) {
            mTvSquareCamera.setVisibility(View.GONE);
        } else {
            mTvSquareCamera.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(this.topicItem.getVoice())) {
            mTvSquareMicrophone.setVisibility(View.GONE);
        } else {
            mTvSquareMicrophone.setVisibility(View.VISIBLE);
        }

        // A new formatter is made on each call, and the English locale fixes the digit style; a
        // null time clears the text instead of leaving the previous row's.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);
        if (this.topicItem.getTime() == null)
            mTvTime.setText("");
        else
            mTvTime.setText(format.format(this.topicItem.getTime()));

        mTvFollowNum.setText(this.topicItem.getFollowNum() + "");
        mTvDiscussNum.setText(this.topicItem.getCommentaryNum() + "");
        mTvUserName.setText(this.topicItem.getName());
        int age = this.topicItem.getAge();
        String starsigns = this.topicItem.getStarsigns();
        if (TextUtils.isEmpty(starsigns))
            starsigns = "未知星座";
        // Age and star sign are joined into one label: age 25 gives 25, the fixed age suffix, a
        // slash, then the star sign or its fallback.
        mTvUserAge.setText(String.format("%s岁/%s", age, starsigns));
    }
}
