/*
 * The add-friend screen, an AndroidAnnotations activity that offers two entries, user search and
 * contact-list friends, each opening its own screen on click. The lifecycle hooks only log, and
 * each resume calls the inherited closeKeyboard so no keyboard stays up when the screen returns to
 * the front.
 */
package com.solnorel.android.nightclub.activity;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_add_friend)
public class AddFriendActivity extends BaseAppActivity {

	private static Logger logger = LoggerFactory.getLogger(AddFriendActivity.class);
	
	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
	    // Unlike AboutActivity, this override does not call super before adding the up arrow.
	    showActionBarLeftAsUp();
	}
	
	/**
	 * Runs after injection but before the layout is bound, so views are not yet usable here.
	 */
	@AfterInject
	protected void initAfterInject(){
	    logger.debug("initAfterInject");
	}
	
	/**
	 * Runs once the layout is bound, after initAfterInject.
	 */
	@AfterViews
	protected void initAfterViews(){
	    logger.debug("initAfterViews");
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
        getWindow().getDecorView().setFitsSystemWindows(true);
    }
	
	@Click(R.id.layout_search)
	protected void clickLayoutSearch(){
	    // Targets the generated underscore subclass, since that is where the annotations take
	    // effect.
	    startActivity(new Intent(this,SearchUserActivity_.class));
	}
	
	@Click(R.id.layout_contacts_list)
    protected void clickLayoutContactsList(){
        startActivity(new Intent(this,ContactListFriendsActivity_.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the search or contacts screen.
        closeKeyboard();
    }
	
}
