/*
 * Header for a popularity list that shows three entries, each with an avatar, a name and a
 * popularity text. The fields are public, so the view that owns the list fills them in directly.
 * AndroidAnnotations inflates the layout and binds the fields through the EViewGroup and ViewById
 * annotations. The class adds nothing beyond the LinearLayout constructors and an onFinishInflate
 * that passes straight to the superclass.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.widget.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lyout_poplist_head)
public class PopListHeadView extends LinearLayout {
	private AppManager app;
	
	/**
	 * This field and the eight below stay null until the layout is inflated and bound, so callers
	 * must wait for that before setting images or text.
	 */
	@ViewById(R.id.img_head_no_one)public CircleImageView mImgHeadOne;
	
	@ViewById(R.id.img_head_no_two)public CircleImageView mImgHeadTwo;
	
	@ViewById(R.id.img_head_no_three)public CircleImageView mImgHeadThree;
	
	@ViewById(R.id.tv_name_one)public TextView mTvNameOne; 
	
	@ViewById(R.id.tv_name_two)public TextView mTvNameTwo; 
	
	@ViewById(R.id.tv_name_three)public TextView mTvNameThree; 
	
	@ViewById(R.id.tv_pop_one)public TextView mTvPopOne;
	
	@ViewById(R.id.tv_pop_two)public TextView mTvPopTwo; 
	
	@ViewById(R.id.tv_pop_three)public TextView mTvPopThree; 

	public PopListHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PopListHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopListHeadView(Context context) {
		super(context);
	}

	/**
	 * Only delegates to LinearLayout. The binding subclass inflates and binds first, then calls
	 * this method.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}
	
	
}
