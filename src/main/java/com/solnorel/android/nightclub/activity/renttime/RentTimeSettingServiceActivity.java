/*
 * Lets the user pick one of nine service kinds and returns the choice to the calling activity.
 * Each click handler builds a result intent with the item's localized label under "result" and its
 * position number under "resultInt", sets RESULT_OK and finishes. The handlers share no state, so
 * each choice is independent of any earlier tap.
 */
package com.solnorel.android.nightclub.activity.renttime;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * @视图描述：租时间选择服务页面
 */
@EActivity(R.layout.activity_renttime_settingservice)
public class RentTimeSettingServiceActivity extends BaseAppActivity {

    /**
     * Only an up arrow is added here. Leaving that way sets no result, so the caller receives the
     * default RESULT_CANCELED and no extras.
     */
    @Override
    protected void initActionBarCustom(FrameLayout customContainer) {
        super.initActionBarCustom(customContainer);
        showActionBarLeftAsUp();
    }

    private String result;

    @AfterViews
    protected void initAfterViews() {

    }

    /**
     * Items map to codes in order: tv_item1 through tv_item9 send "1" through "9". For example,
     * tv_item3 sends the movies label with "3".
     */
    @Click(R.id.tv_item1)
    protected void SelectOne() {
        Intent intent = new Intent();
        // The label comes from string resources, so its text follows the device locale. Callers
        // needing a stable value should use resultInt.
        intent.putExtra("result", getResources().getString(R.string.item_drinking));
        // The code is stored as a String, so the caller must read it with getStringExtra.
        // getIntExtra would return its default value.
        intent.putExtra("resultInt", "1");
        setResult(Activity.RESULT_OK, intent);
        // Calling finish() right after setResult delivers the choice to the caller's
        // onActivityResult and closes this screen on a single tap.
        finish();
    }

    @Click(R.id.tv_item2)
    protected void SelectTwo() {
        Intent intent = new Intent();
        intent.putExtra("result", getResources().getString(R.string.item_ksongs));
        intent.putExtra("resultInt", "2");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Click(R.id.tv_item3)
    protected void SelectThree() {
        Intent intent = new Intent();
        intent.putExtra("result", getResources().getString(R.string.item_movies));
        intent.putExtra("resultInt", "3");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Click(R.id.tv_item4)
    protected void SelectFour() {
        Intent intent = new Intent();
        intent.putExtra("result", getResources().getString(R.string.item_games));
        intent.putExtra("resultInt", "4");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Click(R.id.tv_item5)
    protected void SelectFive() {
        Intent intent = new Intent();
        intent.putExtra("result", getResources().getString(R.string.item_sports));
        intent.putExtra("resultInt", "5");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Click(R.id.tv_item6)
    protected void SelectSix() {
        Intent intent = new Intent();
        intent.putExtra("result", getResources().getString(R.string.item_foods));
        intent.putExtra("resultInt", "6");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Click(R.id.tv_item7)
    protected void SelectSeven() {
        Intent intent = new Intent();
        intent.putExtra("result", getResources().getString(R.string.item_chatting));
        intent.putExtra("resultInt", "7");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Click(R.id.tv_item8)
    protected void SelectEight() {
        Intent intent = new Intent();
        intent.putExtra("result", getResources().getString(R.string.item_shopping));
        intent.putExtra("resultInt", "8");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Click(R.id.tv_item9)
    protected void SelectNine() {
        Intent intent = new Intent();
        intent.putExtra("result", getResources().getString(R.string.item_others));
        intent.putExtra("resultInt", "9");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
