/*
 * An about screen whose layout AndroidAnnotations binds; once the views are injected, it looks up
 * the app's own package info and fills the version label, or hides the label if the lookup fails,
 * while the action bar shows an up arrow.
 */
package com.solnorel.android.nightclub.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseAppActivity {
    
    /**
     * Filled in by the generated subclass before initAfterViews runs, so it is non-null there.
     */
    @ViewById(R.id.tv_version)
    protected TextView     mTvVersion;
    
    
    
    @Override
	protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
	}

	@AfterViews
    protected void initAfterViews(){
        String pkName = this.getPackageName();  
        try {  
            // Only versionName and versionCode are read; the GET_ACTIVITIES flag only widens what
            // the lookup returns.
            PackageInfo pi = this.getPackageManager().getPackageInfo(pkName, PackageManager.GET_ACTIVITIES);
            mTvVersion.setVisibility(View.VISIBLE);
            // Shows versionName then versionCode in parentheses, e.g. name "1.2" with code 12
            // gives "版本：1.2(12)".
            mTvVersion.setText(String.format("版本：%s(%s)", pi.versionName, pi.versionCode));
        }catch (PackageManager.NameNotFoundException e) {  
            // If the package lookup throws, the label is hidden rather than left blank.
            mTvVersion.setVisibility(View.GONE);
        }  
    }
	
	// Makes the status and navigation bars translucent and tints the status bar.
	private void setTranslucentStatus() {  
        Window win = getWindow();  
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
        bits |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;  
        win.addFlags(bits);  
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        // Lets the content be padded clear of the now translucent system bars.
        getWindow().getDecorView().setFitsSystemWindows(true);
    }  

}
