/*
 * Runs a three-page image guide with a dot indicator and an enter button that opens the main
 * screen and closes the guide. Each page is a GuideItemFragment that gets its drawable id through
 * the "resId" argument. A page listener shows the enter button only on the last page and hides the
 * dots there. Displaying the guide records through AppManager that it has been shown.
 */
package com.solnorel.android.nightclub.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Lint's ValidFragment check is silenced on this activity. GuideItemFragment is a public static
 * nested class whose image is passed through its arguments.
 */
@SuppressLint("ValidFragment")
@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseAppActivity {
	
	@ViewById(R.id.btn_enter_app)
	protected Button mBtnEnterApp;
	
	@ViewById(R.id.viewPager)
    protected ViewPager viewPager;
	
	@ViewById(R.id.pageindicator)
    protected CirclePageIndicator pageIndicator;
	
	/**
	 * The page count is the length of this array, so adding a drawable id adds a page.
	 */
	protected final int[] imageResId = new int[] { 
												   R.drawable.guide_1, 
												   R.drawable.guide_2,
	                                               R.drawable.guide_3}; 
	 
    
    @AfterViews
    protected void initAfterViews() { 
    	FragmentManager fm = getSupportFragmentManager();
        viewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(final int position) {
            	GuideItemFragment f = new GuideItemFragment();
            	Bundle args = new Bundle();
            	// The id travels in the fragment arguments and is read back in onCreateView, so it
            	// is still there when the pager recreates the fragment.
            	args.putInt("resId", imageResId[position]);
            	f.setArguments(args);
                return f;
            }
 
            @Override
            public int getCount() {
                return imageResId.length;
            }
        });
 
        pageIndicator.setViewPager(viewPager); 
        // The listener is attached through the indicator, which takes the pager's page-change
        // callback on binding and passes page events on.
        pageIndicator.setOnPageChangeListener(listener);
        // The guide is marked as shown as soon as its views are ready, not when the user taps
        // enter.
        AppManager.getInstance().setAndSaveShowGuide(true);
    }

	@Override
	protected void onResume() {
		super.onResume();
		viewPager.getAdapter().notifyDataSetChanged();
	}

	@Click(R.id.btn_enter_app)
    protected void clickEnterApp(){
    	startActivity(new Intent(this, MainActivityV2_.class));
    	// Finishing keeps the guide out of the back stack once the main screen opens.
    	finish();
    }
    
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// With three images, isLast is true only at position 2, which is 2 >= 3 - 1.
			boolean isLast = (position >= imageResId.length-1);
			mBtnEnterApp.setVisibility((isLast) ? View.VISIBLE : View.GONE);
	    	pageIndicator.setVisibility((!isLast) ? View.VISIBLE : View.GONE);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
    
	public static class GuideItemFragment extends Fragment {
    	private int resId;

    	@SuppressLint("InflateParams") 
    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		// The view is inflated without a parent, hence the InflateParams suppression.
    		View view = inflater.inflate(R.layout.layout_guide_item, null);
    		ImageView img = (ImageView) view.findViewById(R.id.img_guide);
    		resId = getArguments().getInt("resId");
    		img.setImageResource(resId);
    		return view;
    	}
    }

	
}
