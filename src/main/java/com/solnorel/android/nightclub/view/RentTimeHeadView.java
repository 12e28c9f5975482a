/*
 * A header view built from layout_main_v2_renttime_head that exposes its two buttons, a value
 * label and ten matching groups of icon, label and container as public fields for other code to
 * configure. It has no behaviour of its own. RentTimeHeadView_ inflates the layout and assigns
 * every @ViewById field, so instances should come from that subclass or its build methods, and the
 * fields should be read only after onFinishInflate has run.
 */
package com.solnorel.android.nightclub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.manager.AppManager;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Names the layout that RentTimeHeadView_ inflates into this view; nothing in this class reads the
 * annotation at runtime.
 */
@EViewGroup(R.layout.layout_main_v2_renttime_head)
public class RentTimeHeadView extends LinearLayout{
	
	private AppManager app;
	
    @ViewById(R.id.button_invite)
    public Button mBtInvite;

    @ViewById(R.id.button_reward)
    public Button mBtReward;

    @ViewById(R.id.img_all)
    public ImageView mImgAll;

    @ViewById(R.id.img_chat)
    public ImageView mImgChat;

    @ViewById(R.id.img_drink)
    public ImageView mImgDrink;

    @ViewById(R.id.img_foods)
    public ImageView mImgFoods;

    @ViewById(R.id.img_games)
    public ImageView mImgGames;

    @ViewById(R.id.img_ksong)
    public ImageView mImgKsong;

    @ViewById(R.id.img_movies)
    public ImageView mImgMovies;

    @ViewById(R.id.img_others)
    public ImageView mImgOthers;

    @ViewById(R.id.img_shopping)
    public ImageView mImgShopping;

    @ViewById(R.id.img_sports)
    public ImageView mImgSports;

    @ViewById(R.id.ly_all)
    public LinearLayout mLyAll;

    @ViewById(R.id.ly_chat)
    public LinearLayout mLyChat;

    @ViewById(R.id.ly_drink)
    public LinearLayout mLyDrink;

    @ViewById(R.id.ly_foods)
    public LinearLayout mLyFoods;

    @ViewById(R.id.ly_games)
    public LinearLayout mLyGames;

    @ViewById(R.id.ly_ksong)
    public LinearLayout mLyKsong;

    @ViewById(R.id.ly_movies)
    public LinearLayout mLyMovies;

    @ViewById(R.id.ly_others)
    public LinearLayout mLyOthers;

    @ViewById(R.id.ly_shopping)
    public LinearLayout mLyShopping;

    @ViewById(R.id.ly_sports)
    public LinearLayout mLySports;

    @ViewById(R.id.tv_all)
    public TextView mTvAll;

    @ViewById(R.id.tv_chat)
    public TextView mTvChat;

    @ViewById(R.id.tv_drink)
    public TextView mTvDrink;

    @ViewById(R.id.tv_foods)
    public TextView mTvFoods;

    @ViewById(R.id.tv_games)
    public TextView mTvGames;

    @ViewById(R.id.tv_ksong)
    public TextView mTvKsong;

    @ViewById(R.id.tv_movies)
    public TextView mTvMovies;

    @ViewById(R.id.tv_others)
    public TextView mTvOthers;

    @ViewById(R.id.tv_shopping)
    public TextView mTvShopping;

    @ViewById(R.id.tv_sports)
    public TextView mTvSports;

    @ViewById(R.id.tv_value)
    public TextView mTvValue;
    

	/**
	 * These constructors only forward to LinearLayout. Calling them directly, instead of through
	 * RentTimeHeadView_, leaves the view without children and every view field null.
	 */
	public RentTimeHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RentTimeHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RentTimeHeadView(Context context) {
		super(context);
	}

	/**
	 * RentTimeHeadView_ overrides this to inflate the layout and bind the fields before it reaches
	 * this call.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

}
