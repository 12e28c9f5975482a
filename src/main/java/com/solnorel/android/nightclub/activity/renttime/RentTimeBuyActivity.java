/*
 * Shows the rent-time buy screen from its layout and asks the base class to show the action bar's
 * left item as up; initAfterViews adds nothing beyond the layout binding.
 */
package com.solnorel.android.nightclub.activity.renttime;

import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_renttime_buy)
public class RentTimeBuyActivity extends BaseAppActivity {
    @Override
    protected void initActionBarCustom(FrameLayout layout) {
        super.initActionBarCustom(layout);
        showActionBarLeftAsUp();
    }

    @AfterViews
    protected void initAfterViews() {
    }

    /**
     * Makes the status and navigation bars translucent, tints the status bar with the action bar
     * colour through SystemStatusManager, and then sets fitsSystemWindows on the decor view so
     * content is padded clear of the translucent bars.
     */
    private void setTranslucentStatus() {
        //第一步是设置状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 创建状态栏的管理实例
        SystemStatusManager tintManager = new SystemStatusManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        //第二步，设置根布局
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

}
