/*
 * A concrete subclass that inflates layout_toc_detail_head into itself, binds each annotated child
 * view, and attaches the two click listeners. During construction the object registers itself with
 * its own OnViewChangedNotifier. Later, onFinishInflate inflates the layout and asks that notifier
 * to call onViewChanged, which assigns the fields and sets the listeners. The static build methods
 * construct the view and call onFinishInflate immediately, so a view created from code has its
 * children ready on return.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TocDetailHeadView_
    extends TocDetailHeadView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that any later call skips inflation. Without it, a
     * second call would append another copy of the layout and rebind the fields to the new
     * children.
     */
    private boolean alreadyInflated_ = false;

    /**
     * A per-instance notifier whose only listener is this view, as registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TocDetailHeadView_(Context context) {
        super(context);
        init_();
    }

    public TocDetailHeadView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TocDetailHeadView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Builds the view and runs inflation and binding at once. The other two build overloads differ
     * only in which constructor they use.
     */
    public static TocDetailHeadView build(Context context, AttributeSet attrs, int defStyle) {
        TocDetailHeadView_ instance = new TocDetailHeadView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static TocDetailHeadView build(Context context, AttributeSet attrs) {
        TocDetailHeadView_ instance = new TocDetailHeadView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TocDetailHeadView build(Context context) {
        TocDetailHeadView_ instance = new TocDetailHeadView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The order matters. The layout is inflated with this view as its root, so the children attach
     * directly, and only then does the notifier trigger binding, so that findViewById can locate
     * them before the parent's onFinishInflate runs.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_toc_detail_head, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * registerOnViewChangedListener is static and adds to whichever notifier is current. This code
     * therefore swaps in this instance's notifier, registers, and then restores the previous
     * notifier so that registrations elsewhere are left as they were.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Each field takes the child with the matching id. If a child is absent, findViewById returns
     * null and the field stays null instead of throwing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mImgHdOne = ((ImageView) hasViews.findViewById(R.id.follow_head_one));
        mTvContent = ((TextView) hasViews.findViewById(R.id.tv_content));
        mTvReport = ((TextView) hasViews.findViewById(R.id.tv_report));
        mImgHdFive = ((ImageView) hasViews.findViewById(R.id.follow_head_five));
        mImgHdTwo = ((ImageView) hasViews.findViewById(R.id.follow_head_two));
        mImgHdSix = ((ImageView) hasViews.findViewById(R.id.follow_head_six));
        mTvName = ((TextView) hasViews.findViewById(R.id.tv_name));
        mImgHdFour = ((ImageView) hasViews.findViewById(R.id.follow_head_four));
        mImgIsLike = ((ImageView) hasViews.findViewById(R.id.img_islike));
        mTvLoveNum = ((TextView) hasViews.findViewById(R.id.tv_love_num));
        mTvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
        mTvDiscussNum = ((TextView) hasViews.findViewById(R.id.tv_discuss_num));
        mHeadView = ((CircleImageView) hasViews.findViewById(R.id.img_head));
        mImgHdOmit = ((ImageView) hasViews.findViewById(R.id.follow_omit));
        mImgHdLikeList = ((LinearLayout) hasViews.findViewById(R.id.likelist));
        mLayoutPhotos = ((GridLayout) hasViews.findViewById(R.id.layout_photos));
        mImgHdThree = ((ImageView) hasViews.findViewById(R.id.follow_head_three));
        {
            // The listener is attached only when the view exists, so a layout without this id
            // simply gets no click handling.
            View view = hasViews.findViewById(R.id.likelist);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        // Forwards the tap to the annotated method in the parent class.
                        clickLikeList();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.img_head);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        clickHead();
                    }
                });
            }
        }
    }

}
