/*
 * A header view for a detail screen. It holds references to a circular head image, six follow-head
 * images, an omit image, a photo grid, a like list, and several text fields, and it opens other
 * screens when the head image or the like list is tapped. The fields are filled and the click
 * handlers are wired by the subclass TocDetailHeadView_, following the @ViewById and @Click
 * annotations, so every field stays null until that subclass inflates its layout. Both handlers
 * cast the view's context to TocDetailsActivity to read ids, so the view has to be hosted inside
 * that activity.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.activity.ShowListActivity_;
import com.solnorel.android.nightclub.activity.TocDetailsActivity;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Names the layout that the subclass inflates into this LinearLayout.
 */
@EViewGroup(R.layout.layout_toc_detail_head)
public class TocDetailHeadView extends LinearLayout {

    @ViewById(R.id.img_head)
    public CircleImageView mHeadView;

    /**
     * These are the first of six follow-head image slots, numbered one to six, and each is bound
     * by its id in the same way.
     */
    @ViewById(R.id.follow_head_one)
    public ImageView mImgHdOne;

    @ViewById(R.id.follow_head_two)
    public ImageView mImgHdTwo;

    @ViewById(R.id.follow_head_three)
    public ImageView mImgHdThree;

    @ViewById(R.id.follow_head_four)
    public ImageView mImgHdFour;

    @ViewById(R.id.follow_head_five)
    public ImageView mImgHdFive;

    @ViewById(R.id.follow_head_six)
    public ImageView mImgHdSix;

    @ViewById(R.id.follow_omit)
    public ImageView mImgHdOmit;

    @ViewById(R.id.layout_photos)
    public GridLayout mLayoutPhotos;

    @ViewById(R.id.likelist)
    public LinearLayout mImgHdLikeList;

    @ViewById(R.id.tv_name)
    public TextView mTvName;

    @ViewById(R.id.tv_content)
    public TextView mTvContent;

    @ViewById(R.id.tv_time)
    public TextView mTvTime;

    @ViewById(R.id.tv_report)
    public TextView mTvReport;

    @ViewById(R.id.tv_discuss_num)
    public TextView mTvDiscussNum;

    @ViewById(R.id.tv_love_num)
    public TextView mTvLoveNum;

    @ViewById(R.id.img_islike)
    public ImageView mImgIsLike;

    public TocDetailHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TocDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TocDetailHeadView(Context context) {
        super(context);
    }


    /**
     * This override only delegates. Inflation and view binding happen in the subclass's override
     * before it calls this one.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Reassigned from AppManager.getInstance() on each head tap and read only inside clickHead.
     */
    private AppManager app;
    /**
     * Opens a profile screen for the user id that the hosting activity reports, passing it as the
     * "inviteUserId" extra. The screen is chosen by comparing that id with the current user's id:
     * a match opens the personal center, and anything else opens the public profile.
     */
    @Click(R.id.img_head)
    public void clickHead() {

        app = AppManager.getInstance();

        Context con = getContext();

        // The cast throws ClassCastException when the context is not a TocDetailsActivity, so this
        // line requires that host.
        long userid = ((TocDetailsActivity)con).getUserId();
        long tocId = ((TocDetailsActivity)con).getTocId();
        Log.d("d", "userid" + userid);

        if (con instanceof TocDetailsActivity) {
            // own profile opens the personal center, anyone else's the public profile
            if(app.getCurrentUser().getUserId() == userid){
                Intent intent = new Intent(getContext(), MyPersonCenterActivity_.class);
                intent.putExtra("inviteUserId", userid);
                getContext().startActivity(intent);
            }else {
                Intent intent = new Intent(getContext(), PersonalCenterActivity_.class);
                intent.putExtra("inviteUserId", userid);
                getContext().startActivity(intent);
            }

        }

    }

    /**
     * Opens ShowListActivity_ and passes it the hosting activity's toc id as the "tocid" extra.
     */
    @Click(R.id.likelist)
    public void clickLikeList() {
        Context con = getContext();

        // The same cast precondition applies here, since the context must be a TocDetailsActivity.
        long tocid = ((TocDetailsActivity)con).getTocId();

        Log.d("d", "tocid:" + tocid);

        Intent intent = new Intent(getContext(), ShowListActivity_.class);
        intent.putExtra("tocid", tocid);
        getContext().startActivity(intent);
    }
}
