/*
 * Shows the details of one wallet bill entry. After the views are bound, it hides the content
 * layout and shows a progress dialog. If a user is logged in, it requests the bill by the intent
 * extras type and id, sending the user's OAuth token. The response listener fills the views and
 * reveals the layout, and both listeners dismiss the dialog. A separate confirm dialog lets the
 * user place a call to a fixed support number.
 */
package com.solnorel.android.nightclub.activity.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.BillItemDetailsEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;
import com.solnorel.android.nightclub.widget.CustomProgressDialog;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wallet_bill_details)
public class WalletBillDetailsActivity extends BaseAppActivity {
	private AppManager app;
	private NightClubServiceApiV3 apiV3;
	/**
	 * Created in initAfterViews before the request is sent, so both listeners can dismiss it
	 * without a null check.
	 */
	private CustomProgressDialog dialog;
	@ViewById(R.id.tv_nickname)
	protected TextView mTvNickName;
	@ViewById(R.id.tv_what)
	protected TextView mTvWhat;
	@ViewById(R.id.img_head)
	protected CircleImageView mImgHead;
	@ViewById(R.id.tv_money)
	protected TextView mTvMoney;
	@ViewById(R.id.tv_time)
	protected TextView mTvTime;
	@ViewById(R.id.tv_order_num)
	protected TextView mTvOrderNum;
	@ViewById(R.id.ly_all)
	protected LinearLayout mLyAll;
	/**
	 * Intent extras injected by AndroidAnnotations before initAfterViews runs. Both are sent with
	 * the bill request, and type also selects how the amount is shown in responseListener.
	 */
	@Extra
	protected int id;
	@Extra
	protected int type;

	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		super.initActionBarCustom(customLayout);
		this.showActionBarLeftAsUp();
	}

	@AfterInject
	protected void initAfterInject() {
		app = AppManager.getInstance();
		apiV3 = getApi(NightClubServiceApiV3.class);
	}

	@AfterViews
	protected void initAfterViews() {
		Log.d("d", "id" + id + ":" + type);
		// The content stays hidden until a successful response fills every field, so a failed load
		// leaves these views hidden.
		mLyAll.setVisibility(View.GONE);
		dialog = new CustomProgressDialog(this,
				"正在加载中...",
				R.anim.frame2);
		// Without a logged-in user no request is made and the progress dialog is never shown, so
		// the screen stays empty after the toast.
		if (app.hasLoginedUser()) {
			dialog.show();
			apiV3.getMyBillDetails(app.getCurrentUser().getOauthToken(), type,
					id, null, responseListener, errorListener);
		} else {
			showBaseToast("登录异常，请重新登录", Toast.LENGTH_SHORT);
		}
	}

	@Click(R.id.tv_call)
	protected void clickCall() {
		showDialogCall();
	}
	
	/**
	 * Updates the UI only when canContinue() holds. On any non-success result code it dismisses
	 * the dialog and shows the server message instead.
	 */
	private OnResponseListener<ResponseEntity<BillItemDetailsEntity>> responseListener = new OnResponseListener<ResponseEntity<BillItemDetailsEntity>>() {
		public void onResponse(
				ResponseEntity<BillItemDetailsEntity> response) {
			if (canContinue()) {
				Log.d("d", response.getMessage()+"Mess:"+response.getResultCode());
				if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
					BillItemDetailsEntity entity = response.getResult();
					// Type 1 shows the amount as it is and colors the avatar border by sex: 1
					// picks the boy color and any other value the girl color. Every other type
					// adds a leading minus, so a money value of 25 with type 2 displays as "-25".
					if(type==1){
						mTvMoney.setText(""+entity.getMoney());
						int colorHead = entity.getSex()==1?R.color.head_border_boy:R.color.head_border_gril;
						mImgHead.setBorderColor(getResources().getColor(colorHead));
					}else{
						mTvMoney.setText("-"+entity.getMoney());
					}
					mTvNickName.setText(entity.getNickName());
					mTvWhat.setText(entity.getServiceType());
					// The time is taken as epoch milliseconds and formatted in the device's
					// default time zone; for example, 0 becomes 1970-01-01 00:00 in UTC.
					long time =entity.getTime();   
					 Date dd=new Date(time);   
					 SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");   
					mTvTime.setText(""+sdf2.format(dd));
					mTvOrderNum.setText(entity.getOrderNumber());
					// Skips the image load for a null or empty URL, leaving whatever image the
					// view already shows.
					if (!TextUtils.isEmpty(entity.getUserImgUrl())) {
						ImageLoader.getInstance().displayImage(
								entity.getUserImgUrl(), mImgHead);
					}
					mLyAll.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}else{
					dialog.dismiss();
					showBaseToast(response.getMessage(),Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * Request failures end up here. The dialog is dismissed, the reason from LegolasHelper is
	 * added to the toast, and the content layout stays hidden.
	 */
	private OnErrorListener errorListener = new OnErrorListener() {
		public void onError(LegolasException error) {
			dialog.dismiss();
			String errorReason = LegolasHelper.getErrorReason(error);
			showBaseToast("加载出错了," + errorReason,
					Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * Builds the call confirmation. The custom layout is set after show() because AlertDialog
	 * installs its own content when first shown, which would replace a layout set earlier. Width
	 * MATCH_PARENT stretches the dialog across the screen.
	 */
	private void showDialogCall() {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		Window window = dialog.getWindow();

		window.setContentView(R.layout.commondialog);
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);

		window.setWindowAnimations(R.style.AnimTop);

		Button btCancel = (Button) window.findViewById(R.id.bt_cancel);
		Button btConfirm = (Button) window.findViewById(R.id.bt_confirm);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_content);

		tvContent.setText("确定拨打夜嗨客服电话？");
		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		btConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_CALL places the call at once instead of opening the dialer, and it needs
				// the CALL_PHONE permission at run time. The dialog closes only after the call
				// activity has been started.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:000-00000000"));
				startActivity(intent);
				dialog.cancel();
			}
		});
		tvContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

}
