/*
 * Edits one profile text field (nickname, signature or haunt, chosen by the type extra) and saves
 * it to the server. initAfterViews fills the text view with the extra that matches type. The
 * action-bar save button validates the input and sends the token, type and new value through
 * UpdatepersonCenter. responseListener reports the outcome; on success it closes the keyboard and
 * goes back, and a saved nickname is also written to the current user held by AppManager.
 */
package com.solnorel.android.nightclub.activity.personcenter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.UpdatePersonCenterEntity;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_nickname_edit)
public class NickNameEditActivity extends BaseAppActivity {

	@ViewById(R.id.tv_edit) protected TextView mTvedit;
	@ViewById(R.id.img_clear) protected ImageView ImgClear;
	/**
	 * The haunt, desc and nickName extras are the starting texts for the three editable fields;
	 * only the one matching type is shown.
	 */
	@Extra protected String haunt;
	/**
	 * Passed as an extra but replaced in initAfterViews by the current user's OAuth token.
	 */
	@Extra protected String token;
	@Extra protected String desc;
	@Extra protected String nickName;
	/**
	 * Selects the field: "nickName", "desc" or "haunt". Any other value leaves the title and text
	 * unset.
	 */
	@Extra protected String type;
	/**
	 * Holds the text last read from the view; the success callback reads it to update the stored
	 * user name.
	 */
	@Extra protected String updatevalue;
	@Extra protected long inviteUserId;
	private static Logger logger = LoggerFactory.getLogger(PersonalCenterActivity.class);
	private AppManager app;
	private NightClubServiceApiV3 api;
	

	@Override
	protected void initActionBarCustom(FrameLayout customLayout){
		super.initActionBarCustom(customLayout);
		//显示左上角返回按钮
		showActionBarLeftAsUp();
		
	} 
	
	/**
	 * 页面初始化完成后执行
	 */
	@AfterViews
	protected void initAfterViews() {
		api = getApi(NightClubServiceApiV3.class);
		app = AppManager.getInstance();
		// The token used for saving always comes from the logged-in user, so a current user must
		// exist before this page opens.
		token = app.getCurrentUser().getOauthToken();
		// type must be non-null, because equals is called on it here and in the click and response
		// handlers.
		if(type.equals("nickName")){
			setTitle("修改昵称");
			mTvedit.setText(nickName);
			type="nickName";
		}
		if(type.equals("desc")){
			setTitle("修改个性签名");
			mTvedit.setText(desc);
		
		}else if(type.equals("haunt")){
			setTitle("修改常出没地");
			mTvedit.setText(haunt);
		}
		showActionBarRightText("保存", btnEditListener);
	}
	/**
	 * 清除按钮
	 */
	@Click(R.id.img_clear)
	protected void ClearText(){
		mTvedit.setText("");
	}
	private View.OnClickListener btnEditListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//获取用户输入值
			updatevalue =  mTvedit.getText().toString();
			//检验
			if(updatevalue.equals("")){
				if(type.equals("nickName")){
					showBaseToast("昵称不能为空", Toast.LENGTH_SHORT);
				}if(type.equals("desc")){
					showBaseToast("个性签名不能为空", Toast.LENGTH_SHORT);
				}if(type.equals("haunt")){
					showBaseToast("常出没不能为空", Toast.LENGTH_SHORT);
				}
			}else{
				// Only nicknames are length-checked, and non-ASCII characters count twice: six
				// Chinese characters give 12 and pass, while seven give 14 and are rejected.
				if(type.equals("nickName") && length(updatevalue) > 12){
					showBaseToast("昵称不能大于12个字符", Toast.LENGTH_SHORT);
				}else{
					// The fourth argument is passed as null; the outcome arrives in
					// responseListener or errorListener.
					api.UpdatepersonCenter(token, type, updatevalue, null, responseListener, errorListener);
				}
				
			}
			
		}
	};

	private OnResponseListener<ResponseEntity<UpdatePersonCenterEntity>> responseListener = new OnResponseListener<ResponseEntity<UpdatePersonCenterEntity>>() {

		@Override
		public void onResponse(ResponseEntity<UpdatePersonCenterEntity> response) {
			// Skips all UI work when canContinue reports that the activity can no longer be
			// updated.
			if (!canContinue()) {
				return;
			}
			hideBaseLoadingDialog();
		
			if (response == null || !response.isSuccess()) {
				showBaseToast("保存失败", Toast.LENGTH_SHORT);
			} else {
				hideBaseLoadingDialog();
				showBaseToast("保存成功", Toast.LENGTH_SHORT);
				if(type.equals("nickName")){
					// Keeps the in-memory user in step, so code reading AppManager's current user
					// sees the new nickname.
					app.getCurrentUser().setName(updatevalue);
				}
				//关闭键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard using the decor view's window token before onBackPressed
				// leaves this page.
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				onBackPressed();
			}
		}
	};
	// 网络错误处理事件
	private OnErrorListener errorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			if (!canContinue()) {
				return;
			}
			hideBaseLoadingDialog();
			showBaseToast("出错了！", Toast.LENGTH_SHORT);
		}
	};
	/**
	 * 获取昵称长度（非ASCII字符按2计）
	 */
	public static int length(String c) { 
		// Counts one for each ASCII char and two for every other char, so "ab中" gives 1+1+2 = 4
		// and null gives 0. A character outside the BMP is two chars and counts 4.
		int len = 0;
		if (c == null)
		return 0;
		else { 
		char[] c1 = c.toCharArray(); 
		for (int i = 0; i < c1.length; i++) { 
		len++; 
		if (!isLetter(c1[i])) { 
		len++; 
		} 
		} 
		return len; 
		} 
	} 
	/**
	 * Integer division by 0x80 is zero only for char values below 128, so this is true exactly for
	 * ASCII characters.
	 */
	public static boolean isLetter(char c) { 
		int k = 0x80; 
		return c / k == 0 ? true : false; 
	} 

	@Override
	protected void onPause() {
		logger.debug("onPause....");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.debug("onResume....");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		api = null;
		
	}

}
