/*
 * Shows a swipeable set of images taken from one comma-separated URL extra, one fragment per URL.
 * The action bar's right text tracks the current page as position/total. initAfterViews parses the
 * extra into list, then installs a pager adapter and a page listener. The adapter builds
 * ShowImageFragment_ instances and caches them in map by position, and the listener updates the
 * counter. When no usable URL remains, the base result view is shown instead.
 */
package com.solnorel.android.nightclub.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.fragment.ShowImageFragment;
import com.solnorel.android.nightclub.fragment.ShowImageFragment_;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_show_images)
public class ShowImagesActivity extends BaseAppActivity {

    @ViewById(R.id.viewpager)
    protected ViewPager mViewPager;
    @Extra
    protected String imageUrl = "";
    @Extra
    protected int num = 0;
    /**
     * Non-empty URLs in the same order as the extra; the adapter's count and the page counter both
     * use its size.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Fragments by page position, so getItem returns the same instance each time a position is
     * requested instead of building a new one.
     */
    private Map<Integer, ShowImageFragment> map = new HashMap<>();
    private FragmentManager fragManager = getSupportFragmentManager();

    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
    }

    @AfterViews
    protected void initAfterViews() {

        // A null extra becomes an empty string so split can run, and empty pieces are dropped. For
        // example, a.jpg,,b.jpg gives two pages, and the counter starts at 1/2.
        imageUrl = TextUtils.isEmpty(imageUrl) ? "" : imageUrl;
        String[] urls = imageUrl.split(",");
        if (urls != null && urls.length > 0) {

            for (String string : urls) {
                if (!TextUtils.isEmpty(string)) {
                    list.add(string);
                }
            }
        }
        if (list.size() < 1) {
            showBaseResult();
        } else {

            showActionBarRightText(String.format("%s/%s", 1, list.size()), null);
            mViewPager.setAdapter(new FragmentStatePagerAdapter(fragManager) {

                @Override
                public Fragment getItem(int position) {
                    ShowImageFragment f = map.get(position);
                    if (f == null) {
                        f = new ShowImageFragment_();
                        f.setImageUrl(list.get(position));
                        map.put(position, f);
                    }
                    return f;
                }
                @Override
                public int getCount() {
                    return list.size();
                }
                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE tells the pager that every item has changed, so a data-set
                    // change rebuilds all pages instead of keeping the old ones.
                    return FragmentPagerAdapter.POSITION_NONE;
                }
            });

            mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // position is zero-based, so the third of five pages shows 3/5.
                    showActionBarRightText(
                            String.format("%s/%s", position + 1, list.size()),
                            null);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

    }

    private void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
