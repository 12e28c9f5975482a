/*
 * Shows a paged list of rent-time posts under a header of filters, where three ints (oneClass,
 * twoClass, threeClass) pick the category, the invite or reward type and the gender view. The
 * constructor preloads a list into listener, whose onFinish releases countDown; waitForShow waits
 * on a background thread and then has show() fill the adapter on the UI thread, unless
 * responseListener has already shown a first page. initAfterViews wires the header, adapter,
 * scroll paging and pull-to-refresh, and starts its own request answered by responseListener and
 * errorListener. Every filter change goes through request(), which resets the shared form to the
 * start page so the answer replaces the list. Taps on rows, avatars and the publish control open
 * other activities, most of them only for a logged-in user.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.MainActivityV2;
import com.solnorel.android.nightclub.activity.PersonalCenterActivity_;
import com.solnorel.android.nightclub.activity.PushImageTopicActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.personcenter.MyPersonCenterActivity_;
import com.solnorel.android.nightclub.activity.renttime.RentTimeSellActivity_;
import com.solnorel.android.nightclub.activity.renttime.RentTimeSellDetailsActivity_;
import com.solnorel.android.nightclub.adapter.RentTimeAdapter;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.helper.LegolasHelper;
import com.solnorel.android.nightclub.listener.StatusResponseListener;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.view.EmptyView;
import com.solnorel.android.nightclub.view.RentTimeHeadView;
import com.solnorel.android.nightclub.view.RentTimeHeadView_;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV2;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.PageEntity;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.OrderItemEntity;
import com.solnorel.android.nightclub.webapi.entity.RentTimeItemEntity;
import com.solnorel.android.nightclub.webapi.form.PageForm;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.request.Request;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 外带主页的Fragment
 * 
 */
@EFragment(R.layout.activity_renttime_mian)
public class MainV2RentTimeFragment extends BaseAppFragment {

	/**
	 * Logs under the category of the class passed here, MainV2HiBarFragment, so this fragment's
	 * debug and error lines appear under that name.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(MainV2HiBarFragment.class);
	/**
	 * Set in initAfterInject. The publish, dialog and row-button listeners read it to check login,
	 * so they must not fire before injection has run.
	 */
	private AppManager app;
	/**
	 * 请求
	 */
	private Request request;

	/**
	 * The spinner is turned on in onRefresh and turned off again by both responseListener and
	 * errorListener, so every refresh ends with it hidden.
	 */
	@ViewById(R.id.layout_swipe_refresh)
	protected SwipeRefreshLayout mLayoutSwipeRefresh;
	@ViewById(R.id.lv_content)
	protected ListView mLvContent;
	@ViewById(R.id.empty_view)
	protected EmptyView emptyView;

	/**
	 * Created in initAfterViews. Rows are put into it only by responseListener and show(), and
	 * both clear it first when they start a fresh list.
	 */
	private RentTimeAdapter adapter;
	/**
	 * Built once in initAfterInject with the activity context. It is added to the list as a
	 * header, and all the filter listeners below read and restyle its child views.
	 */
	protected RentTimeHeadView RentTimeHeadView;

	/**
	 * Attached to mTvIssue in initAfterViews. A logged-in user gets the sell screen with
	 * whichActivty 1; anyone else is sent to sign-in.
	 */
	private OnClickListener pushListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// 必须登录才能发布外带。
			if (app.hasLoginedUser()) {
				intent = new Intent(getActivity(), RentTimeSellActivity_.class);
				intent.putExtra("whichActivty", 1);
			} else {
				intent = new Intent(getActivity(), SigninActivity_.class);
			}

