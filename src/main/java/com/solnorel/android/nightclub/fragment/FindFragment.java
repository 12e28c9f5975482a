/*
 * Fills a screen built with AndroidAnnotations: after injection it obtains the V1 API, and once
 * the views are bound it requests the find page. A successful response fills three counters and
 * three rows of ranked avatars. Clicks either open a web view at a URL from UrlManager or, for
 * actions that need a login, continue at once when a user is logged in, or start sign-in with a
 * request code whose @OnActivityResult handler resumes the action. The look-me action also
 * requires the current user's VIP level.
 */
package com.solnorel.android.nightclub.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.SearchUserActivity_;
import com.solnorel.android.nightclub.activity.account.SigninActivity_;
import com.solnorel.android.nightclub.activity.webview.AppWebViewActivity_;
import com.solnorel.android.nightclub.base.BaseAppFragment;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.manager.AppUser;
import com.solnorel.android.nightclub.manager.UrlManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV1;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.webapi.entity.FindPageEntity;
import com.solnorel.android.nightclub.webapi.entity.UserRankItemEntity;
import com.solnorel.legolas.response.OnResponseListener;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_find)
public class FindFragment extends BaseAppFragment {
    private static Logger logger = LoggerFactory.getLogger(FindFragment.class);

    private static final int REQUESTCODE_LOOK_ME = 222;
    private static final int REQUESTCODE_MY_WEIQUAN = 223;
    private static final int REQUESTCODE_LIST_FRIENDS = 301;
    private static final int REQUESTCODE_ADD_FRIEND = 302;

    private AppManager appManager = AppManager.getInstance();
    private UrlManager urls = UrlManager.getInstance();

    private NightClubServiceApiV1 serviceApi;

    @ViewById(R.id.tv_weiquan_people)
    protected TextView mTvWeiquanPeople;
    @ViewById(R.id.layout_weiquan_people)
    protected LinearLayout mLayoutWeiquanPeople;
    @ViewById(R.id.tv_look_me_people)
    protected TextView mTvLookmePeople;
    @ViewById(R.id.layout_look_me_people)
    protected LinearLayout mLayoutLookmePeople;
    @ViewById(R.id.tv_tasks_glod)
    protected TextView mTvTasksGlod;
    @ViewById(R.id.layout_tasks_glod)
    protected LinearLayout mLayoutTasksGlod;

    @ViewById(R.id.layout_money_rank_people)
    protected LinearLayout mLayoutMoneyRankPeople;
    @ViewById(R.id.layout_spend_rank_people)
    protected LinearLayout mLayoutSpendRankPeople;
    @ViewById(R.id.layout_popular_rank_people)
    protected LinearLayout mLayoutPopularRankPeople;

    /**
     * Acts only on a successful response and sets the counter layouts to VISIBLE. Prefixing with
     * "" turns each value into a String, so setText never receives a number that it would treat as
     * a resource id.
     */
    private OnResponseListener<ResponseEntity<FindPageEntity>> responseListener = new OnResponseListener<ResponseEntity<FindPageEntity>>() {

        @Override
        public void onResponse(ResponseEntity<FindPageEntity> response) {
            if (canContinue()) {
                if (response != null && response.isSuccess()) {
                    mLayoutWeiquanPeople.setVisibility(View.VISIBLE);
                    mTvWeiquanPeople.setText("" + response.getResult().getWeiScopePeople());
                    mLayoutLookmePeople.setVisibility(View.VISIBLE);
                    mTvLookmePeople.setText("" + response.getResult().getVisitMeNum());
                    mLayoutTasksGlod.setVisibility(View.VISIBLE);
                    mTvTasksGlod.setText("" + response.getResult().getTodayGoldNum());


                    showRankPeople(mLayoutPopularRankPeople, response.getResult().getPopRank());
                    showRankPeople(mLayoutMoneyRankPeople, response.getResult().getRichRank());
                    showRankPeople(mLayoutSpendRankPeople, response.getResult().getConsumeRank());
                }
            }
        }
    };

    /**
     * initAfterInject runs before initAfterViews, so serviceApi is already set when the find-page
     * request is sent.
     */
    @AfterInject
    protected void initAfterInject() {
        logger.debug("initAfterInject");

        serviceApi = getApi(NightClubServiceApiV1.class);
    }

