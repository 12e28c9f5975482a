/*
 * Shows one bar's details screen, identified by the barId extra. After the views are injected, it
 * requests the shop details once, and the response listener fills the text, stars, follow heart
 * and staff gallery. The response also stores shared state that later click handlers read: chat
 * room id and name, activity name and URL, coordinates, follow count and the market id. Most
 * actions first require a logged-in user and otherwise show a "please log in" toast. Server calls
 * report back through listener objects that check canContinue() before touching the UI.
 */
package com.solnorel.android.nightclub.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.LocationMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.manager.AppLocation;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.view.BarDeatilsHeadView;
import com.solnorel.android.nightclub.view.BarDeatilsHeadView_;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.ShopDetailsEntity;
import com.solnorel.android.nightclub.webapi.entity.ShopgzItemEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;
import com.solnorel.android.nightclub.widget.SystemStatusManager;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.OnRequestListener;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntegerRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_bar_detail)
public class BarDetailsActivity extends BaseAppActivity {

    private static Logger logger = LoggerFactory.getLogger(BarDetailsActivity.class);

    /**
     * Replaced in initAfterViews by a newly built instance, so the injected view is not what this
     * field holds afterwards.
     */
    @ViewById(R.id.bar_details_view) protected BarDeatilsHeadView barDetailsView;

    @ViewById(R.id.tv_details_datenum) protected TextView mTvDateNum;
    @ViewById(R.id.id_gallery) protected LinearLayout mGallery;

    @ViewById(R.id.layout_bar_name) protected TextView barName;
    @ViewById(R.id.layout_sorce) protected TextView barScore;
    @ViewById(R.id.layout_star_one) protected ImageView starOne;
    @ViewById(R.id.layout_star_two) protected ImageView starTwo;
    @ViewById(R.id.layout_star_three) protected ImageView starThree;
    @ViewById(R.id.layout_star_four) protected ImageView starFour;
    @ViewById(R.id.layout_star_five) protected ImageView starFive;
    @ViewById(R.id.layout_detail_heart) protected ImageView imgHeart;
    @ViewById(R.id.layout_txt_wantgo) protected TextView wantGoTxt;
    @ViewById(R.id.layout_activity) protected TextView barActivity;
    @ViewById(R.id.layout_address) protected TextView address;
    @ViewById(R.id.layout_worktime) protected TextView workTime;
    @ViewById(R.id.layout_label) protected TextView shopLabel;
    @ViewById(R.id.layout_brief) protected TextView brief;
    @ViewById(R.id.yc1) protected LinearLayout yc1;
    @ViewById(R.id.yc2) protected LinearLayout yc2;

    /**
     * Passed in by the launching Intent; used as the bar id in the details, follow, check-in and
     * web page URLs.
     */
    @Extra protected int barId;
    /**
     * Filled from the details response; stays 0 until that response succeeds, so opening the map
     * earlier uses 0,0.
     */
    private float Latitude;
    private float Longitude;
    private String activityName;
    private String activityUrl;

    @IntegerRes(R.integer.index_ad_display_width) protected int AD_DISPLAY_WIDTH;
    @IntegerRes(R.integer.index_ad_display_height) protected int AD_DISPLAY_HEIGHT;
    @ViewById(R.id.layout_amoy_wine) protected LinearLayout btnAmoyWine;
    @ViewById(R.id.layout_enter_scene) protected LinearLayout btnEnterScene;

    private NightClubServiceApiV2 api;
    private NightClubServiceApiV3 serviceApiV3;
    private AppManager app ;
    private String url;
    private String chatRoomName;
    private String chatRoomId;
    /**
     * Local copy of the follow count; the follow toggle changes it by one so the "people want to
     * go" text updates without reloading details.
     */
    private int numGz;
    private LayoutInflater mInflater;
    private int[] mImgIds;
    private boolean flag = true;

    private boolean display;
	private int postSize;
	private MediaPlayer mediaPlayer;

	@Override
    protected void initActionBarCustom(FrameLayout customLayout) { }
	
