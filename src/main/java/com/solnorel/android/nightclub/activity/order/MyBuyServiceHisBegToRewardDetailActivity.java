/*
 * Shows one order's details, loads them from the order API, and lets the current user act on the
 * order from either side of the deal. The order id and the viewer side come in as extras. After
 * the views are bound, getBuyOrder is called and responseListener fills the layout. It also saves
 * the order state, the counterpart's phone and chat name, and the data pay() needs. The two action
 * buttons read the saved state and viewer side to pick an action code for showDialog. Confirming
 * that dialog either deletes the order, places a support call, or posts the code as the new state,
 * which reloads the order.
 */
package com.solnorel.android.nightclub.activity.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.ChatActivity;
import com.solnorel.android.nightclub.activity.ChatActivity_;
import com.solnorel.android.nightclub.activity.pay.PayDemoActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.OrderItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;
import com.solnorel.android.nightclub.widget.CustomProgressDialog;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The layout is inflated from the annotation; the generated subclass injects the views and extras
 * below before the AfterInject and AfterViews hooks run.
 */
@EActivity(R.layout.activity_mybuyservicehisbegtorewarddetail)
public class MyBuyServiceHisBegToRewardDetailActivity extends BaseAppActivity {
	@ViewById(R.id.bt_left)
	protected Button mBtLeft;
	@ViewById(R.id.bt_right)
	protected Button mBtRight;
	@ViewById(R.id.tv_nickname)
	protected TextView mTvNickName;
	@ViewById(R.id.tv_which)
	protected TextView mTvWhich;
	@ViewById(R.id.tv_whichline)
	protected TextView mTvWhichLine;
	@ViewById(R.id.tv_deal_state)
	protected TextView mTvDealState;
	@ViewById(R.id.tv_service_time)
	protected TextView mTvServiceTime;
	@ViewById(R.id.tv_address)
	protected TextView mTvAddress;
	@ViewById(R.id.tv_order_num)
	protected TextView mTvOrderNum;
	@ViewById(R.id.img_head)
	protected CircleImageView mImgHead;
	@ViewById(R.id.img_photo)
	protected ImageView mImgPhoto;
	@ViewById(R.id.tv_service_name)
	protected TextView mTvServiceName;
	@ViewById(R.id.full_ly)
	protected LinearLayout mLyFull;
	@ViewById(R.id.ly_phone_no)
	protected LinearLayout mLyPhoneNo;
	@ViewById(R.id.ly_phone)
	protected LinearLayout mLyPhone;
	@ViewById(R.id.ly_others)
	protected LinearLayout mLyOthers;
	@ViewById(R.id.tv_money)
	protected TextView mTvmoney;
	