			startActivity(intent);
		}
	};

	/**
	 * One PageForm shared by every list request. Its page number holds the paging state: nextPage
	 * on scroll, reset to START_PAGE_NUM on refresh or any filter change, and stepped back by one
	 * when a next-page request fails.
	 */
	private PageForm form = new PageForm();

	/**
	 * True only between a scroll-triggered page request and its answer. While it is set, onScroll
	 * sends nothing more, so one bottom reach yields one request.
	 */
	private boolean isLoadingMore;
	/**
	 * Cleared when a page after the first comes back empty, which stops scroll paging. The next
	 * first page sets it true again, so a refresh or filter change re-enables paging.
	 */
	private boolean hasMorePages = true;
	/**
	 * Set when responseListener receives a first page. show() checks it so a preload result
	 * arriving later cannot overwrite a list that is already newer.
	 */
	private boolean firstPageShown;

	private NightClubServiceApiV2 serviceApiV2 = getApi(NightClubServiceApiV2.class);
	private NightClubServiceApiV3 serviceApiV3 = getApi(NightClubServiceApiV3.class);

	/**
	 * Field initializers run before this body, so serviceApiV3, listener and countDown already
	 * exist even though some are declared further down. The preload starts before any view exists,
	 * with oneClass, twoClass and threeClass still at their default 0 because initAfterViews has
	 * not run yet. Its result stays in listener until show() reads it.
	 */
	public MainV2RentTimeFragment() {
		// 预加载列表，加载结束后由 listener 释放 waitForShow
		serviceApiV3.getRentTimeList(form, oneClass, twoClass, threeClass,
				listener, listener, listener);
	}

	/**
	 * Runs after injection but before the views are bound, so the header is ready by the time
	 * initAfterViews adds it to the list.
	 */
	@AfterInject
	protected void initAfterInject() {
		logger.debug("initAfterInject");
		// 这是初始化全局变量的接口
		app = AppManager.getInstance();
		RentTimeHeadView = RentTimeHeadView_.build(getActivity());
	}

	/** VIEW 已经加载完毕后调用的方法，用来传递数据刷新UI */
	@AfterViews
	protected void initAfterViews() {
		// Default filters: every category (0), twoClass 2, which mBtInviteListener also sets and
		// which matches the invite button selected below, and threeClass 0, which reFlashState
		// labels as "全部".
		logger.debug("initAfterViews");
		oneClass = 0;
		twoClass = 2;
		threeClass = 0;
		RentTimeHeadView.mBtInvite.setSelected(true);
		RentTimeHeadView.mBtReward.setSelected(false);
		RentTimeHeadView.mImgAll.setSelected(true);
		RentTimeHeadView.mTvAll.getResources().getColor(R.color.TextColorWhite);
		// The header is added only if the list has none yet, so running this again cannot stack a
		// second copy. It is also added before setAdapter, which older Android versions require
		// for header views.
		if (mLvContent.getHeaderViewsCount() <= 0) {
			mLvContent.addHeaderView(RentTimeHeadView);
		}
		adapter = new RentTimeAdapter(getActivity());
		// mTvIssue is injected by @ViewById further down. Those views are bound before @AfterViews
		// runs, so the field is already set here.
		mTvIssue.setOnClickListener(pushListener);
		mLvContent.setAdapter(adapter);
		// clickListener expects the clicked view's tag to be an OrderItemEntity and acts only on
		// R.id.img_head.
		adapter.setOnClickListener(clickListener);

		mLvContent.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fetches the next page once the last visible row reaches totalItemCount, which
				// also counts the header row; a list of the header alone asks for nothing. Paging
				// stops once form.getPage() reaches 10.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount > mLvContent.getHeaderViewsCount() && form.getPage() < 10
						&& !isLoadingMore && hasMorePages) {
					// Example: the form starts at the start page; the user scrolls to the bottom,
					// the form moves to the next page, and isLoadingMore is set before the request
					// goes out, so the scroll callbacks that follow at once do not send it again.
					form.nextPage();
					isLoadingMore = true;
					serviceApiV3.getRentTimeList(form, oneClass, twoClass,
							threeClass, null, responseListener, errorListener);
				}
			}
		});

		// 进行一系列的设置
		mLayoutSwipeRefresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A reset to the start page makes the answer a first page, which responseListener
				// uses to clear the adapter and re-enable paging.
				form.setPage(PageForm.START_PAGE_NUM);
				// listener is passed in the same first slot the preload uses. Its onFinish counts
				// countDown down again, which has no effect once the latch is at zero.
				serviceApiV3.getRentTimeList(form, oneClass, twoClass,
						threeClass, listener, responseListener, errorListener);
				mLayoutSwipeRefresh.setRefreshing(true);
			}

		});

		// At this point the adapter is still empty, so this only redraws an empty list.
		adapter.notifyDataSetChanged();

		// waitForShow is @Background, so this call returns at once and setup goes on while the
		// preload is still running.
		waitForShow();
		// Each category image gets its own listener. Each one writes a fixed oneClass value,
		// restyles the header and reloads from the start page.
		RentTimeHeadView.mImgAll.setOnClickListener(mLyAllListener);
		RentTimeHeadView.mImgDrink.setOnClickListener(mLyDrinkListener);
		RentTimeHeadView.mImgKsong.setOnClickListener(mLyKsongListener);
		RentTimeHeadView.mImgMovies.setOnClickListener(mLyMoviesListener);
		RentTimeHeadView.mImgGames.setOnClickListener(mLyGamesListener);
		RentTimeHeadView.mImgSports.setOnClickListener(mLySportsListener);
		RentTimeHeadView.mImgFoods.setOnClickListener(mLyFoodsListener);
		RentTimeHeadView.mImgChat.setOnClickListener(mLyChatListener);
		RentTimeHeadView.mImgShopping.setOnClickListener(mLyShoppingListener);
		RentTimeHeadView.mImgOthers.setOnClickListener(mLyOthersListener);

		// Invite and reward act as a pair that sets twoClass; mTvValue opens the gender dialog
		// that sets threeClass.
		RentTimeHeadView.mBtInvite.setOnClickListener(mBtInviteListener);
		RentTimeHeadView.mBtReward.setOnClickListener(mBtRewardListener);
		RentTimeHeadView.mTvValue.setOnClickListener(mTvValueListener);

		// The form is not reset here, so this asks for whichever page it currently holds, using
		// the defaults set at the top of this method. The answer goes to responseListener, not to
		// listener.
		serviceApiV3.getRentTimeList(form, oneClass, twoClass, threeClass,
				null, responseListener, errorListener);

	}

	/**
	 * Bound by AndroidAnnotations before initAfterViews runs. It receives pushListener there.
	 */
	@ViewById(R.id.imgbtn_actionbar_issue)
	protected ImageView mTvIssue;
	
	/**
	 * 弹出发布 外带约酒分类对话框
	 */
	private void showDialogIssue() {
		// Bottom sheet offering sell or buy. Sell passes whichActivty 1 and buy passes 2 to the
		// same sell screen; without a login, either one opens sign-in instead. Cancel only closes
		// the sheet.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		// The window content is set only after show(), so the custom layout replaces the dialog's
		// default content. The findViewById lookups below depend on that layout being in place.
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口里的内容,关联布局
		window.setContentView(R.layout.alertdialogbottom_issue);

		// Bottom gravity plus full width and wrap height make the sheet span the screen along the
		// bottom edge.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		window.setWindowAnimations(R.style.AnimBottom);
		LinearLayout cancel = (LinearLayout) window
				.findViewById(R.id.btn_cancel);
		LinearLayout ly_sell = (LinearLayout) window.findViewById(R.id.ly_sell);
		LinearLayout ly_buy = (LinearLayout) window.findViewById(R.id.ly_buy);
		// 设置点击监听
		ly_sell.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;

				// 必须登录才能发布外带。
				if (app.hasLoginedUser()) {
					intent = new Intent(dialog.getContext(),
							RentTimeSellActivity_.class);
					intent.putExtra("whichActivty", 1);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), SigninActivity_.class);
				}

				startActivity(intent);
				dialog.cancel();
			}
		});
		ly_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;

				// 必须登录才能发布外带。
				if (app.hasLoginedUser()) {
					intent = new Intent(dialog.getContext(),
							RentTimeSellActivity_.class);
					intent.putExtra("whichActivty", 2);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), SigninActivity_.class);
				}

				startActivity(intent);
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

	/**
	 * Handles every list answer except the preload. It clears isLoadingMore before anything else,
	 * so even a skipped answer frees scroll paging for the next bottom reach.
	 */
	private OnResponseListener<ResponseEntity<PageEntity<RentTimeItemEntity>>> responseListener = new OnResponseListener<ResponseEntity<PageEntity<RentTimeItemEntity>>>() {

		@Override
		public void onResponse(ResponseEntity<PageEntity<RentTimeItemEntity>> response) {
			isLoadingMore = false;

			// canContinue comes from the base fragment. When it returns false, the listener stops
			// before it touches any view.
			if (!canContinue()) {
				return;
			}

			mLayoutSwipeRefresh.setRefreshing(false);

			// Example: a refresh returns a first page of 5 items, so the adapter is cleared, the 5
			// items are added, and hasMorePages and firstPageShown become true. A later page that
			// comes back empty sets hasMorePages false, and onScroll stops asking.
			if (response != null && response.isSuccess() && response.getResult() != null) {
				PageEntity<RentTimeItemEntity> page = response.getResult();
				if (page.isFirstPage()) {
					adapter.clear();
					hasMorePages = true;
					firstPageShown = true;
				}
				if (response.getResult().hasContent()) {
					adapter.addAll(response.getResult().getContent());
				} else {
					// An empty first page still clears the list but leaves hasMorePages true, so
					// the empty view shows and paging stays allowed.
					if (!page.isFirstPage()) {
						hasMorePages = false;
					}
				}
			} else {
				// On a null response the log records null and the toast shows only its prefix.
				// Either way the adapter keeps whatever rows it already had.
				logger.error("onResponse has error : {}", response != null ? response.getErrorTip() : null);
				showBaseToast("出错了:" + (response != null ? response.getErrorTip() : ""), Toast.LENGTH_SHORT);
			}

			// Runs on both success and failure, so the empty view always matches the adapter after
			// an answer.
			showEmptyState();

		}
	};

	/**
	 * Sends the current filters with the form's page as it stands, without resetting it, and keeps
	 * the returned Request in the request field.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			request = serviceApiV3.getRentTimeList(form, oneClass, twoClass,
					threeClass, null, responseListener, errorListener);
		}
	};

	/**
	 * 请求错误
	 */
	private OnErrorListener errorListener = new OnErrorListener() {

		// Stops the refresh spinner and shows the reason. The adapter is left unchanged; a failed
		// next page steps the form back, so scrolling asks for that page again.
		@Override
		public void onError(LegolasException exception) {
			// Example: the page was 2 and scrolling moved it to 3; when the request fails it goes
			// back to 2 and isLoadingMore is cleared, so the next bottom reach asks for 3 again.
			if (isLoadingMore) {
				isLoadingMore = false;
				form.setPage(form.getPage() - 1);
			}
			mLayoutSwipeRefresh.setRefreshing(false);

			// 访问网络出错。
			String text = LegolasHelper.getErrorReason(exception);

			// The toast text is the fixed prefix followed by whatever reason LegolasHelper takes
			// from the exception.
			showBaseToast("加载出错了," + text, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * 重新请求
	 */
	private void retryRequest() {
		// Same as request(): resets to the start page and sends the current filters, so the answer
		// replaces the whole list.
		Log.d("d", "空数据重新加载");
		form.setPage(PageForm.START_PAGE_NUM);
		request = serviceApiV3.getRentTimeList(form, oneClass, twoClass,
				threeClass, null, responseListener, errorListener);
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	/**
	 * The latch starts at 1 and is never reset. The first onFinish of listener releases it, and
	 * later countDown calls have no effect. If waitForShow runs again for a new view, await
	 * returns at once, and show() leaves the list alone once a first page has been shown.
	 */
	private CountDownLatch countDown = new CountDownLatch(1);

	@Background
	protected void waitForShow() {
		logger.debug("waitForShow");

		try {
			countDown.await();
			show();
		} catch (Exception e) {

		}
	}

	/** 在此刷新UI */
	@UiThread
	protected void show() {
		// Reads the preload result held by listener. The list is filled from it only when the
		// preload succeeded and responseListener has not yet shown a first page. Example: if the
		// preload finishes first, its rows show, and the later first page from responseListener
		// clears and replaces them; if responseListener wins, this skips the fill and only
		// refreshes the list and the empty view.
		ResponseEntity<PageEntity<RentTimeItemEntity>> response = listener
				.getSuccessResponse();
		if (listener.isSuccess() && response != null && response.isSuccess()
				&& !firstPageShown) {
			logger.debug("load success");
			// Clears first so the preload rows never mix with rows already present.
			adapter.clear();

			if (response.getResult() != null && response.getResult().hasContent()) {
				for (RentTimeItemEntity item : response.getResult()
						.getContent()) {
					adapter.add(item);
				}
			}

		} else {
			logger.debug("load fail");
		}
		// Needed because the loop uses add; in the skipped case it just redraws the list as it is.
		adapter.notifyDataSetChanged();
		showEmptyState();
	}

	/** An empty list, whether from an empty answer or an error, ends in the empty state below the header's filters. */
	private void showEmptyState() {
		// showResultEmpty is called on every pass; the visibility below then decides whether it is
		// seen at all.
		emptyView.showResultEmpty();
		emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Used only by the preload and the pull-to-refresh. Its onFinish calls super first and then
	 * opens the latch that waitForShow is blocked on.
	 */
	private StatusResponseListener<ResponseEntity<PageEntity<RentTimeItemEntity>>, ResponseEntity<String>> listener = new StatusResponseListener<ResponseEntity<PageEntity<RentTimeItemEntity>>, ResponseEntity<String>>() {
		@Override
		public void onFinish() {
			super.onFinish();
			if (countDown != null) {
				countDown.countDown();
			}
		};
	};

	/**
	 * 点击item事件
	 * 
	 * @param position
	 */
	@ItemClick(R.id.lv_content)
	protected void goHiBarDetail(int position) {
		// Positions count the header rows. Example: with one header, tapping position 3 gives
		// index 2, the third post in the adapter.
		int index = position - mLvContent.getHeaderViewsCount();
		Log.d("d", "postion" + index);
		// With one header, a tap on the header itself gives index -1 and is ignored.
		if (index == -1) {
			return;
		}
		// Only logged-in users may open the detail screen; the post id and its order total are
		// passed as extras.
		if (AppManager.getInstance().hasLoginedUser()) {
			RentTimeItemEntity entity = adapter.getItem(index);
			Log.d("d", "entity.getId():" + entity.getId());
			Intent intent = new Intent(getActivity(),
					RentTimeSellDetailsActivity_.class);
			intent.putExtra("ServiceId", entity.getId());
			intent.putExtra("OrderNum", entity.getUserOrderTotal());
			startActivity(intent);
		} else {
			showBaseToast("请先登录", Toast.LENGTH_SHORT);
		}
	}

	/** 打开侧滑菜单 */
	@Click(2131558594)
	protected void clickActionBarMenu() {
		// Opens the sliding menu only when the host is MainActivityV2; under any other host the
		// tap does nothing.
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivityV2) {
			((MainActivityV2) activity).toggleSlidingMenu(true);
		}
	}

	/** 发布图片话题，未登录时跳转登录 */
	@Click(2131559074)
	protected void clickActionBarAdd() {
		// Without a login the user goes to sign-in instead of the image topic screen.
		if (AppManager.getInstance().hasLoginedUser()) {
			startActivity(new Intent(getActivity(), PushImageTopicActivity_.class));
		} else {
			startActivity(new Intent(getActivity(), SigninActivity_.class));
		}
	}

	@Click(2131559064)
	protected void clickTitleUser() {
		// Passes the title tap on to MainActivityV2; under any other host nothing happens.
		if (getActivity() instanceof MainActivityV2) {
			((MainActivityV2) getActivity()).clickHiBarTitleUser();
		}
	}

	/**
	 * The three ints sent with every list request. oneClass takes 0 to 9 from the category
	 * listeners, twoClass takes 2 or 1 from the invite and reward buttons, and threeClass takes 0,
	 * 1 or 2 from the gender dialog.
	 */
	private int oneClass;// 一级分类
	private int twoClass; // 2级分类
	private int threeClass; // 3级分类

	/** 大类 */
	private OnClickListener mLyAllListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("d", "全部");
			// oneClass 0 is the same value initAfterViews sets and the preload used.
			oneClass = 0;
			// Each category listener leaves exactly one of the ten images selected and one label
			// white, with all the others gray. A new category must be added to all ten listeners
			// to keep that true.
			RentTimeHeadView.mImgAll.setSelected(true);
			RentTimeHeadView.mImgDrink.setSelected(false);
			RentTimeHeadView.mImgKsong.setSelected(false);
			RentTimeHeadView.mImgMovies.setSelected(false);
			RentTimeHeadView.mImgGames.setSelected(false);
			RentTimeHeadView.mImgSports.setSelected(false);
			RentTimeHeadView.mImgFoods.setSelected(false);
			RentTimeHeadView.mImgChat.setSelected(false);
			RentTimeHeadView.mImgShopping.setSelected(false);
			RentTimeHeadView.mImgOthers.setSelected(false);

			RentTimeHeadView.mTvAll.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			RentTimeHeadView.mTvDrink.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvKsong.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvMovies.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvGames.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvSports.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvFoods.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvChat.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvShopping.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvOthers.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));

			// request() resets the form to the start page, so the new category's list replaces the
			// old one instead of being appended to it.
			request();
		}
	};
	/** 大类 */
	private OnClickListener mLyDrinkListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("d", "喝酒");
			// Sets oneClass 1; the rest mirrors mLyAllListener with the drink image and label
			// highlighted.
			oneClass = 1;
			RentTimeHeadView.mImgAll.setSelected(false);
			RentTimeHeadView.mImgDrink.setSelected(true);
			RentTimeHeadView.mImgKsong.setSelected(false);
			RentTimeHeadView.mImgMovies.setSelected(false);
			RentTimeHeadView.mImgGames.setSelected(false);
			RentTimeHeadView.mImgSports.setSelected(false);
			RentTimeHeadView.mImgFoods.setSelected(false);
			RentTimeHeadView.mImgChat.setSelected(false);
			RentTimeHeadView.mImgShopping.setSelected(false);
			RentTimeHeadView.mImgOthers.setSelected(false);

			RentTimeHeadView.mTvAll.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvDrink.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			RentTimeHeadView.mTvKsong.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvMovies.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvGames.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvSports.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvFoods.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvChat.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvShopping.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvOthers.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));

			request();
		}
	};
	/** 大类 */
	private OnClickListener mLyKsongListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("d", "K歌");
			// Sets oneClass 2, highlighting the Ksong image and label.
			oneClass = 2;
			RentTimeHeadView.mImgAll.setSelected(false);
			RentTimeHeadView.mImgDrink.setSelected(false);
			RentTimeHeadView.mImgKsong.setSelected(true);
			RentTimeHeadView.mImgMovies.setSelected(false);
			RentTimeHeadView.mImgGames.setSelected(false);
			RentTimeHeadView.mImgSports.setSelected(false);
			RentTimeHeadView.mImgFoods.setSelected(false);
			RentTimeHeadView.mImgChat.setSelected(false);
			RentTimeHeadView.mImgShopping.setSelected(false);
			RentTimeHeadView.mImgOthers.setSelected(false);

			RentTimeHeadView.mTvAll.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvDrink.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvKsong.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			RentTimeHeadView.mTvMovies.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvGames.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvSports.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvFoods.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvChat.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvShopping.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvOthers.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));

			request();
		}
	};

	/** 大类 */
	private OnClickListener mLyMoviesListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("d", "电影");
			// Sets oneClass 3, highlighting the movies image and label.
			oneClass = 3;
			RentTimeHeadView.mImgAll.setSelected(false);
			RentTimeHeadView.mImgDrink.setSelected(false);
			RentTimeHeadView.mImgKsong.setSelected(false);
			RentTimeHeadView.mImgMovies.setSelected(true);
			RentTimeHeadView.mImgGames.setSelected(false);
			RentTimeHeadView.mImgSports.setSelected(false);
			RentTimeHeadView.mImgFoods.setSelected(false);
			RentTimeHeadView.mImgChat.setSelected(false);
			RentTimeHeadView.mImgShopping.setSelected(false);
			RentTimeHeadView.mImgOthers.setSelected(false);

			RentTimeHeadView.mTvAll.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvDrink.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvKsong.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvMovies.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			RentTimeHeadView.mTvGames.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvSports.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvFoods.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvChat.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvShopping.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvOthers.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));

			request();
		}
	};

	/** 大类 */
	private OnClickListener mLyGamesListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("d", "游戏");
			// Sets oneClass 4, highlighting the games image and label.
			oneClass = 4;
			RentTimeHeadView.mImgAll.setSelected(false);
			RentTimeHeadView.mImgDrink.setSelected(false);
			RentTimeHeadView.mImgKsong.setSelected(false);
			RentTimeHeadView.mImgMovies.setSelected(false);
			RentTimeHeadView.mImgGames.setSelected(true);
			RentTimeHeadView.mImgSports.setSelected(false);
			RentTimeHeadView.mImgFoods.setSelected(false);
			RentTimeHeadView.mImgChat.setSelected(false);
			RentTimeHeadView.mImgShopping.setSelected(false);
			RentTimeHeadView.mImgOthers.setSelected(false);

			RentTimeHeadView.mTvAll.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvDrink.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvKsong.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvMovies.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvGames.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			RentTimeHeadView.mTvSports.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvFoods.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvChat.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvShopping.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvOthers.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));

			request();
		}
	};
	/** 大类 */

	private OnClickListener mLySportsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("d", "运动");
			// Sets oneClass 5, highlighting the sports image and label.
			oneClass = 5;
			RentTimeHeadView.mImgAll.setSelected(false);
			RentTimeHeadView.mImgDrink.setSelected(false);
			RentTimeHeadView.mImgKsong.setSelected(false);
			RentTimeHeadView.mImgMovies.setSelected(false);
			RentTimeHeadView.mImgGames.setSelected(false);
			RentTimeHeadView.mImgSports.setSelected(true);
			RentTimeHeadView.mImgFoods.setSelected(false);
			RentTimeHeadView.mImgChat.setSelected(false);
			RentTimeHeadView.mImgShopping.setSelected(false);
			RentTimeHeadView.mImgOthers.setSelected(false);

			RentTimeHeadView.mTvAll.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvDrink.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvKsong.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvMovies.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvGames.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvSports.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			RentTimeHeadView.mTvFoods.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvChat.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvShopping.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvOthers.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));

			request();
		}
	};

	private OnClickListener mLyFoodsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("d", "美食");
			// Sets oneClass 6, highlighting the foods image and label; like the others it ends
			// with a reload from the start page.
			oneClass = 6;
			RentTimeHeadView.mImgAll.setSelected(false);
			RentTimeHeadView.mImgDrink.setSelected(false);
			RentTimeHeadView.mImgKsong.setSelected(false);
			RentTimeHeadView.mImgMovies.setSelected(false);
			RentTimeHeadView.mImgGames.setSelected(false);
			RentTimeHeadView.mImgSports.setSelected(false);
			RentTimeHeadView.mImgFoods.setSelected(true);
			RentTimeHeadView.mImgChat.setSelected(false);
			RentTimeHeadView.mImgShopping.setSelected(false);
			RentTimeHeadView.mImgOthers.setSelected(false);

			RentTimeHeadView.mTvAll.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvDrink.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvKsong.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvMovies.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvGames.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvSports.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvFoods.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			RentTimeHeadView.mTvChat.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvShopping.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvOthers.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));

			request();
		}
	};

	private OnClickListener mLyChatListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("d", "聊天");
			// Sets oneClass 7, highlighting the chat image and label.
			oneClass = 7;
			RentTimeHeadView.mImgAll.setSelected(false);
			RentTimeHeadView.mImgDrink.setSelected(false);
			RentTimeHeadView.mImgKsong.setSelected(false);
			RentTimeHeadView.mImgMovies.setSelected(false);
			RentTimeHeadView.mImgGames.setSelected(false);
			RentTimeHeadView.mImgSports.setSelected(false);
			RentTimeHeadView.mImgFoods.setSelected(false);
			RentTimeHeadView.mImgChat.setSelected(true);
			RentTimeHeadView.mImgShopping.setSelected(false);
			RentTimeHeadView.mImgOthers.setSelected(false);

			RentTimeHeadView.mTvAll.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvDrink.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvKsong.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvMovies.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvGames.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvSports.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvFoods.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvChat.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			RentTimeHeadView.mTvShopping.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvOthers.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));

			request();
		}
	};

	private OnClickListener mLyShoppingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("d", "逛街");
			// Sets oneClass 8, highlighting the shopping image and label.
			oneClass = 8;
			RentTimeHeadView.mImgAll.setSelected(false);
			RentTimeHeadView.mImgDrink.setSelected(false);
			RentTimeHeadView.mImgKsong.setSelected(false);
			RentTimeHeadView.mImgMovies.setSelected(false);
			RentTimeHeadView.mImgGames.setSelected(false);
			RentTimeHeadView.mImgSports.setSelected(false);
			RentTimeHeadView.mImgFoods.setSelected(false);
			RentTimeHeadView.mImgChat.setSelected(false);
			RentTimeHeadView.mImgShopping.setSelected(true);
			RentTimeHeadView.mImgOthers.setSelected(false);

			RentTimeHeadView.mTvAll.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvDrink.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvKsong.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvMovies.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvGames.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvSports.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvFoods.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvChat.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvShopping.setTextColor(getResources().getColor(
					R.color.TextColorWhite));
			RentTimeHeadView.mTvOthers.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));

			request();
		}
	};
	/** 大类 */
	private OnClickListener mLyOthersListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("d", "其他");
			// Sets oneClass 9, the highest category value, highlighting the others image and
			// label.
			oneClass = 9;
			RentTimeHeadView.mImgAll.setSelected(false);
			RentTimeHeadView.mImgDrink.setSelected(false);
			RentTimeHeadView.mImgKsong.setSelected(false);
			RentTimeHeadView.mImgMovies.setSelected(false);
			RentTimeHeadView.mImgGames.setSelected(false);
			RentTimeHeadView.mImgSports.setSelected(false);
			RentTimeHeadView.mImgFoods.setSelected(false);
			RentTimeHeadView.mImgChat.setSelected(false);
			RentTimeHeadView.mImgShopping.setSelected(false);
			RentTimeHeadView.mImgOthers.setSelected(true);

			RentTimeHeadView.mTvAll.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvDrink.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvKsong.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvMovies.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvGames.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvSports.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvFoods.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvChat.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvShopping.setTextColor(getResources().getColor(
					R.color.TextColorGrayTwo));
			RentTimeHeadView.mTvOthers.setTextColor(getResources().getColor(
					R.color.TextColorWhite));

			request();
		}
	};

	private OnClickListener mBtInviteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Invite and reward are exclusive: selecting one deselects the other. twoClass 2 is
			// also the value from initAfterViews, so tapping invite first just reloads the same
			// filter from the start page.
			RentTimeHeadView.mBtInvite.setSelected(true);
			RentTimeHeadView.mBtReward.setSelected(false);

			twoClass = 2;

			request();
		}
	};

	private OnClickListener mBtRewardListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reward sets twoClass 1 and reloads from the start page.
			RentTimeHeadView.mBtReward.setSelected(true);
			RentTimeHeadView.mBtInvite.setSelected(false);

			twoClass = 1;

			request();
		}
	};

	private OnClickListener mTvValueListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The gender choice is made in the dialog; this listener only opens it.
			showDialogSift();

		}
	};

	/**
	 * 弹出排序类型对话框
	 */
	private void showDialogSift() {
		// Bottom sheet whose three choices set threeClass to 0, 1 or 2 and then call reFlashState.
		// Cancel only closes the sheet and sends no request.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口里的内容,关联布局
		window.setContentView(R.layout.alertdialogbottom_select);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);
		LinearLayout cancel = (LinearLayout) window
				.findViewById(R.id.btn_cancel);
		LinearLayout lyall = (LinearLayout) window.findViewById(R.id.lyall);
		LinearLayout lyboy = (LinearLayout) window.findViewById(R.id.lyboy);
		LinearLayout lygirl = (LinearLayout) window.findViewById(R.id.lygirl);

		// 设置窗口里组件的点击监听
		lyall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				threeClass = 0;
				reFlashState();
				dialog.cancel();

			}
		});
		lyboy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				threeClass = 1;
				reFlashState();
				dialog.cancel();

			}
		});
		lygirl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				threeClass = 2;
				reFlashState();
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

	public void reFlashState() {
		// Every branch calls request(), so any choice reloads from the start page. Any value other
		// than 1 or 2 gets the "全部" label.
		switch (threeClass) {
		case 1:
			RentTimeHeadView.mTvValue.setText("只看男生");
			request();
			break;
		case 2:
			RentTimeHeadView.mTvValue.setText("只看女生");
			request();
			break;
		default:
			RentTimeHeadView.mTvValue.setText("全部");
			request();
			break;
		}
	}

	private void request() {
		// The central reload for filter changes. The reset to the start page makes
		// responseListener treat the answer as a first page, clearing the list and re-enabling
		// paging.
		form.setPage(PageForm.START_PAGE_NUM);
		request = serviceApiV3.getRentTimeList(form, oneClass, twoClass,
				threeClass, null, responseListener, errorListener);
	}

	private OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every row-button action needs a login; without one the user gets a long toast and
			// nothing else happens.
			if (!app.hasLoginedUser()) {
				showBaseToast("您还没有登录", Toast.LENGTH_LONG);
				return;
			}

			Object obj = v.getTag();
			Intent intent;

			// A null tag or any tag that is not an OrderItemEntity is ignored.
			if (obj != null && obj instanceof OrderItemEntity) {
				OrderItemEntity entity = (OrderItemEntity) obj;
				// Only R.id.img_head is handled; taps on any other id do nothing.
				switch (v.getId()) {

				case R.id.img_head:
					Log.d("d", "付款按钮");

					if (AppManager.getInstance().hasLoginedUser()) {
						// 跳转到用户个人中心(如果和自己一样自己跳转到个人中心)
						long userId = entity.getUserId();
						// If the post belongs to the current user, it opens
						// MyPersonCenterActivity_; otherwise PersonalCenterActivity_. Both get the
						// post owner's id as inviteUserId.
						if (app.getCurrentUser().getUserId() == entity
								.getUserId()) {
							intent = new Intent(getActivity(),
									MyPersonCenterActivity_.class);
							intent.putExtra("inviteUserId", userId);
							startActivity(intent);
						} else {
							intent = new Intent(getActivity(),
									PersonalCenterActivity_.class);
							intent.putExtra("inviteUserId", userId);
							startActivity(intent);
						}
					} else {
						showBaseToast("请先登陆", Toast.LENGTH_SHORT);
					}
					break;
				}
			}
		}
	};

}
