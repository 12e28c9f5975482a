/*
 * Shows a list of shop entries below a header view, loaded from a web API, where tapping an entry
 * opens a detail screen and tabs change the query. The first request is sent in the constructor,
 * before any view exists. Its listener releases a CountDownLatch when it finishes, and a
 * background wait on that latch passes control to the UI thread, which fills the adapter or shows
 * an empty or error state. Each reload swaps in a new latch and listener and releases the old
 * latch, so an older waiter sees the mismatch and returns without drawing. The query form is
 * shared by every request, so tab choices carry over.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.BarDetailsActivity_;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.SearchSpaceActivity_;
import com.solnorel.android.nightclub.adapter.HiSpaceAdapter;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.MainV2HiSpaceHeadView;
import com.solnorel.android.nightclub.view.MainV2HiSpaceHeadView_;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.HiSpaceItemEntity;
import com.solnorel.android.nightclub.webapi.form.HiSpacesForm;
import com.solnorel.legolas.request.Request;

import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.fragment_main_v2_hispace)
public class MainV2HiSpaceFragment extends BaseAppFragment {
    /**
     * Request code passed to startActivityForResult for the detail screen and matched by
     * resultTocDetail.
     */
    public final static int REQUESTCODE_FOR_ZAN=0x69;
    private static Logger logger = LoggerFactory.getLogger(MainV2HiSpaceFragment.class);
    @ViewById(R.id.imgbtn_actionbar_menu)
    protected ImageButton mImgActionBarMenu;
    @ViewById(R.id.imgbtn_actionbar_search)
    protected ImageButton mImgActionBarSearch;
    @ViewById(R.id.slhlv_content)
    protected StickyListHeadersListView mSlhlvShops;
    protected FragmentManager fragManager;
    protected LayoutInflater inflater;
    private HiSpaceAdapter adapter;
    private MainV2HiSpaceHeadView mHiSpaceHeadView;
    private AppManager app;
    private int unreadMsg = 0;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Subtracts the list's header views from the position; with the single header added in
            // initAfterViews, position 3 becomes adapter index 2, while a tap on the header gives
            // -1 and is ignored.
            final int index = position - mSlhlvShops.getHeaderViewsCount();
            if (index >= 0) {
            	HiSpaceItemEntity item = adapter.getItem(index);
                // A null item starts a reload instead of opening the detail screen.
                if(item == null){
                	reloadData();
                }else{
                	  Intent intent=new Intent(getActivity(), BarDetailsActivity_.class);
                      intent.putExtra("barId", item.getShopId());
                      startActivityForResult(intent, REQUESTCODE_FOR_ZAN);
                }
            }
        }
    };
    /**
     * Query form reused by every request; the initializer sets its starting type, and tab clicks
     * later overwrite type and order before reloading.
     */
    private HiSpacesForm form=new HiSpacesForm();
    {
    	form.setType("sorce");
    }
	private NightClubServiceApiV2 serviceApiV2;
	private StatusResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>, ResponseEntity<String>> listener;
	/**
	 * Latch for the request now in flight; it is replaced on every reload, and waitForShow
	 * compares against it to tell whether its result is still current.
	 */
	private CountDownLatch countDown;
	private Request request;
	
	/**
	 * Starts loading as soon as the fragment is created, so the response may arrive before or
	 * after the views are ready; the latch covers either order.
	 */
	public MainV2HiSpaceFragment() {
		serviceApiV2 = getApi(NightClubServiceApiV2.class);
    	countDown = new CountDownLatch(1);
    	this.listener = newListener(countDown);
    	request = serviceApiV2.getHiSpaces(form, listener, listener, listener);
    	logger.debug("request:{}",request.getUrl());
	}

	/**
	 * Calls the parent's onFinish before releasing the given latch, so a waiter wakes only after
	 * that handling has run.
	 */
	private StatusResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>, ResponseEntity<String>> newListener(final CountDownLatch latch){
		return new StatusResponseListener<ResponseEntity<PageEntity<HiSpaceItemEntity>>, ResponseEntity<String>>(){
			@Override
		    public void onFinish() {
		        super.onFinish();
		        latch.countDown();
		    }
		};
	}


    @AfterInject
    protected void initAfterInject() {
    	logger.debug("initAfterInject");
        this.fragManager=getChildFragmentManager();
        this.inflater=getActivity().getLayoutInflater();
        adapter=new HiSpaceAdapter(getActivity());
        // Tab clicks change the shared form and reload; the header view is built here so
        // initAfterViews can attach it.
        adapter.setTabClickListener(new HiSpaceAdapter.OnTabClickListener() {
			@Override
			public void onClick(String type, String order) {
				form.setOrder(order);
				form.setType(type);
				reloadData();
			}
		});
        mHiSpaceHeadView = MainV2HiSpaceHeadView_.build(getActivity());
    }

    @AfterViews
    protected void initAfterViews() {
    	logger.debug("initAfterViews");
        app = AppManager.getInstance();

        // Adds the header only when the list has none, so building the views again does not stack
        // a second header and shift the index arithmetic in the item click listener.
        if (mSlhlvShops.getWrappedList().getHeaderViewsCount() <= 0) {
            mSlhlvShops.getWrappedList().addHeaderView(mHiSpaceHeadView);
        }
        mSlhlvShops.getWrappedList().setSelector(R.drawable.selector_list_item);
        mSlhlvShops.getWrappedList().setDivider (getResources().getDrawable(R.drawable.layerlist_list_divider));
        mSlhlvShops.getWrappedList().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.line_height));
        mSlhlvShops.getWrappedList().setCacheColorHint(getResources().getColor(android.R.color.transparent));
        mSlhlvShops.setOnItemClickListener(this.itemClickListener);
        mSlhlvShops.setAdapter(adapter);
        // Starts empty with the loading state, then waits in the background; if the constructor's
        // request has already finished, the wait returns at once.
        adapter.clear();
        adapter.notifyDataSetChanged();
        adapter.getEmptyView().showLoading();
        waitForShow();
    }
    
    @Background
    protected void waitForShow(){
    	// Copies the field before waiting because reloadData may replace it meanwhile; the
    	// identity check afterwards then drops the result of an older request. Any exception from
    	// the wait, interruption included, falls through to that same check.
    	CountDownLatch latch = countDown;
    	try {
			latch.await();
		} catch (Exception e) {
		}
    	if (latch != countDown) {
    		return;
    	}
    	show();
    }
    
    @UiThread
    protected void show(){
    	// A failed call or missing response shows a plain error; an unsuccessful response shows
    	// the listener's error message; a success with content is appended; a success without
    	// content shows the empty state and offers the city dialog.
    	ResponseEntity<PageEntity<HiSpaceItemEntity>> response = listener.getSuccessResponse();
    	if(listener.isSuccess() && response != null){
    		if(response.isSuccess()){ // 成功
    			if (response.getResult() != null && response.getResult().hasContent()) {
    				adapter.addAll(response.getResult().getContent());
                }else{ // 数据为空,没有活动列表
                	adapter.getEmptyView().showResultEmpty();
                	showCityNotSupportDialog();
                }
    		}else{ // 失败
    			adapter.getEmptyView().showResultError(listener.getErrorMsg());
    		}
    	}else{ // 接口失败
    		adapter.getEmptyView().showResultError();
    	}
    }
    
    
    @OnActivityResult(REQUESTCODE_FOR_ZAN)
    protected void resultTocDetail(int resultCode, Intent data){
    	// Reloads only when the detail screen returns RESULT_OK together with an intent.
    	if(resultCode == Activity.RESULT_OK){
    		if(data != null){
    			reloadData();
    		}
    	}
    	
    }
    
    private void reloadData(){
    	// Latch and listener are swapped before anything else, so the old waiter, once released,
    	// finds a different latch in the field.
    	CountDownLatch oldCountDown = countDown;
    	countDown = new CountDownLatch(1);
    	listener = newListener(countDown);
    	// Only now release any thread still waiting on the old latch, so it sees the new latch and
    	// returns without showing, and is not left blocked forever.
    	oldCountDown.countDown();
    	adapter.clear();
    	adapter.getEmptyView().showLoading();
    	waitForShow();
    	// The new request reports to the new listener, so its finish releases only the waiter
    	// started just above.
    	request = serviceApiV2.getHiSpaces(form, listener, listener, listener);
    	logger.debug("request:{}",request.getUrl());
    }
    
    /**
     * 切换城市
     */
    public void switchcity(){
    	// Reloads with the form as it stands, keeping the current type and order.
    	reloadData();
    }
    
    @Click(R.id.imgbtn_actionbar_menu)
    protected  void clickActionBarMenu(){
        // Opens the sliding menu only when the host is MainActivityV2; any other host ignores the
        // click.
        Activity activity=getActivity();
        if (activity instanceof MainActivityV2){
            ((MainActivityV2)activity).toggleSlidingMenu(true);
        }
    }
    
    @Click(R.id.imgbtn_actionbar_search)
    protected void clickActionBarSearch(){
    	startActivity(new Intent(getActivity(), SearchSpaceActivity_.class));
    }
    
    @Override
    public void onResume() {
    	super.onResume();

    }
    /**
     * 弹出城市不支持窗体
     */
    private void showCityNotSupportDialog(){

    	// Built anew on every empty result, so each empty reload can show it again. Confirm calls
    	// setSwitchHz and reloads, and both buttons close the dialog.
    	final Dialog dialog = new Dialog(getActivity(),R.style.Widget_Dialog);
        dialog.setContentView(R.layout.layout_city_not_support_dialog);
    	
    	Button mBtnOk=(Button) dialog.findViewById(R.id.btn_ok);
    	Button mBtnNo=(Button) dialog.findViewById(R.id.btn_no);
    	TextView cityNotSupportText=(TextView) dialog.findViewById(R.id.citynotsupport);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().setSwitchHz();
				reloadData();
				dialog.cancel();
				dialog.dismiss();
			}
		});
		
		mBtnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		dialog.show();
    }
}