    /**
     * Runs before the views exist, so only non-view state such as the AppManager singleton is set
     * here.
     */
    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");
        app = AppManager.getInstance();
        
    }

    /**
     * The API handles must be assigned before the details request, because the response and click
     * handlers all reuse these same fields.
     */
    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");
        api = getApi(NightClubServiceApiV2.class);
        serviceApiV3 =  getApi(NightClubServiceApiV3.class);
        barDetailsView = BarDeatilsHeadView_.build(this);
        showActionBarLeftAsUp();
        mInflater = LayoutInflater.from(this);
        // Starts the only load of the screen; every field that the click handlers read is filled
        // only when this request succeeds.
        api.getShopDetails(getBarId(), null, responseListener, errorListener);
	}

	/**
	 * Fills the screen from a successful response; a null response, a failed result or a null
	 * result instead logs the error tip and shows it in a toast.
	 */
	private OnResponseListener<ResponseEntity<ShopDetailsEntity>> responseListener = new OnResponseListener<ResponseEntity<ShopDetailsEntity>>() {
		@Override
		public void onResponse(ResponseEntity<ShopDetailsEntity> response) {
			// Skips all UI work once the activity can no longer continue, for example after it has
			// finished before the reply arrives.
			if (canContinue()) {
				if (response != null && response.isSuccess() && response.getResult() != null) {
					ShopDetailsEntity shopDetails = response.getResult();
					
					setTitle(shopDetails.getName());

					chatRoomName = shopDetails.getName();
					mTvDateNum.setText(shopDetails.getDateNum() + "个派对");
					barName.setText(shopDetails.getName());
					barScore.setText(shopDetails.getScore() + "分");
					// The score arrives as a string and must be numeric, because Float.parseFloat
					// throws NumberFormatException otherwise.
					setStar(Float.parseFloat(shopDetails.getScore()));

					imgHeart.setSelected(shopDetails.getIsLike());
					Log.d("d", "like"+shopDetails.getIsLike());
					imgHeart.setOnClickListener(likeClickListener);
					// The heart carries the whole details entity as its tag; likeClickListener
					// only sends the follow request when that tag is present.
					imgHeart.setTag(shopDetails);
					wantGoTxt.setText(shopDetails.getBarFollow() + "人想去");
					numGz = shopDetails.getBarFollow();

					barActivity.setText(shopDetails.getActivityName());
					activityName = shopDetails.getActivityName();
					activityUrl = shopDetails.getActivityUrl();
					address.setText("酒吧地址："+shopDetails.getAddress());
					workTime.setText(shopDetails.getWorkTime());
					shopLabel.setText(shopDetails.getShoplabel());
					brief.setText("酒吧简介："+shopDetails.getDescription());
					setChatRoomId(shopDetails.getChatRoomId());
					// The two VIP-only sections are shown only when isVip equals 1 and are left as
					// the layout defines them otherwise.
					if(shopDetails.getisVip()==1){
						yc1.setVisibility(View.VISIBLE);
						yc2.setVisibility(View.VISIBLE);
					}
					List<ShopDetailsEntity.Market> marketList = shopDetails.getMarket();
			        // Adds one gallery item per market entry; a null or empty list adds a single
			        // default-head item with "暂无" text and no click listener.
			        if(marketList != null && marketList .size() > 0){
			        	for (ShopDetailsEntity.Market mk : marketList) {
			        		// Inflated with attachToRoot false so the layout parameters come from
			        		// mGallery, then added explicitly with addView.
			        		View view = mInflater .inflate(R.layout.activity_detail_gallery_item, mGallery, false );
			        		CircleImageView img = (CircleImageView) view .findViewById(R.id.id_index_gallery_item_image);
			        		img.setImageResource(R.drawable.default_head);
			                TextView txt = (TextView) view .findViewById(R.id.id_index_gallery_item_text);
			                if(!TextUtils.isEmpty(mk.getImgUrl())){
			                	ImageLoader.getInstance().displayImage(mk.getImgUrl(), img);
			                }
			                txt.setText(mk.getNickName());
			                int borderColorResId = mk.getSex() ==1?R.color.head_border_boy:R.color.head_border_gril;
			                img.setBorderColor(getResources().getColor(borderColorResId));
			                img.setOnClickListener(onClickListener);
			                // The tag links the avatar to its market entry so onClickListener can
			                // read that entry's phone number and nickname.
			                img.setTag(mk);
			                mGallery.addView(view);
			        	}
			        }else{
			        	View view = mInflater .inflate(R.layout.activity_detail_gallery_item, mGallery, false );
		        		CircleImageView img = (CircleImageView) view .findViewById(R.id.id_index_gallery_item_image);
		        		img.setImageResource(R.drawable.default_head);
		                TextView txt = (TextView) view .findViewById(R.id.id_index_gallery_item_text);
		                txt.setText("暂无");
		                mGallery.addView(view);
			        }
			        // Kept so the call-report request in showCallDialog can name the shop; it
			        // stays 0 until details load.
			        marketId  = shopDetails.getShopId();
			        Latitude = shopDetails.getLatitude();
			        Longitude = shopDetails.getLongitude();
				}else{
					logger.error("onResponse has error : {}",response != null ? response.getErrorTip() : null);
			        showBaseToast("出错了:"+(response != null ? response.getErrorTip() : ""), Toast.LENGTH_SHORT);
				}
	        }
		}
	};
	private long marketId;

	private void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

    /**
     * Opens the call dialog for a tapped gallery avatar, but only for a logged-in user and only
     * when the tag is a market entry.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof ShopDetailsEntity.Market) {
                ShopDetailsEntity.Market mk = (ShopDetailsEntity.Market) obj;
                if(AppManager.getInstance().hasLoginedUser()){
                	String phone = mk.getPhone();
                	String name = mk.getNickName();
                	showCallDialog(phone, name);
                }else{
                	showBaseToast("请先登录", Toast.LENGTH_LONG);
                }
            }
        }
    };

    /**
     * Toggles following the bar; sends 2 when the heart is already selected and 1 when it is not,
     * and ShopgzListener flips the heart only after the server reports success.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShopgzListener listener;
            if (!app.hasLoginedUser()) {
                showBaseToast("您还没有登录", Toast.LENGTH_LONG);
            } else {
                Object obj = v.getTag();
                if (obj != null && obj instanceof ShopDetailsEntity) {
                    ShopDetailsEntity item = (ShopDetailsEntity) obj;
                    listener = new ShopgzListener(item);
                    // Only the heart's id is handled, so this listener does nothing if it is
                    // attached to any other view.
                    switch (v.getId()) {
                        case R.id.layout_detail_heart:
                            if (imgHeart.isSelected()) {
                                api.shopgz(getBarId(), 2, null, listener, listener);
                            } else {
                                api.shopgz(getBarId(), 1, null, listener, listener);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    public int getBarId(){
    	return barId;
    }
    
    // Each star covers two points; a partly reached star is shown as half
    private void setStar(float score){
    	starOne.setImageResource(R.drawable.whitestar);
        starTwo.setImageResource(R.drawable.whitestar);
        starThree.setImageResource(R.drawable.whitestar);
        starFour.setImageResource(R.drawable.whitestar);
        starFive.setImageResource(R.drawable.whitestar);
        	if(score != 0.0){
        		starOne.setImageResource(R.drawable.redstar);
        		if(score < 2.0){
        			starOne.setImageResource(R.drawable.whitestar5);
        		}else if(score == 2.0){
        			
        		}else{
        			starTwo.setImageResource(R.drawable.redstar);
	        		if(score < 4.0){
	        			starTwo.setImageResource(R.drawable.whitestar5);
	        			}else if(score == 4.0){
	        				
	        			}else{
	        				starThree.setImageResource(R.drawable.redstar);
			        		if(score < 6.0){
			        			starThree.setImageResource(R.drawable.whitestar5);	
			        			}else if(score == 6.0){
			        				
			        			}else{
			        				starFour.setImageResource(R.drawable.redstar);
					        		if(score < 8.0){
					        			starFour.setImageResource(R.drawable.whitestar5);	
					        			}else if(score == 8.0){
					        				
					        			}else{
					        				starFive.setImageResource(R.drawable.redstar);
							        		if(score < 10.0){
							        			starFive.setImageResource(R.drawable.whitestar5);	
							        			}
					        			}
			        			}
	        			}
	        		
        		}
        		
        	}
        
    }
    
    
    /**
     * Set from the details response; enterScene passes this value as the chat target, so it is
     * null until details load.
     */
    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }
    
    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super.onBackPressed().
        finish();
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
    
    /**
     * Opens the certification web page for this bar in the in-app web view, for logged-in users
     * only.
     */
    @Click(R.id.layout_renzheng)
    protected  void renzheng(){
    	if(AppManager.getInstance().hasLoginedUser()){
    		Intent intent = new Intent(this, AppWebViewActivity_.class);
    		intent.putExtra("URL", UrlManager.getRenzhengUrl(getBarId()));
    		startActivity(intent);
    	}else{
    		showBaseToast("请先登录", Toast.LENGTH_LONG);
    	}
    }
    
    /**
     * The positive button places the call and reports it to the server with the user's token and
     * marketId; the negative button only shows a "cancel" toast.
     */
    private void showCallDialog(final String phone,String name) {
        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                    	// Uses the CALL action, which dials straight away instead of opening the
                    	// dialer, with the phone number appended to a tel: URI.
                    	Intent intent = new Intent();  
                        intent.setAction("android.intent.action.CALL");  
                        intent.setData(Uri.parse("tel:" + phone));  
                        startActivity(intent);
                        String token = BarDetailsActivity.this.app.getCurrentUser().getOauthToken();
                        // Passes null as the response listener, so a successful report is ignored
                        // and only errors reach CallErrorListener.
                        serviceApiV3.CallMarket(token, marketId, CallRequestListener, null, CallErrorListener);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Toast.makeText(BarDetailsActivity.this, "取消", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The leading spaces pad the name and question lines inside the dialog message.
        builder.setMessage("                        "+name+"\n             是否拨打订座电话？");
        builder.setPositiveButton("拨打", dialogOnClickListener);
        builder.setNegativeButton("取消",dialogOnClickListener);

        builder.create().show();
	}
    
    @Click(2131558530)
    protected void ruzhu(){
    	if(AppManager.getInstance().hasLoginedUser()){
    		Intent intent = new Intent(this, AppWebViewActivity_.class);
    		intent.putExtra("URL", UrlManager.getRuzhuUrl(getBarId()));
    		startActivity(intent);
    	}else{
    		showBaseToast("请先登录", Toast.LENGTH_LONG);
    	}
    }
    
    /**
     * One instance is created per heart tap; it holds the details entity that was tagged on the
     * heart and serves as both the response and error listener for that request.
     */
    private class ShopgzListener implements OnRequestListener, OnResponseListener<ResponseEntity<ShopgzItemEntity>>, OnErrorListener {

        private ShopDetailsEntity record;

        private ShopgzListener(ShopDetailsEntity record) {
            this.record = record;
        }

        @Override
        public void onRequest(Request request) {
            if (!canContinue()) {
            }
        }

        @Override
        public void onResponse(ResponseEntity<ShopgzItemEntity> response) {
            if (canContinue()) {
                // A null response means the follow failed, and a response that is not successful
                // shows "already followed"; the heart is left unchanged in both cases.
                if (response == null) {
                    showBaseToast("关注失败", Toast.LENGTH_SHORT);
                } else {
                    if (!response.isSuccess()) {
                        showBaseToast("已经关注过了", Toast.LENGTH_SHORT);
                    } else {
                        if (record != null) {
                            // Flips the heart and adjusts the count to match. For example, with
                            // numGz 10 and the heart off, a success selects the heart and shows
                            // 11, and the next successful tap shows 10 again.
                            imgHeart.setSelected(!imgHeart.isSelected());
                            if(imgHeart.isSelected()){
                            	numGz = numGz+1;
                            	wantGoTxt.setText(numGz + "人想去");
                            }else{
                            	numGz = numGz-1;
                            	wantGoTxt.setText(numGz + "人想去");
                            }
                            // Returns RESULT_OK with result "OK" so the caller can tell the follow
                            // state changed; it is set again on each successful toggle.
                            Intent intent = new Intent();
                            intent.putExtra("result", "OK");
                            setResult(RESULT_OK, intent);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(LegolasException error) {
            if (canContinue()) {
                hideBaseLoadingDialog();
                String text = LegolasHelper.getErrorReason(error);
                showBaseToast("操作失败:" + text, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Handles a failed details load; unlike the other error listeners it shows the toast without
     * checking canContinue().
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException error) {
            String text = LegolasHelper.getErrorReason(error);
            showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
        }
    };
    
    @Click(R.id.layout_enter_scene)
    protected void enterScene(){
    	if(AppManager.getInstance().hasLoginedUser()){
    		String token = AppManager.getInstance().getCurrentUser().getOauthToken();
			serviceApiV3.getKeepMyFoot(token, getBarId(), KeepRequestListener, null, KeepErrorListener);
    		Intent intent = new Intent(this, ChatActivity_.class);
            // The chat screen receives the room id from the details response, the bar id, the room
            // chat type and the bar name as the room name.
            intent.putExtra("toEMUsername", getChatRoomId());
            intent.putExtra("RoomId", getBarId());
            intent.putExtra("chatType", ChatActivity.CHAT_TYPE_ROOM);
            intent.putExtra("chatRoomName", chatRoomName);
            startActivity(intent);
    	}else{
    		showBaseToast("请先登录", Toast.LENGTH_SHORT);
    	}
    }
    
    @Click(R.id.layout_amoy_wine)
    protected void buyvipcard(){
    	if(AppManager.getInstance().hasLoginedUser()){
    		Intent intent = new Intent(this, AppWebViewActivity_.class);
	        UrlManager.getInstance();
			intent.putExtra("URL", UrlManager.wallet());
	        startActivity(intent);
    	}else{
    		showBaseToast("请先登录", Toast.LENGTH_LONG);
    	}
    }
    
    @Click(R.id.layout_activity)
    protected void enterActivity(){
    	// Does nothing when the activity name equals the "暂无活动" placeholder text or no URL was
    	// received, including before details load.
    	if("暂无活动".equals(activityName) || TextUtils.isEmpty(activityUrl)){
    		return;
    	}
    	Intent intent = new Intent(this, AppWebViewActivity_.class);
        intent.putExtra("URL", activityUrl);
        startActivity(intent);
    }
    
    @Click(R.id.layout_openmap)
    protected void openBaiduMap() {
    	AppLocation appLoc = AppManager.getInstance().getAppLocation();
    	String address = appLoc.getCityname(true);
    	double latitude = Latitude;
    	double longitude = Longitude;
    	LocationMessageBody locBody = new LocationMessageBody(address, latitude, longitude);
        openMap(locBody);
    }

    private void openMap(LocationMessageBody locBody) {
        // Coordinates are written with six decimals, so latitude 31.2 becomes "31.200000". The URI
        // names gcj02 as the coordinate type and this app's package as src.
        String uriFormat = "intent://map/geocoder?location=%.6f,%.6f&coord_type=gcj02&src=%s#Intent;scheme=bdapp;package=" +
                "com.baidu.BaiduMap;end";
        String uri = null;
        try {
            String src = getPackageName();
            uri = String.format(uriFormat, locBody.getLatitude(), locBody.getLongitude(), src);
            logger.debug("uri:{}", uri);
            Log.d("d", "uri:"+uri);
            // parseUri turns the intent: URI into an Intent for the map app that the URI names,
            // and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
            Intent intent = Intent.parseUri(uri, Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Throwable e) {
            showBaseToast(R.string.chat_install_baidumap);
        }
    }
    
    /**
     * Passed to the call-report request; it takes no action on the request.
     */
    private OnRequestListener CallRequestListener = new OnRequestListener() {
		@Override
		public void onRequest(Request request) {
			if (!canContinue()) {
			}
		}
	};
	/**
	 * Hides the loading dialog on a call-report error only while the activity can continue, and
	 * shows the user no message.
	 */
	private OnErrorListener CallErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			if (canContinue()) {
				hideBaseLoadingDialog();
			}
		}
	};
    
    
    /**
     * Passed to the visit-recording request in enterScene; it takes no action on the request.
     */
    private OnRequestListener KeepRequestListener = new OnRequestListener() {
		@Override
		public void onRequest(Request request) {
			if (!canContinue()) {
			}
		}
	};
	/**
	 * Hides the loading dialog when the visit-recording request fails, but only while the activity
	 * can continue; the chat screen has already been started by then.
	 */
	private OnErrorListener KeepErrorListener = new OnErrorListener() {
		@Override
		public void onError(LegolasException error) {
			if (canContinue()) {
				hideBaseLoadingDialog();
			}
		}
	};

}