	/**
	 * Assigned in initAfterInject, so it is ready before initAfterViews issues the first request.
	 */
	private NightClubServiceApiV3 serviceApiV3;
	@Extra
	protected int orderId;
	/**
	 * 1 selects the branch that shows the publisher as counterpart; any other value shows the
	 * buyer as counterpart and uses a different state-to-button table.
	 */
	@Extra
	protected int type;
	private String token;
	private AppManager app;
	private CustomProgressDialog dialog;
	private String phone;
	/**
	 * Copy of the last loaded order state; clickPay and clickRight switch on it, so it must match
	 * what the buttons currently display.
	 */
	private int state;
	private String emUserName;
	private String name;
	private String valueName;
	private String valueWhat;
	/**
	 * num, Code and pay are only read by pay() to build the payment extras.
	 */
	private int num;
	private int Code;
	private String pay;
	/**
	 * Renders a loaded order and is called again after each successful state change, so every view
	 * it touches is rewritten from the new entity.
	 */
	private OnResponseListener<ResponseEntity<OrderItemEntity>> responseListener = new OnResponseListener<ResponseEntity<OrderItemEntity>>() {
		@Override
		public void onResponse(ResponseEntity<OrderItemEntity> response) {
			// Stops here when the base-class canContinue check fails, leaving the layout hidden
			// and the loading dialog up.
			if (!canContinue()) {
				return;
			}
			OrderItemEntity entity = response.getResult();
			state=entity.getState();
			// Starts with the boy border colour, so any sex value other than 1 or 2 keeps that
			// colour.
			int borderColor=getResources().getColor(R.color.head_border_boy);
			mTvServiceName.setText(entity.getTitle());
			if (type==1) {
				mTvNickName.setText(entity.getReleasedByPeople().getNickname());
				if (!TextUtils.isEmpty(entity.getReleasedByPeople().getPhotourl())) {
					ImageLoader.getInstance().displayImage(entity.getReleasedByPeople().getPhotourl(), mImgHead);
				} 
				if (entity.getReleasedByPeople().getSex()==1) {//1是男孩
					borderColor = getResources().getColor(R.color.head_border_boy);
				}else if (entity.getReleasedByPeople().getSex()==2) {
					borderColor = getResources().getColor(R.color.head_border_gril);
				}
				mImgHead.setBorderColor(borderColor);
				Log.d("d", "phone:"+phone);
				phone=entity.getTaTel();
				Log.d("d", "phone:"+phone);
				// A missing counterpart phone becomes the sentinel "0", which later hides the
				// phone row and shows the no-phone row.
				if (phone==null) {
					phone="0";
					Log.d("d", "phone:"+phone);
				}
				emUserName = entity.getReleasedByPeople().getEmUserName();
				mTvmoney.setText(entity.getPrice()+"   X   "+entity.getServiceNum());
				Log.d("d", "我是买家"+emUserName);
				Log.d("d", "entity.getState()"+entity.getState());
				// Maps each state to the status text and the captions on both buttons; clickPay
				// and clickRight must use the same state numbers, or a caption will trigger the
				// wrong action.
				switch (entity.getState()) {
				case 0:
					mTvDealState.setText("待付款");
					mBtLeft.setText("取消订单");
					mBtRight.setText("付款");
					break;
				case 1:
					mTvDealState.setText("已付款，等待对方接单");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("申请退款");
					break;
				case 2:
					mTvDealState.setText("对方已接单,等待对方服务");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("申请退款");
					break;
				case 3:
					mTvDealState.setText("对方已服务，请确认");
					mBtLeft.setText("申请退款");
					mBtRight.setText("确认服务");
					break;
				case 4:
					mTvDealState.setText("你已取消订单，订单关闭");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				case 5:
					mTvDealState.setText("已退款到“我的钱包”");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				case 6:
					mTvDealState.setText("对方取消订单，已退款到“我的钱包”");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				case 7:
					mTvDealState.setText("已发起退款申请");
					// While the refund request is pending this side has no action, so the whole
					// button row is hidden.
					mLyOthers.setVisibility(View.GONE);
					break;
				case 8:
					mTvDealState.setText("对方同意退款 ，已退款到“我的钱包”");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				case 9:
					mTvDealState.setText("对方拒绝退款");
					mBtLeft.setText("撤销退款");
					mBtRight.setText("联系夜嗨");
					break;
				case 10:
					mTvDealState.setText("订单已完成，下次再约");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				case 11:
					mTvDealState.setText("超时未付款，订单已关闭");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				default:
					break;
				}
			}else{
				mTvNickName.setText(entity.getBuyUserInformation().getNickname());
				if (!TextUtils.isEmpty(entity.getBuyUserInformation().getPhotourl())) {
					ImageLoader.getInstance().displayImage(entity.getBuyUserInformation().getPhotourl(), mImgHead);
				} 
				if (entity.getBuyUserInformation().getSex()==1) {
					borderColor = getResources().getColor(R.color.head_border_boy);
				}else if (entity.getBuyUserInformation().getSex()==2) {
					borderColor = getResources().getColor(R.color.head_border_gril);
				}
				mImgHead.setBorderColor(borderColor);
				mTvWhich.setText("预定人：");
				// The seller side takes the phone from the contact mode field instead, using the
				// same "0" sentinel for null.
				phone=entity.getContactMode()==null?"0":entity.getContactMode();
				emUserName = entity.getBuyUserInformation().getEmUserName();
				mTvmoney.setText(entity.getPrice()+"   X   "+entity.getServiceNum());
				Log.d("d", "我是卖家"+emUserName);
				// Same state numbers with seller-side captions; states 0, 3 and 9 hide the button
				// row because the seller has nothing to do there.
				switch (entity.getState()) {
				case 0:
					mTvDealState.setText("等待对方付款");
					mLyOthers.setVisibility(View.GONE);
					break;
				case 1:
					mTvDealState.setText("对方已付款，请接单");
					mBtLeft.setText("取消订单");
					mBtRight.setText("立即接单");
					break;
				case 2:
					mTvDealState.setText("已接单,请服务");
					mBtLeft.setText("取消订单");
					mBtRight.setText("我已服务");
					break;
				case 3:
					mTvDealState.setText("已服务，待对方确认");
					mLyOthers.setVisibility(View.GONE);
					break;
				case 4:
					mTvDealState.setText("对方取消订单，订单已关闭");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				case 5:
					mTvDealState.setText("对方申请退款，订单已关闭");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				case 6:
					mTvDealState.setText("你已取消订单，订单关闭");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				case 7:
					mTvDealState.setText("对方发起退款申请");
					mBtLeft.setText("拒绝退款");
					mBtRight.setText("同意退款");
					break;
				case 8:
					mTvDealState.setText("已同意退款，订单关闭");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				case 9:
					mTvDealState.setText("拒绝退款");
					mLyOthers.setVisibility(View.GONE);
					break;
				case 10:
					mTvDealState.setText("订单已完成，下次再约");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				case 11:
					mTvDealState.setText("超时未付款，订单已关闭");
					mBtLeft.setVisibility(View.GONE);
					mBtRight.setText("删除");
					break;
				default:
					break;
				}
			}
			Log.d("d", "值：" + entity.getReleasedByPeople().getPhotourl() + ":" + entity.getServiceId()+":"+entity.getId());
			Log.d("d", "值：" + entity.getImgurl().get(0));
			// Only the first image of the order is shown.
			ImageLoader.getInstance().displayImage(entity.getImgurl().get(0),mImgPhoto);
			mTvWhichLine.setText(entity.getOnline());
			Log.d("d", "1");
			Log.d("d", "phone"+phone);
			// Online orders or orders without a phone show the address as "无" and swap the phone
			// row for the no-phone row; otherwise the real address is shown.
			if (entity.getOnline().equals("线上")||phone.equals("0")) {
				mTvAddress.setText("无");
				mLyPhone.setVisibility(View.GONE);
				mLyPhoneNo.setVisibility(View.VISIBLE);
			}else {
				mTvAddress.setText(entity.getAddress());
			}
			Log.d("d", "1");
			mTvServiceTime.setText(entity.getServiceTime());
			mTvOrderNum.setText(entity.getOrderNum());
			// name feeds the call dialog and valueName the payment text; both use the publisher's
			// nickname whatever the viewer side.
			name=entity.getReleasedByPeople().getNickname();
			valueName=entity.getReleasedByPeople().getNickname();

			valueWhat = entity.getTitle();
			num = entity.getServiceNum();
			// The entity id, not the orderId extra, goes into the payment description.
			Code = entity.getId();
			pay=entity.getMoney();
			// The full layout stays hidden until every field above is filled, then the loading
			// dialog closes.
			mLyFull.setVisibility(View.VISIBLE);
			dialog.dismiss();
		}
	};

