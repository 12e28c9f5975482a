/*
 * Header strip whose tiles each open a web page. Every click handler builds an intent for
 * AppWebViewActivity_, puts an address from the UrlManager singleton under the "URL" extra, and
 * hands it to the private startActivity helper. AndroidAnnotations handles inflation, the search
 * field binding and click routing through the EViewGroup, ViewById and Click annotations. The
 * context kept by each constructor is used both to build the intents and to launch them.
 */
package com.solnorel.android.nightclub.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.manager.UrlManager;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.layout_nighthi_header)
public class NighthiHeaderView extends LinearLayout {
	@ViewById(R.id.et_search)protected EditText mEtSearch;
	
	/**
	 * Fetched once when the view is built; each handler asks it for its address only when the
	 * click happens.
	 */
	private UrlManager urls = UrlManager.getInstance();
	private Context context;

	public NighthiHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public NighthiHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public NighthiHeaderView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Launches through the context stored at construction. An Activity context starts the page in
	 * the current task, and any other context gets the new-task flag first.
	 */
	private void startActivity(Intent intent) {
		if (context instanceof Activity) {
			context.startActivity(intent);
		} else {
			// a non-Activity context needs a new task to start an activity
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Click(R.id.layout_nearby)
	protected void clickItemHiNearbar(){
	}
	
	@Click(R.id.layout_book)
	protected void clickItemBook(){
		// The six handlers below share this shape and differ only in the UrlManager method, so all
		// of them pass their address under the same "URL" key.
		Intent intent = new Intent(context, AppWebViewActivity_.class);
		intent.putExtra("URL", urls.nighthiDingTai());
		startActivity(intent);
	}
	
	@Click(R.id.layout_activitys)
	protected void clickItemActivitys(){
		Intent intent = new Intent(context, AppWebViewActivity_.class);
		intent.putExtra("URL", urls.nighthiActivitys());
		startActivity(intent);
	}
	
	@Click(R.id.layout_tables)
	protected void clickItemTables(){
		Intent intent = new Intent(context, AppWebViewActivity_.class);
		intent.putExtra("URL", urls.nighthiGroupTable());
		startActivity(intent);
	}
	
	@Click(R.id.layout_marketing)
	protected void clickItemMarketing(){
		Intent intent = new Intent(context, AppWebViewActivity_.class);
		intent.putExtra("URL", urls.nighthiRankingMarket());
		startActivity(intent);
	}
	
	@Click(R.id.layout_vipcard)
	protected void clickItemVipCard(){
		Intent intent = new Intent(context, AppWebViewActivity_.class);
		intent.putExtra("URL", urls.nighthiVipCard());
		startActivity(intent);
	}
	
	@Click(R.id.layout_order)
	protected void clickItemOrder(){
		Intent intent = new Intent(context, AppWebViewActivity_.class);
		intent.putExtra("URL", urls.nighthiSetTable());
		startActivity(intent);
	}
}