    /**
     * Walks the layout's children and fills each ImageView, in order, with the next user from the
     * list; children that are not images are skipped without using a user. For example, with three
     * images and two users, the first two show users and the third is set to GONE. With a null
     * list, every image is hidden. A null entry hides that image and every later one, because i
     * stops advancing at that entry.
     */
    private void showRankPeople(LinearLayout mLayout, List<UserRankItemEntity> userList) {
        mLayout.setVisibility(View.VISIBLE);
        {
            int i = 0;
            int count = mLayout.getChildCount();
            View v;
            for (int counter = 0; counter < count; counter++) {
                v = mLayout.getChildAt(counter);
                if (v instanceof ImageView) {
                    ImageView img = (ImageView) v;
                    if (userList != null && userList.size() > i && userList.get(i) != null) {
                        UserRankItemEntity item = userList.get(i);

                        // A default portrait chosen by sex is set first, so an image shows while
                        // the photo loads or when there is no photo URL.
                        if (item.getSex() == AppUser.Sex.BOY) {
                            img.setImageResource(R.drawable.icon_default_portrait_boy);
                        } else if (item.getSex() == AppUser.Sex.GRIL) {
                            img.setImageResource(R.drawable.icon_default_portrait_gril);
                        } else {
                            img.setImageResource(R.drawable.icon_default_portrait);
                        }

                        if (!TextUtils.isEmpty(item.getPhoto())) {
                            //加载图片
                            ImageLoader.getInstance().displayImage(item.getPhoto(), img);
                        }

                        i++;
                    } else {
                        img.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @AfterViews
    protected void initAfterViews() {
        logger.debug("initAfterViews");

        // Only a response listener is passed, so a failed request leaves the counters and rank
        // rows unchanged.
        serviceApi.getFindPage(null, responseListener, null);
    }


    @Click(R.id.layout_find_list_friends)
    protected void clickListFriends() {
        // When a user is logged in, calling the result method with RESULT_OK directly means the
        // logged-in path and the just-signed-in path share one piece of code. The other
        // login-gated clicks use the same pattern.
        if (appManager.hasLoginedUser()) {
            resultListFriends(Activity.RESULT_OK);
        } else {
            Intent intent = new Intent(getActivity(), SigninActivity_.class);
            startActivityForResult(intent, REQUESTCODE_LIST_FRIENDS);
        }
    }

    @OnActivityResult(REQUESTCODE_LIST_FRIENDS)
    protected void resultListFriends(int resultCode) {
    }

    /**
     * Opens the web view with no login check; the target URL goes in the "URL" extra.
     */
    @Click(R.id.layout_find_weiquan_list)
    protected void clickWeiQuan() {
        Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
        intent.putExtra("URL", urls.findWeiQuan());
        startActivity(intent);
    }

    @Click(R.id.layout_find_wantsing)
    protected void clickWantSing() {
        Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
        intent.putExtra("URL", urls.findWantSing());
        startActivity(intent);
    }

    @Click(R.id.layout_find_my_weiquan_list)
    protected void clickMyWeiQuan() {
        if (appManager.hasLoginedUser()) {
            resultMyWeiQuan(Activity.RESULT_OK);
        } else {
            Intent intent = new Intent(getActivity(), SigninActivity_.class);
            startActivityForResult(intent, REQUESTCODE_MY_WEIQUAN);
        }
    }

    @OnActivityResult(REQUESTCODE_MY_WEIQUAN)
    protected void resultMyWeiQuan(int resultCode) {
        // Only RESULT_OK continues, so cancelling sign-in leaves the user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
            intent.putExtra("URL", urls.findMyWeiQuan());
            startActivity(intent);
        }
    }

    @Click(R.id.layout_find_add_friend)
    protected void clickAddFriend() {
        if (appManager.hasLoginedUser()) {
            resultAddFriend(Activity.RESULT_OK);
        } else {
            Intent intent = new Intent(getActivity(), SigninActivity_.class);
            startActivityForResult(intent, REQUESTCODE_ADD_FRIEND);
        }
    }

    @OnActivityResult(REQUESTCODE_ADD_FRIEND)
    protected void resultAddFriend(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), SearchUserActivity_.class);
            startActivity(intent);
        }
    }

    @Click(R.id.layout_find_look_me)
    protected void clickLookMe() {
        if (appManager.hasLoginedUser()) {
            resultLookMe(Activity.RESULT_OK);
        } else {
            Intent intent = new Intent(getActivity(), SigninActivity_.class);
            startActivityForResult(intent, REQUESTCODE_LOOK_ME);
        }
    }

    @OnActivityResult(REQUESTCODE_LOOK_ME)
    protected void resultLookMe(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {

            // Reached only after a login, since it runs on RESULT_OK. Users below VIP get a toast
            // instead of the page.
            if (appManager.getCurrentUser().getVipLevel() == AppUser.VipLevel.VIP_USER) {
                Intent intent = new Intent(getActivity(), AppWebViewActivity_.class);
                intent.putExtra("URL", urls.findLookMe());
                startActivity(intent);
            } else {
                showBaseToast(R.string.main_find_need_vip);
            }
        }
    }

}