	@Override
	protected void initActionBarCustom(FrameLayout customLayout) {
		super.initActionBarCustom(customLayout);
		showActionBarLeftAsUp();
	}

	@AfterInject
	protected void initAfterInject() {
		// Done after injection so the API and the AppManager singleton exist before any view
		// callback uses them.
		serviceApiV3 = getApi(NightClubServiceApiV3.class);
		app = AppManager.getInstance();
	}

	@AfterViews
	protected void initAfterViews() {
		// Hidden until the first response arrives, so empty fields are never shown.
		mLyFull.setVisibility(View.INVISIBLE);
		dialog = new CustomProgressDialog(this, "正在加载中...", R.anim.frame2);
		// Without a logged-in user no request is made, the loading dialog is never shown and the
		// layout stays invisible.
		if (app.hasLoginedUser()) {
			dialog.show();
			token = app.getCurrentUser().getOauthToken();
			Log.d("d", "值：" + orderId);
			serviceApiV3.getBuyOrder(token, orderId, null, responseListener,
					errorListener);
		}
		// Gives phone a non-null value before any response has set it.
		phone="";
		}

	@Click(R.id.img_msg)
	protected void clickAddFriend(){
		// The chat is opened with the counterpart's chat user name, stored by responseListener; a
		// guest gets a login toast instead.
		if (app.hasLoginedUser()) {
			Intent intent = new Intent(MyBuyServiceHisBegToRewardDetailActivity.this,
					ChatActivity_.class);
			intent.putExtra("chatType", ChatActivity.CHAT_TYPE_SINGLE);
			intent.putExtra("toEMUsername", emUserName);
			startActivity(intent);
		} else {
			showBaseToast("请先登录", Toast.LENGTH_SHORT);
		}
	}
	
	@Click(R.id.img_phone)
	protected void clickPhone() {
		// Uses the phone and publisher nickname stored by the last response.
		dialogCallPhone(phone, name);
	}

