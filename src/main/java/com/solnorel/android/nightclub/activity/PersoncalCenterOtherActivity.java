/*
 * Sets up a screen for the user whose id arrives as the inviteUserId extra. After injection it
 * takes the AppManager from getInstance and creates an empty list for image URLs. After the views
 * are bound it gets the API client, calls showActionBarLeftAsUp, and sets isAppUser when that id
 * equals the current user's id.
 */
package com.solnorel.android.nightclub.activity;

import android.widget.GridLayout;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.legolas.response.OnErrorListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_personal_center_other)
public class PersoncalCenterOtherActivity extends BaseAppActivity {
	@ViewById(R.id.layout_photos)
	protected GridLayout mLayoutPhotos;
	@Extra
	protected long inviteUserId;
	
	
	private NightClubServiceApiV3 api;
	private AppManager app;
	private ArrayList<String> imgurlarr;
	private OnErrorListener errorListener;
	private boolean isAppUser = false;
	
	@AfterInject
	protected void initAfterInject() {
		app = AppManager.getInstance();
		imgurlarr = new ArrayList<String>();
	}
	
	@AfterViews
	protected void initAfterViews() {
		api = getApi(NightClubServiceApiV3.class);
		showActionBarLeftAsUp();
		// This comparison runs in @AfterViews, after the extra has been injected, so isAppUser
		// tells whether the shown user is the current user.
		if(app.getCurrentUser().getUserId() == inviteUserId){ 
			isAppUser = true;
		}else{
			isAppUser = false;
		}
	}
	
	
}
