/*
 * Shows the current user's invite code and lets the user share an invitation web page through the
 * WeChat SDK. After the views are bound, a background thread downloads a thumbnail image and posts
 * it to a main-thread handler, which stores it in the bitmap field. Tapping the invite button
 * opens a bottom dialog: both share options build the same web page message from the invite code
 * and that thumbnail, and differ only in the target scene. Sharing happens only once the thumbnail
 * has arrived; until then, every option just closes the dialog.
 */
package com.solnorel.android.nightclub.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.solnorel.android.nightclub.AppApplication;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_invitation)
public class InvitationActivity extends BaseAppActivity {

	private static Logger logger = LoggerFactory.getLogger(InvitationActivity.class);

	/**
	 * Set to false in onCreate; no other code here reads it.
	 */
	private boolean isInit;
	private AppManager app = AppManager.getInstance();

	@ViewById(R.id.imgbtn_invite)
	protected Button mBtnInvite;
	@ViewById(R.id.tv_invite_code)
	protected TextView mTvInviteCode;

	@StringRes(R.string.text_share_content)
	protected String shareContent;

	@StringRes(R.string.text_share_title)
	protected String shareTitle;
	
	/**
	 * Thumbnail for share messages, written only by the handler on the main thread and read by the
	 * share click listeners; it is null until a download succeeds.
	 */
	private Bitmap bitmap;
	
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	/**
	 * Created during field initialisation on the thread that builds the activity, so its messages
	 * are handled on the UI thread and the bitmap field is never written from the download thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failure message matches no case, so the bitmap stays null and the share options
			// only close the dialog.
			case MSG_SUCCESS:
				bitmap = (Bitmap) msg.obj;
				break;
			}
		}
	};

	// Downloads the share thumbnail in the background
	Runnable networkTask = new Runnable() {
		@Override
		public void run() {
			// A new client is created for each run, and the finally block shuts down its
			// connection manager on both the success and failure paths.
			HttpClient hc = new DefaultHttpClient();
			HttpGet hg = new HttpGet("http://cdn.nightlife.example/jpg.jpg");
			Bitmap bm = null;
			try {
				HttpResponse hr = hc.execute(hg);
				bm = BitmapFactory.decodeStream(hr.getEntity().getContent());
			} catch (Exception e) {
				// The early return skips the success message, so the handler receives exactly one
				// message per run.
				handler.obtainMessage(MSG_FAILURE).sendToTarget();
				return;
			} finally {
				hc.getConnectionManager().shutdown();
			}
			// decodeStream can return null without throwing, and in that case the success message
			// carries null and the bitmap stays unset.
			handler.obtainMessage(MSG_SUCCESS, bm).sendToTarget();
		}
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isInit = false;
	}

	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
	}

	@AfterViews
	protected void initAfterViews() {
		showActionBarLeftAsUp();
		
		// Cleared before the new download starts, so a share tap before it finishes sends nothing.
		bitmap = null;
		
		// The same invite code is appended to the shared page address in both share listeners.
		mTvInviteCode.setText(AppManager.getInstance().getCurrentUser().getInvitecode());
		new Thread(networkTask).start();
	}

    private void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);//通知栏所需颜色
        getWindow().getDecorView().setFitsSystemWindows(true);
    }
	@Click(R.id.imgbtn_invite)
	protected void clickSendToFriends() {
		shareDialog();
	}
		private void shareDialog() {
			// show() is called before the window content is replaced, so the custom bottom layout
			// is not overwritten when the dialog first builds its own content.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.alertdialogbottom_wx_share);
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.AnimBottom);
			
			LinearLayout cancel=(LinearLayout) window.findViewById(R.id.ly_cancel);
			LinearLayout ly_fc=(LinearLayout) window.findViewById(R.id.ly_friend_circle);
			LinearLayout ly_friend=(LinearLayout) window.findViewById(R.id.ly_friend);
			ly_fc.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (bitmap != null) {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://manage.nightlife.example/Web/invitation?code="+AppManager.getInstance().getCurrentUser().getInvitecode();
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = "玩转夜生活，夜嗨，一起嗨！";
						msg.description = getResources().getString(R.string.description_wx_share);
						msg.setThumbImage(bitmap);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The current time in milliseconds serves as the request's transaction
						// identifier.
						req.transaction = String.valueOf(System
								.currentTimeMillis());
						req.message = msg;
						// The timeline scene posts to the user's moments feed; the other listener
						// sends to a single chat instead.
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						AppApplication.api.sendReq(req);
					}
					// The dialog closes whether or not a message was sent.
					dialog.cancel();
				}
			});
			ly_friend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (bitmap != null) {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://manage.nightlife.example/Web/invitation?code="+AppManager.getInstance().getCurrentUser().getInvitecode();
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = "玩转夜生活，夜嗨，一起嗨！";
						msg.description = getResources().getString(R.string.description_wx_share);
						msg.setThumbImage(bitmap);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = String.valueOf(System
								.currentTimeMillis());
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						AppApplication.api.sendReq(req);
					}
					dialog.cancel();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}
	
}