	/**
	 * Asks for confirmation before placing a call to the given number.
	 */
	private void dialogCallPhone(final String phone, String name1) {
		DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case Dialog.BUTTON_POSITIVE:

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					// ACTION_CALL starts the call directly rather than opening the dialer for the
					// user to confirm.
					intent.setData(Uri.parse("tel:" + phone));
					startActivity(intent);

					// 呼叫请求代码

					break;
				case Dialog.BUTTON_NEGATIVE:
					// 取消

					Toast.makeText(MyBuyServiceHisBegToRewardDetailActivity.this, "取消", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("                        \n             是否拨打联系电话？");
		builder.setPositiveButton("拨打", dialogOnClickListener);
		builder.setNegativeButton("取消", dialogOnClickListener);
		builder.create().show();
	}
	//左键
	@Click(R.id.bt_left)
	protected void clickPay(){
		// Left button: for type 1, state 0 maps to code 4, state 3 to code 7 and state 9 to code
		// 10. Other sides use codes 6 and 9; any state not listed does nothing.
		if (type==1) {
			switch (state) {
			case 0:
				showDialog(orderId, 4);
				break;
			case 3:
				showDialog(orderId, 7);
				break;
			case 9:
				showDialog(orderId, 10);
				break;
			default:
				break;
			}
			} else {
			switch (state) {
			case 1:
				showDialog(orderId, 6);
				break;
			case 2:
				showDialog(orderId, 6);
				break;
			case 7:
				showDialog(orderId, 9);
				break;
			default:
				break;
			}
		}
	}
	//右键
	@Click(R.id.bt_right)
	protected void clickRight(){
		// Right button: e.g. type 1 with state 3 maps to code 10, the confirm dialog posts 10 as
		// the new state, and the reloaded order redraws the buttons for it.
		if (type==1) {
			switch (state) {
			// State 0 on this side skips the dialog and goes straight to payment.
			case 0:
					//付款
					pay();
				break;
			case 1:
				showDialog(orderId, 5);
				break;
			case 2:
				showDialog(orderId, 7);
				break;
			case 3:
				showDialog(orderId, 10);
				break;
			case 4:
				showDialog(orderId, 500);
				break;
			case 5:
				showDialog(orderId, 500);
				break;
			case 6:
				showDialog(orderId, 500);
				break;
			case 8:
				showDialog(orderId, 500);
				break;
			case 9:
				showDialog(orderId, 100);
				break;
			case 10:
				showDialog(orderId, 500);
				break;
			case 11:
				showDialog(orderId, 500);
				break;
			default:
				break;
			}
			} else {
			// Seller side: states 1 and 2 advance the order to 2 and 3, state 7 posts 8, and
			// closed states use code 500 to delete.
			switch (state) {
			case 1:
				showDialog(orderId, 2);
				break;
			case 2:
				showDialog(orderId, 3);
				break;
		
			case 4:
				showDialog(orderId, 500);
				break;
			case 5:
				showDialog(orderId, 500);
				break;
			case 6:
				showDialog(orderId, 500);
				break;
			case 7:
				showDialog(orderId, 8);
				break;
			case 8:
				showDialog(orderId, 500);
				break;
	
			case 10:
				showDialog(orderId, 500);
				break;
			case 11:
				showDialog(orderId, 500);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * The state parameter is an action code, not necessarily an order state; the local dialog
	 * variable here is the confirmation dialog, not the loading dialog field.
	 */
	private void showDialog( final int orderId, final int state) {

		final AlertDialog dialog = new AlertDialog.Builder(MyBuyServiceHisBegToRewardDetailActivity.this).create();
		// setContentView on the window is called after show(), so the custom layout replaces the
		// AlertDialog's own content.
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口里的内容,将commondialog的布局加载过来
		window.setContentView(R.layout.commondialog);
		// 设置对话框的位置和大小
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 添加动画
		window.setWindowAnimations(R.style.AnimTop);

		// 获取界面上的视图
		Button cancel = (Button) window.findViewById(R.id.bt_cancel);
		Button confirm = (Button) window.findViewById(R.id.bt_confirm);
		TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
		// Picks the confirmation text for each action code; an unlisted code leaves the layout's
		// default text.
		switch (state) {
		case 2:
			tv_content.setText("立即接单，按约定提供服务！");
			break;
		case 3:
			tv_content.setText("确定已完成服务？");
			break;
		case 4:
			tv_content.setText("你确定要取消订单吗？");
			break;
		case 5:
			tv_content.setText("你确定要申请退款吗？");
			break;
		case 6:
			tv_content.setText("你确定要取消订单吗？");
			break;
		case 7:
			tv_content.setText("你确定要申请退款吗？");
			break;
		case 8:
			tv_content.setText("同意退款，费用就退回对方账户了");
			break;
		case 9:
			tv_content.setText("拒绝退款，对方可能发起？");
			break;
		case 10:
			tv_content.setText("确定完成此订单？");
			break;
		case 100:
			tv_content.setText("联系夜嗨客服，我要投诉");
			break;
		case 500:
			tv_content.setText("订单删除就不会显示了");
			break;
		default:
			break;
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		/** 确认：500 删除订单，100 拨打客服电话，其余值作为新的订单状态提交 */
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (state==500) {
					delOrder(type);
				}else if (state==100) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:000-00000000"));
					startActivity(intent);
				}else{
					// Every other code is posted to the server as the order's new state.
					changeState(state);
					}
				// The dialog closes after any of the three actions, whatever the server answers
				// later.
				dialog.cancel();

			}
		});
		tv_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
	/**
	 * Reads a fresh token from the current user and posts the code for this activity's orderId; a
	 * successful response reloads the order.
	 */
	private void changeState(int state) {
		serviceApiV3.changeState(app.getCurrentUser().getOauthToken(), orderId, state,null,
				changeStateResponseListener, errorListener);
	}
	/**
	 * Sends the viewer-side type extra along with the order id; the result goes to
	 * delResponseListener, errors to ErrorListener.
	 */
	private void delOrder(int type) {
		serviceApiV3.delOrder(app.getCurrentUser().getOauthToken(), orderId, type,null,
				delResponseListener, ErrorListener);
	}
	/**
	 * On success, shows the server message and reloads the order through responseListener, so
	 * state and buttons follow the new state. A non-success code is ignored without feedback.
	 */
	private OnResponseListener<ResponseEntity> changeStateResponseListener = new OnResponseListener<ResponseEntity>() {
		@Override
		public void onResponse(ResponseEntity response) {
			if (!canContinue()) {
				return;
			}
			if (response.getResultCode()==ResponseEntity.CODE_SUCCESS) {
				showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
				if (app.hasLoginedUser()) {
					token = app.getCurrentUser().getOauthToken();
					Log.d("d", "值：" + orderId);
					serviceApiV3.getBuyOrder(token, orderId, null, responseListener,
							errorListener);
				}
			}
		}
	};
	/**
	 * A successful delete closes the screen, since the order no longer exists for this user.
	 */
	private OnResponseListener<ResponseEntity> delResponseListener = new OnResponseListener<ResponseEntity>() {

		@Override
		public void onResponse(ResponseEntity response) {
			if (!canContinue()) {
				return;
			}
			if (response.getResultCode()==ResponseEntity.CODE_SUCCESS) {
				showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
				finish();
			}
		}
	};
	/**
	 * Used only for deletes; it shows the reason but leaves the loading dialog alone.
	 */
	private OnErrorListener ErrorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException e) {
			String msg = LegolasHelper.getErrorReason(e);
			showBaseToast(msg, Toast.LENGTH_SHORT);
		}
	};
	/**
	 * Used for loads and state changes; prefixes a load-error text and closes the loading dialog,
	 * so a failed load does not leave the spinner up.
	 */
	private OnErrorListener errorListener = new OnErrorListener() {

		@Override
		public void onError(LegolasException e) {
			String msg = LegolasHelper.getErrorReason(e);
			showBaseToast("加载出错了," + msg, Toast.LENGTH_SHORT);
			dialog.dismiss();
		}
	};
	
	/**
	 * Opens the payment screen with goods text, description and price built from the last loaded
	 * order.
	 */
	private void pay() { 
	
		Intent intent = new Intent(this, PayDemoActivity_.class);
		// For nickname N, title T and count 2 this gives "N发布的约·T*2".
		String goods = valueName + "发布的约·" + valueWhat + "*" + num;
		intent.putExtra("valueGoods", goods);
		// For user id 12 and entity id 345 the description is "求赏-12-345".
		intent.putExtra("valueDes", "求赏-"+app.getCurrentUser().getUserId() + "-" + Code);
		Log.d("d", "userid:"+app.getCurrentUser().getUserId() + ":" + Code);
		intent.putExtra("valuePrice", ""+ pay);
		startActivity(intent);
	}
}
