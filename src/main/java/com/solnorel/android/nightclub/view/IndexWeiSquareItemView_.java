/*
 * Subclass of IndexWeiSquareItemView that inflates layout_index_wei_square_item into itself and
 * then copies its child views into the parent's fields. Each constructor runs init_, which
 * registers this view as a listener on its own notifier. The first onFinishInflate call inflates
 * the layout and fires that notifier, which calls onViewChanged to do the findViewById lookups.
 * The build factories call onFinishInflate themselves, so views made in code get their children.
 * The alreadyInflated_ flag stops a second inflation when the framework calls onFinishInflate
 * again after XML inflation.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndexWeiSquareItemView_
    extends IndexWeiSquareItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate call so the layout is inflated and the fields are bound
     * only once per instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public IndexWeiSquareItemView_(Context context) {
        super(context);
        init_();
    }

    public IndexWeiSquareItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public IndexWeiSquareItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Factory for code-created views; it calls onFinishInflate directly because no XML inflater
     * will do it, so the returned view already holds its children.
     */
    public static IndexWeiSquareItemView build(Context context, AttributeSet attrs, int defStyle) {
        IndexWeiSquareItemView_ instance = new IndexWeiSquareItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_index_wei_square_item, this);
            // Calls onViewChanged on every listener registered in init_, which here is only this
            // view, so the fields are filled before super.onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier makes this instance's notifier the current one and returns the previous
        // one, so the registration below goes to this view's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restores the previous notifier so that views built later do not register with this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static IndexWeiSquareItemView build(Context context, AttributeSet attrs) {
        IndexWeiSquareItemView_ instance = new IndexWeiSquareItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static IndexWeiSquareItemView build(Context context) {
        IndexWeiSquareItemView_ instance = new IndexWeiSquareItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to a fixed type, so a layout element of another type makes the cast
        // throw, and a missing id leaves the field null.
        mImgSex = ((ImageView) hasViews.findViewById(R.id.img_sex));
        mTvSquareCamera = ((ImageView) hasViews.findViewById(R.id.img_square_camera));
        mTvSquareMicrophone = ((ImageView) hasViews.findViewById(R.id.img_square_microphone));
        mTvSquareTopic = ((TextView) hasViews.findViewById(R.id.tv_square_topic));
        mTvTime = ((TextView) hasViews.findViewById(R.id.tv_time));
        mImgPhoto = ((ImageView) hasViews.findViewById(R.id.img_photo));
        mTvSquareContent = ((TextView) hasViews.findViewById(R.id.tv_square_content));
        mTvUserName = ((TextView) hasViews.findViewById(R.id.tv_user_name));
        mImgVip = ((ImageView) hasViews.findViewById(R.id.img_vip));
        mTvFollowNum = ((TextView) hasViews.findViewById(R.id.tv_follow_num));
        mTvDiscussNum = ((TextView) hasViews.findViewById(R.id.tv_discuss_num));
        mTvUserAge = ((TextView) hasViews.findViewById(R.id.tv_user_age));
    }

}
