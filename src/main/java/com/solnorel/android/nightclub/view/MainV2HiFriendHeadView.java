/*
 * LinearLayout whose children come from layout_main_v2_hifriend_head through the @EViewGroup
 * annotation; its constructors and onFinishInflate only defer to the superclass.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solnorel.android.nightclub.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.layout_main_v2_hifriend_head)
public class MainV2HiFriendHeadView extends LinearLayout {

	public MainV2HiFriendHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainV2HiFriendHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainV2HiFriendHeadView(Context context) {
		super(context);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

}
