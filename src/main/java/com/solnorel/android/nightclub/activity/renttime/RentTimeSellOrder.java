/*
 * Shows the order page for one time-rental listing, whose details arrive as intent extras. The
 * user picks a quantity, a service date within the next seven days and an hourly slot, then
 * submits the order through NightClubServiceApiV3. initAfterInject resets the state, and
 * initAfterViews calls init, which fills the header, parses the unit price and builds the date and
 * weekday tables. showDialogSelectTime reads those tables and the valueTime flag string to decide
 * which hour buttons are enabled. A slot click goes through reFlashTime, which sets TextTime and
 * the service-time label that pushOrder sends. A successful response opens the payment activity
 * with the total kept by the quantity buttons.
 */
package com.solnorel.android.nightclub.activity.renttime;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.activity.pay.PayDemoActivity_;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.webapi.NightClubServiceApiV3;
import com.solnorel.android.nightclub.webapi.common.ResponseEntity;
import com.solnorel.android.nightclub.widget.CircleImageView;
import com.solnorel.legolas.LegolasException;
import com.solnorel.legolas.response.OnErrorListener;
import com.solnorel.legolas.response.OnResponseListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_renttime_sellorder)
public class RentTimeSellOrder extends BaseAppActivity {

    /**
     * Request code used when opening the address screen; resultSwitchCity only receives results
     * that carry this same code.
     */
    public static final int REQUESTCODE_SWITCH_CITY = 100;

    private static final String PAY_THREAD_NAME = "webview_pay_thead-";
    /**
     * Holds the single entry added by the static block below; nothing else in this class adds or
     * removes entries.
     */
    private static final Set<String> PAY_TYPES = new HashSet<String>();

    static {
        PAY_TYPES.add("alipay");
    }

    /**
     * Round avatar for the listing owner. Its border colour is chosen in init from valueSex.
     */
    @ViewById(R.id.img_head)
    protected CircleImageView mImgHead;
    @ViewById(R.id.tv_nickname)
    protected TextView mTvHead;
    @ViewById(R.id.img_one)
    protected ImageView mImgOne;
    @ViewById(R.id.tv_valuetype)
    protected TextView mTvType;
    @ViewById(R.id.tv_price)
    protected TextView mTvPrice;
    @ViewById(R.id.tv_totalprice)
    protected TextView mTvTotalPrice;
    @ViewById(R.id.img_what)
    protected ImageView mImgWhat;
    @ViewById(R.id.tv_what)
    protected TextView mTvWhat;
    /**
     * Address row. It is made visible only when valueType is exactly "线下", so online listings
     * never show it.
     */
    @ViewById(R.id.layout_address)
    protected LinearLayout mLyAddress;
    /**
     * Root content container. It stays invisible until init has checked that every required extra
     * is present and has filled the views.
     */
    @ViewById(R.id.full_ly)
    protected LinearLayout mLyFull;
    @ViewById(R.id.tv_address)
    protected TextView mTvAddress;
    /**
     * Optional message to the provider. pushOrder sends a fixed default text when this field is
     * empty.
     */
    @ViewById(R.id.et_msg_to)
    protected EditText mEtMsgTo;
    /**
     * Displays the current quantity num. The add and subtract handlers rewrite it on every change.
     */
    @ViewById(R.id.bt_num)
    protected Button mBtNum;

    @Extra
    protected String valuePhoto;
    @Extra
    protected String valueType;
    /**
     * Price text for the listing. init takes the integer before the first "元" as the unit price,
     * so the text must start with digits.
     */
    @Extra
    protected String valuePrice;
    /**
     * Avatar image URL. An empty value skips loading and leaves the avatar view as it is.
     */
    @Extra
    protected String valueHead;
    /**
     * A value of 1 selects the boy border colour; any other value, including the default 0,
     * selects the girl colour.
     */
    @Extra
    protected int valueSex;
    @Extra
    protected String valueName;
    /**
     * Category label for the listing. init matches it against entries 1 to 9 of arrwhat to choose
     * the icon and caption.
     */
    @Extra
    protected String valueWhat;
    /**
     * Availability flags, three characters per weekday from Monday (block 0) to Sunday (block 6).
     * Character WeekInt*3+0 covers 9:00–11:00, +1 covers 12:00–16:00 and +2 covers 17:00–24:00,
     * and "1" marks a block as bookable. Reading Sunday's last flag needs index 20, so the string
     * must be at least 21 characters or substring throws.
     */
    @Extra
    protected String valueTime;
    /**
     * Listing identifier passed unchanged as the service id in both addServiceOrder calls.
     */
    @Extra
    protected int valueServiceId;

    /**
     * Contact details returned by the address screen. They start as empty strings, and an offline
     * order is refused until all three are non-empty.
     */
    private String resultAddress;
    private String resultName;
    private String resultPhone;

    /**
     * API client created in initAfterInject. The base activity's getApi supplies it.
     */
    private NightClubServiceApiV3 serviceApiV3;

    private AppManager app;
    /**
     * Category labels loaded from resources. init compares valueWhat with indexes 1 to 9, so the
     * array needs at least ten entries when no label matches.
     */
    private String[] arrwhat;
    /**
     * Ordered quantity. clickAdd and clickSub keep it between 1 and 99.
     */
    private int num;
    /**
     * Unit price parsed from valuePrice in init. It stays 0 if the required extras are missing.
     */
    private int price;
    /**
     * Total price, always recomputed as price * num. It is the amount handed to the payment
     * screen.
     */
    private int pay;
    /**
     * Current hour of day (0–23), taken once in init. canSelect compares today's slot hours
     * against it.
     */
    private int hour;
    /**
     * Submission latch: 0 lets pushOrder send, and 1 makes it show the duplicate warning instead.
     * The response and error listeners reset it to 0 on failure.
     */
    private int btNum;
    /**
     * Full yyyy-MM-dd dates for today (index 0) through seven days ahead (index 7). reFlashTime
     * prefixes the chosen time with one of them.
     */
    private String[] DateArrAnOther;

    /**
     * Service-time label. Its text, set by reFlashTime, is what pushOrder sends as the order's
     * time.
     */
    @ViewById(R.id.tv_service_time)
    protected TextView tvServiceTime;//默认服务时间

    /**
     * Adds the standard up arrow to the custom action bar after the base class has set it up.
     */
    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
    }

    /**
     * Runs after extras are injected but before any view exists. It gives every field a known
     * starting value, so the page can be rebuilt in a consistent state. The eight-slot arrays hold
     * today plus seven following days, and clickState 1 means the first tab (today) is selected.
     */
    @AfterInject
    protected void initAfterInject() {
        serviceApiV3 = getApi(NightClubServiceApiV3.class);
        app = AppManager.getInstance();
        arrwhat = getResources().getStringArray(R.array.arrwhat);
        resultAddress = "";
        resultName = "";
        resultPhone = "";
        TextTime = null;
        num = 1;
        price = 0;
        pay = 0;
        hour = 0;
        btNum = 0;
        DateArrAnOther = new String[8];
        DateArr = new String[8];
        WeekArr = new int[8];
        WeekStringArr = new String[8];
        WeekInt = new int[8];
        clickState = 1;
    }

    /**
     * Hides the content before init runs. If validation in init fails, the container is never made
     * visible, and the user sees only the error toast.
     */
    @AfterViews
    protected void initAfterViews() {
        mLyFull.setVisibility(View.INVISIBLE);
        init();
    }

    /**
     * Fills the listing header from the extras, derives price and category, and then always builds
     * the date tables, even when the extras check fails.
     */
    protected void init() {

        // The avatar is loaded asynchronously by the shared ImageLoader, and only when a URL was
        // passed.
        if (!TextUtils.isEmpty(valueHead)) {
            ImageLoader.getInstance().displayImage(valueHead, mImgHead);
        }
        int borderColorResId;
        if (valueSex == 1) {
            borderColorResId = R.color.head_border_boy;
        } else {
            borderColorResId = R.color.head_border_gril;
        }
        mImgHead.setBorderColor(getResources().getColor(borderColorResId));
        Log.d("d", "值：" + valueType + ":" + valueWhat + ":" + valuePhoto + ":" + valuePrice + ":" + valueTime + ":" + valueSex + ":" + valueHead + ":" + valueName);
        // Any empty required extra shows a load-error toast and skips header filling and price
        // parsing. price and pay then stay 0, and mLyFull stays invisible.
        if (TextUtils.isEmpty(valueName) || TextUtils.isEmpty(valueType) || TextUtils.isEmpty(valueWhat) || TextUtils.isEmpty(valuePrice) || TextUtils.isEmpty(valueTime) || TextUtils.isEmpty(valuePrice) || TextUtils.isEmpty(valuePhoto)) {
            showBaseToast("页面加载错误！", Toast.LENGTH_SHORT);
        } else {
            mTvHead.setText(valueName);
            ImageLoader.getInstance().displayImage(valuePhoto, mImgOne);
            // Reads arrwhat[4] only for logging, which already requires the resource array to have
            // at least five entries.
            Log.d("d", "值：" + valueWhat + arrwhat[4]);
            // Only the exact string "线下" counts as offline and shows the address row. Every other
            // value is labelled and treated as online, both here and in pushOrder.
            if (valueType.equals("线下")) {
                mTvType.setText("线下");
                mLyAddress.setVisibility(View.VISIBLE);
            } else {
                mTvType.setText("线上");
            }
            mTvPrice.setText(valuePrice);
            // For valuePrice "50元/小时", split("/")[0] gives "50元" for the total label, and
            // split("元")[0] gives "50", so price and pay both start at 50. Text without leading
            // digits before 元 makes parseInt throw NumberFormatException.
            String[] priceParts = valuePrice.split("/");
            price = Integer.parseInt(valuePrice.split("元")[0]);
            pay = price;
            mTvTotalPrice.setText("总计：" + priceParts[0]);
            // what defaults to 1, so a label that matches none of entries 1–9 falls back to the
            // first category's icon and caption. The loop keeps the first matching index.
            int what = 1;
            for (int i = 1; i < 10; i++) {
                if (valueWhat.equals(arrwhat[i])) {
                    what = i;
                    break;
                }
            }
            // Maps the matched category index to its tab icon. The caption is the arrwhat entry
            // prefixed with "约·", for example index 5 shows arrwhat[5] with the sports icon.
            switch (what) {
                case 0:
                    mImgWhat.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_photograph_white));
                    mTvWhat.setText(arrwhat[0]);
                    break;
                case 1:
                    mImgWhat.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_photograph_white));
                    mTvWhat.setText("约·" + arrwhat[1]);
                    break;
                case 2:
                    mImgWhat.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_modelling));
                    mTvWhat.setText("约·" + arrwhat[2]);
                    break;
                case 3:
                    mImgWhat.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_model));
                    mTvWhat.setText("约·" + arrwhat[3]);
                    break;
                case 4:
                    mImgWhat.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_show));
                    mTvWhat.setText("约·" + arrwhat[4]);
                    break;
                case 5:
                    mImgWhat.setImageDrawable(getResources().getDrawable(R.drawable.icon_sports_white));
                    mTvWhat.setText("约·" + arrwhat[5]);
                    break;
                case 6:
                    mImgWhat.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_tattoo));
                    mTvWhat.setText("约·" + arrwhat[6]);
                    break;
                case 7:
                    mImgWhat.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_games));
                    mTvWhat.setText("约·" + arrwhat[7]);
                    break;
                case 8:
                    mImgWhat.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_puzzle));
                    mTvWhat.setText("约·" + arrwhat[8]);
                    break;
                case 9:
                    mImgWhat.setImageDrawable(getResources().getDrawable(R.drawable.icon_tab_other));
                    mTvWhat.setText("约·" + arrwhat[9]);
                    break;
            }
            // The container is revealed only after every header view has been filled, so no
            // half-populated page flashes on screen.
            mLyFull.setVisibility(View.VISIBLE);
        }

        // "HH" gives the 24-hour clock hour used for today's filtering. "MM-dd" is the short label
        // shown on the day tabs, and "yyyy-MM-dd" is the full date sent with the order.
        String p = "yyyy-MM-dd";
        String p2 = "MM-dd";
        SimpleDateFormat dateFm = new SimpleDateFormat("HH");
        SimpleDateFormat formatdate = new SimpleDateFormat(p2);
        SimpleDateFormat sdf = new SimpleDateFormat(p);

        //计算今天起的八天日期与星期
        Date date = new Date();
        // One Calendar is advanced a day at a time. Calendar.add on DAY_OF_YEAR carries into month
        // and year, so starting on 12-31 gives 01-01 of the next year at index 1.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Date today = c.getTime();
        DateArr[0] = formatdate.format(today);
        DateArrAnOther[0] = sdf.format(today);
        WeekArr[0] = week(today);
        // The hour comes from the same instant as day 0. Today's slots are therefore filtered
        // against the time the page opened, not the time the dialog opens.
        hour = Integer.parseInt(dateFm.format(today));
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date today_plus1 = c.getTime();
        DateArr[1] = formatdate.format(today_plus1);
        DateArrAnOther[1] = sdf.format(today_plus1);
        WeekArr[1] = week(today_plus1);
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date today_plus2 = c.getTime();
        DateArr[2] = formatdate.format(today_plus2);
        DateArrAnOther[2] = sdf.format(today_plus2);
        WeekArr[2] = week(today_plus2);
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date today_plus3 = c.getTime();
        DateArr[3] = formatdate.format(today_plus3);
        DateArrAnOther[3] = sdf.format(today_plus3);
        WeekArr[3] = week(today_plus3);
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date today_plus4 = c.getTime();
        DateArr[4] = formatdate.format(today_plus4);
        DateArrAnOther[4] = sdf.format(today_plus4);
        WeekArr[4] = week(today_plus4);
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date today_plus5 = c.getTime();
        DateArr[5] = formatdate.format(today_plus5);
        DateArrAnOther[5] = sdf.format(today_plus5);
        WeekArr[5] = week(today_plus5);
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date today_plus6 = c.getTime();
        DateArr[6] = formatdate.format(today_plus6);
        DateArrAnOther[6] = sdf.format(today_plus6);
        WeekArr[6] = week(today_plus6);
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date today_plus7 = c.getTime();
        DateArr[7] = formatdate.format(today_plus7);
        DateArrAnOther[7] = sdf.format(today_plus7);
        WeekArr[7] = week(today_plus7);

        // Converts Calendar.DAY_OF_WEEK (Sunday 1 … Saturday 7) into a Monday-first index (Monday
        // 0 … Sunday 6) that selects a three-flag block of valueTime. For example, Wednesday has
        // DAY_OF_WEEK 4, which gives WeekInt 2, so its flags sit at indexes 6, 7 and 8. Only
        // indexes 0–6 are converted because the dialog shows seven days.
        for (int i = 0; i < 7; i++) {
            switch (WeekArr[i]) {
                case 1:
                    WeekInt[i] = 6;
                    WeekStringArr[i] = "星期天";
                    break;
                case 2:
                    WeekInt[i] = 0;
                    WeekStringArr[i] = "星期一";
                    break;
                case 3:
                    WeekInt[i] = 1;
                    WeekStringArr[i] = "星期二";
                    break;
                case 4:
                    WeekInt[i] = 2;
                    WeekStringArr[i] = "星期三";
                    break;
                case 5:
                    WeekInt[i] = 3;
                    WeekStringArr[i] = "星期四";
                    break;
                case 6:
                    WeekInt[i] = 4;
                    WeekStringArr[i] = "星期五";
                    break;
                case 7:
                    WeekInt[i] = 5;
                    WeekStringArr[i] = "星期六";
                    break;
            }
            Log.d("d", "时间：" + DateArr[i] + ":" + WeekArr[i] + WeekStringArr[i] + DateArrAnOther[i]);
        }

    }

    /**
     * Opens a fresh slot dialog on every tap. Each dialog rebuilds its buttons and listeners from
     * the current date tables.
     */
    @Click(R.id.layout_time)
    protected void selectTime() {
        showDialogSelectTime();
    }

    /**
     * Raises the quantity up to 99. For example, at price 50 a third tap from 1 gives num 3, and
     * the total label shows 150元. At 99 it only shows a toast.
     */
    @Click(R.id.bt_add)
    protected void clickAdd() {
        if (num < 99) {
            num++;
            mBtNum.setText("" + num);
            pay = price * num;
            mTvTotalPrice.setText("总计：" + pay + "元");
        } else {
            showBaseToast("你咋不上天~~", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Lowers the quantity but never below 1, recomputing pay the same way. At 1 it shows a toast
     * and leaves num and pay unchanged.
     */
    @Click(R.id.bt_sub)
    protected void clickSub() {
        if (num > 1) {
            num--;
            mBtNum.setText("" + num);
            pay = price * num;
            mTvTotalPrice.setText("总计：" + pay + "元");
        } else {
            showBaseToast("再减就变负的啦~~", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 时间选择
     */

    private String[] DateArr;
    /**
     * Weekday names for the first seven day tabs, filled by the loop at the end of init.
     */
    private String[] WeekStringArr;
    /**
     * Raw Calendar.DAY_OF_WEEK values (Sunday 1 … Saturday 7) for each of the eight days.
     */
    private int[] WeekArr;
    /**
     * Monday-first weekday index (0–6) for each day, used as the block number in valueTime.
     */
    private int[] WeekInt;
    /**
     * Chosen date and time as "yyyy-MM-dd H:00". It is null until a slot button is tapped, and
     * pushOrder refuses to submit while it is null.
     */
    private String TextTime;
    /**
     * Number (1–7) of the day tab selected in the dialog. reFlashTime uses it to choose
     * DateArrAnOther[clickState - 1].
     */
    private int clickState;

    /**
     * Builds a bottom-anchored dialog with seven day tabs and sixteen hour buttons (9:00 to
     * 24:00). Each day tab re-enables all sixteen buttons, then disables those that valueTime, and
     * for today also the current hour, rule out. A tap on an enabled hour button records the date
     * and time and closes the dialog.
     */
    private void showDialogSelectTime() {
        // show() comes before setContentView because AlertDialog installs its own content when it
        // is first shown. Setting the window content afterwards replaces it with the custom
        // layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialogbottom_sellorder);
        //设置显示位置和动画
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        // Looks up every tab, label and button in the dialog's window. The anonymous listeners
        // below capture them, which is why they are final.
        final LinearLayout mBtOne = (LinearLayout) window.findViewById(R.id.lybt_one);
        final LinearLayout mBtTwo = (LinearLayout) window.findViewById(R.id.lybt_two);
        final LinearLayout mBtThree = (LinearLayout) window.findViewById(R.id.lybt_three);
        final LinearLayout mBtFour = (LinearLayout) window.findViewById(R.id.lybt_four);
        final LinearLayout mBtFive = (LinearLayout) window.findViewById(R.id.lybt_five);
        final LinearLayout mBtSix = (LinearLayout) window.findViewById(R.id.lybt_six);
        final LinearLayout mBtSeven = (LinearLayout) window.findViewById(R.id.lybt_seven);
        final TextView mTvDateOne = (TextView) window.findViewById(R.id.tv_date_one);
        final TextView mTvDateTwo = (TextView) window.findViewById(R.id.tv_date_two);
        final TextView mTvDateThree = (TextView) window.findViewById(R.id.tv_date_three);
        final TextView mTvDateFour = (TextView) window.findViewById(R.id.tv_date_four);
        final TextView mTvDateFive = (TextView) window.findViewById(R.id.tv_date_five);
        final TextView mTvDateSix = (TextView) window.findViewById(R.id.tv_date_six);
        final TextView mTvDateSeven = (TextView) window.findViewById(R.id.tv_date_seven);
        final TextView mTvWeekOne = (TextView) window.findViewById(R.id.tv_week_one);
        final TextView mTvWeekTwo = (TextView) window.findViewById(R.id.tv_week_two);
        final TextView mTvWeekThree = (TextView) window.findViewById(R.id.tv_week_three);
        final TextView mTvWeekFour = (TextView) window.findViewById(R.id.tv_week_four);
        final TextView mTvWeekFive = (TextView) window.findViewById(R.id.tv_week_five);
        final TextView mTvWeekSix = (TextView) window.findViewById(R.id.tv_week_six);
        final TextView mTvWeekSeven = (TextView) window.findViewById(R.id.tv_week_seven);
        final Button mBtTimeOne = (Button) window.findViewById(R.id.bt_timeone);
        final Button mBtTimeTwo = (Button) window.findViewById(R.id.bt_timetwo);
        final Button mBtTimeThree = (Button) window.findViewById(R.id.bt_timethree);
        final Button mBtTimeFour = (Button) window.findViewById(R.id.bt_timefour);
        final Button mBtTimeFive = (Button) window.findViewById(R.id.bt_timefive);
        final Button mBtTimeSix = (Button) window.findViewById(R.id.bt_timesix);
        final Button mBtTimeSeven = (Button) window.findViewById(R.id.bt_timeseven);
        final Button mBtTimeEight = (Button) window.findViewById(R.id.bt_timeeight);
        final Button mBtTimeNine = (Button) window.findViewById(R.id.bt_timenine);
        final Button mBtTimeTen = (Button) window.findViewById(R.id.bt_timeten);
        final Button mBtTimeEleven = (Button) window.findViewById(R.id.bt_timeeleven);
        final Button mBtTimeTwelve = (Button) window.findViewById(R.id.bt_timetwelve);
        final Button mBtTimeThirteen = (Button) window.findViewById(R.id.bt_timethirteen);
        final Button mBtTimeFourteen = (Button) window.findViewById(R.id.bt_timefourteen);
        final Button mBtTimeFifteen = (Button) window.findViewById(R.id.bt_timefifteen);
        final Button mBtTimeSixteen = (Button) window.findViewById(R.id.bt_timesixteen);

        //初始化显示控件
        mTvDateOne.setText(DateArr[0]);
        mTvDateTwo.setText(DateArr[1]);
        mTvDateThree.setText(DateArr[2]);
        mTvDateFour.setText(DateArr[3]);
        mTvDateFive.setText(DateArr[4]);
        mTvDateSix.setText(DateArr[5]);
        mTvDateSeven.setText(DateArr[6]);
        mTvWeekFour.setText(WeekStringArr[3]);
        mTvWeekFive.setText(WeekStringArr[4]);
        mTvWeekSix.setText(WeekStringArr[5]);
        mTvWeekSeven.setText(WeekStringArr[6]);
        mBtOne.setSelected(true);
        mTvDateOne.setTextColor(getResources().getColor(R.color.ButtonBlue));
        mTvWeekOne.setTextColor(getResources().getColor(R.color.ButtonBlue));
        //初始化为第一天
        mBtOne.setSelected(true);
        mBtTwo.setSelected(false);
        mBtThree.setSelected(false);
        mBtFour.setSelected(false);
        mBtFive.setSelected(false);
        mBtSix.setSelected(false);
        mBtSeven.setSelected(false);
        mTvDateOne.setTextColor(getResources().getColor(R.color.ButtonBlue));
        mTvDateTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvDateThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvDateFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvDateFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvDateSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvDateSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvWeekOne.setTextColor(getResources().getColor(R.color.ButtonBlue));
        mTvWeekTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvWeekThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvWeekFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvWeekFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvWeekSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mTvWeekSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
        mBtTimeOne.setEnabled(true);
        mBtTimeTwo.setEnabled(true);
        mBtTimeThree.setEnabled(true);
        mBtTimeFour.setEnabled(true);
        mBtTimeFive.setEnabled(true);
        mBtTimeSix.setEnabled(true);
        mBtTimeSeven.setEnabled(true);
        mBtTimeEight.setEnabled(true);
        mBtTimeNine.setEnabled(true);
        mBtTimeTen.setEnabled(true);
        mBtTimeEleven.setEnabled(true);
        mBtTimeTwelve.setEnabled(true);
        mBtTimeThirteen.setEnabled(true);
        mBtTimeFourteen.setEnabled(true);
        mBtTimeFifteen.setEnabled(true);
        mBtTimeSixteen.setEnabled(true);
        Log.d("d", "d:" + valueTime.substring(WeekInt[0], WeekInt[0] + 1) + ":" + hour);
        // tmpWeekInt points at the start of today's three-flag block. Buttons 1–3 (9–11) read flag
        // 0, buttons 4–8 (12–16) read flag 1 and buttons 9–16 (17–24) read flag 2. canSelect also
        // requires the slot hour to be later than the current hour. For example, on a Tuesday at
        // 15:xx, block 3–5 reading "101" disables 9–11 by hour, disables 12–16 by flag, and leaves
        // 17–24 enabled.
        Integer tmpWeekInt = WeekInt[0] * 3;
        if (!canSelect(valueTime.substring(tmpWeekInt, tmpWeekInt + 1), 9)) {
            mBtTimeOne.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt, tmpWeekInt + 1), 10)) {
            mBtTimeTwo.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt, tmpWeekInt + 1), 11)) {
            mBtTimeThree.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2), 12)) {
            mBtTimeFour.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2), 13)) {
            mBtTimeFive.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2), 14)) {
            mBtTimeSix.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2), 15)) {
            mBtTimeSeven.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2), 16)) {
            mBtTimeEight.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 17)) {
            mBtTimeNine.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 18)) {
            mBtTimeTen.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 19)) {
            mBtTimeEleven.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 20)) {
            mBtTimeTwelve.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 21)) {
            mBtTimeThirteen.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 22)) {
            mBtTimeFourteen.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 23)) {
            mBtTimeFifteen.setEnabled(false);
        }
        if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 24)) {
            mBtTimeSixteen.setEnabled(false);
        }
        // Resets the selected day to today each time the dialog opens, even if an earlier dialog
        // ended on another tab.
        clickState = 1;
        //日期点击事件
        mBtOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtOne.setSelected(true);
                mBtTwo.setSelected(false);
                mBtThree.setSelected(false);
                mBtFour.setSelected(false);
                mBtFive.setSelected(false);
                mBtSix.setSelected(false);
                mBtSeven.setSelected(false);
                mTvDateOne.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvDateTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekOne.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvWeekTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mBtTimeOne.setEnabled(true);
                mBtTimeTwo.setEnabled(true);
                mBtTimeThree.setEnabled(true);
                mBtTimeFour.setEnabled(true);
                mBtTimeFive.setEnabled(true);
                mBtTimeSix.setEnabled(true);
                mBtTimeSeven.setEnabled(true);
                mBtTimeEight.setEnabled(true);
                mBtTimeNine.setEnabled(true);
                mBtTimeTen.setEnabled(true);
                mBtTimeEleven.setEnabled(true);
                mBtTimeTwelve.setEnabled(true);
                mBtTimeThirteen.setEnabled(true);
                mBtTimeFourteen.setEnabled(true);
                mBtTimeFifteen.setEnabled(true);
                mBtTimeSixteen.setEnabled(true);
                Log.d("d", "d:" + valueTime.substring(WeekInt[0], WeekInt[0] + 1) + ":" + hour);
                Integer tmpWeekInt = WeekInt[0] * 3;
                if (!canSelect(valueTime.substring(tmpWeekInt, tmpWeekInt + 1), 9)) {
                    mBtTimeOne.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt, tmpWeekInt + 1), 10)) {
                    mBtTimeTwo.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt, tmpWeekInt + 1), 11)) {
                    mBtTimeThree.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2), 12)) {
                    mBtTimeFour.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2), 13)) {
                    mBtTimeFive.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2), 14)) {
                    mBtTimeSix.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2), 15)) {
                    mBtTimeSeven.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2), 16)) {
                    mBtTimeEight.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 17)) {
                    mBtTimeNine.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 18)) {
                    mBtTimeTen.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 19)) {
                    mBtTimeEleven.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 20)) {
                    mBtTimeTwelve.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 21)) {
                    mBtTimeThirteen.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 22)) {
                    mBtTimeFourteen.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 23)) {
                    mBtTimeFifteen.setEnabled(false);
                }
                if (!canSelect(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3), 24)) {
                    mBtTimeSixteen.setEnabled(false);
                }
                clickState = 1;
            }
        });
        // Tabs two to seven share one pattern. Each highlights itself, re-enables all hours, then
        // disables a whole block whenever its flag for that weekday is not "1". No hour check
        // applies because these days are in the future.
        mBtTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtOne.setSelected(false);
                mBtTwo.setSelected(true);
                mBtThree.setSelected(false);
                mBtFour.setSelected(false);
                mBtFive.setSelected(false);
                mBtSix.setSelected(false);
                mBtSeven.setSelected(false);
                mTvDateOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateTwo.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvDateThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekTwo.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvWeekThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mBtTimeOne.setEnabled(true);
                mBtTimeTwo.setEnabled(true);
                mBtTimeThree.setEnabled(true);
                mBtTimeFour.setEnabled(true);
                mBtTimeFive.setEnabled(true);
                mBtTimeSix.setEnabled(true);
                mBtTimeSeven.setEnabled(true);
                mBtTimeEight.setEnabled(true);
                mBtTimeNine.setEnabled(true);
                mBtTimeTen.setEnabled(true);
                mBtTimeEleven.setEnabled(true);
                mBtTimeTwelve.setEnabled(true);
                mBtTimeThirteen.setEnabled(true);
                mBtTimeFourteen.setEnabled(true);
                mBtTimeFifteen.setEnabled(true);
                mBtTimeSixteen.setEnabled(true);
                Log.d("d", "d:" + valueTime.substring(WeekInt[0], WeekInt[0] + 1) + ":" + hour);
                // Uses WeekInt[1], tomorrow's weekday. For example, if tomorrow is Saturday,
                // WeekInt is 5 and flags 15, 16 and 17 decide the three blocks.
                Integer tmpWeekInt = WeekInt[1] * 3;
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt, tmpWeekInt + 1))) {
                    mBtTimeOne.setEnabled(false);
                    mBtTimeTwo.setEnabled(false);
                    mBtTimeThree.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2))) {
                    mBtTimeFour.setEnabled(false);
                    mBtTimeFive.setEnabled(false);
                    mBtTimeSix.setEnabled(false);
                    mBtTimeSeven.setEnabled(false);
                    mBtTimeEight.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3))) {
                    mBtTimeNine.setEnabled(false);
                    mBtTimeTen.setEnabled(false);
                    mBtTimeEleven.setEnabled(false);
                    mBtTimeTwelve.setEnabled(false);
                    mBtTimeThirteen.setEnabled(false);
                    mBtTimeFourteen.setEnabled(false);
                    mBtTimeFifteen.setEnabled(false);
                    mBtTimeSixteen.setEnabled(false);
                }
                // clickState 2 makes a later hour tap use DateArrAnOther[1], tomorrow's full date.
                clickState = 2;
            }
        });
        // Third tab: same pattern for the day after tomorrow, reading block WeekInt[2]*3.
        mBtThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtOne.setSelected(false);
                mBtTwo.setSelected(false);
                mBtThree.setSelected(true);
                mBtFour.setSelected(false);
                mBtFive.setSelected(false);
                mBtSix.setSelected(false);
                mBtSeven.setSelected(false);
                mTvDateOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateThree.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvDateFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekThree.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvWeekFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mBtTimeOne.setEnabled(true);
                mBtTimeTwo.setEnabled(true);
                mBtTimeThree.setEnabled(true);
                mBtTimeFour.setEnabled(true);
                mBtTimeFive.setEnabled(true);
                mBtTimeSix.setEnabled(true);
                mBtTimeSeven.setEnabled(true);
                mBtTimeEight.setEnabled(true);
                mBtTimeNine.setEnabled(true);
                mBtTimeTen.setEnabled(true);
                mBtTimeEleven.setEnabled(true);
                mBtTimeTwelve.setEnabled(true);
                mBtTimeThirteen.setEnabled(true);
                mBtTimeFourteen.setEnabled(true);
                mBtTimeFifteen.setEnabled(true);
                mBtTimeSixteen.setEnabled(true);
                Log.d("d", "d:" + valueTime.substring(WeekInt[0], WeekInt[0] + 1) + ":" + hour);
                Integer tmpWeekInt = WeekInt[2] * 3;
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt, tmpWeekInt + 1))) {
                    mBtTimeOne.setEnabled(false);
                    mBtTimeTwo.setEnabled(false);
                    mBtTimeThree.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2))) {
                    mBtTimeFour.setEnabled(false);
                    mBtTimeFive.setEnabled(false);
                    mBtTimeSix.setEnabled(false);
                    mBtTimeSeven.setEnabled(false);
                    mBtTimeEight.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3))) {
                    mBtTimeNine.setEnabled(false);
                    mBtTimeTen.setEnabled(false);
                    mBtTimeEleven.setEnabled(false);
                    mBtTimeTwelve.setEnabled(false);
                    mBtTimeThirteen.setEnabled(false);
                    mBtTimeFourteen.setEnabled(false);
                    mBtTimeFifteen.setEnabled(false);
                    mBtTimeSixteen.setEnabled(false);
                }
                // Recording 3 ties the next hour tap to DateArrAnOther[2].
                clickState = 3;
            }
        });
        // Fourth tab: filters with block WeekInt[3]*3 and records clickState 4.
        mBtFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtOne.setSelected(false);
                mBtTwo.setSelected(false);
                mBtThree.setSelected(false);
                mBtFour.setSelected(true);
                mBtFive.setSelected(false);
                mBtSix.setSelected(false);
                mBtSeven.setSelected(false);
                mTvDateOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFour.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvDateFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFour.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvWeekFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mBtTimeOne.setEnabled(true);
                mBtTimeTwo.setEnabled(true);
                mBtTimeThree.setEnabled(true);
                mBtTimeFour.setEnabled(true);
                mBtTimeFive.setEnabled(true);
                mBtTimeSix.setEnabled(true);
                mBtTimeSeven.setEnabled(true);
                mBtTimeEight.setEnabled(true);
                mBtTimeNine.setEnabled(true);
                mBtTimeTen.setEnabled(true);
                mBtTimeEleven.setEnabled(true);
                mBtTimeTwelve.setEnabled(true);
                mBtTimeThirteen.setEnabled(true);
                mBtTimeFourteen.setEnabled(true);
                mBtTimeFifteen.setEnabled(true);
                mBtTimeSixteen.setEnabled(true);
                Log.d("d", "d:" + valueTime.substring(WeekInt[0], WeekInt[0] + 1) + ":" + hour);
                Integer tmpWeekInt = WeekInt[3] * 3;
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt, tmpWeekInt + 1))) {
                    mBtTimeOne.setEnabled(false);
                    mBtTimeTwo.setEnabled(false);
                    mBtTimeThree.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2))) {
                    mBtTimeFour.setEnabled(false);
                    mBtTimeFive.setEnabled(false);
                    mBtTimeSix.setEnabled(false);
                    mBtTimeSeven.setEnabled(false);
                    mBtTimeEight.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3))) {
                    mBtTimeNine.setEnabled(false);
                    mBtTimeTen.setEnabled(false);
                    mBtTimeEleven.setEnabled(false);
                    mBtTimeTwelve.setEnabled(false);
                    mBtTimeThirteen.setEnabled(false);
                    mBtTimeFourteen.setEnabled(false);
                    mBtTimeFifteen.setEnabled(false);
                    mBtTimeSixteen.setEnabled(false);
                }
                clickState = 4;
            }
        });
        // Fifth tab: filters with block WeekInt[4]*3 and records clickState 5.
        mBtFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtOne.setSelected(false);
                mBtTwo.setSelected(false);
                mBtThree.setSelected(false);
                mBtFour.setSelected(false);
                mBtFive.setSelected(true);
                mBtSix.setSelected(false);
                mBtSeven.setSelected(false);
                mTvDateOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFive.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvDateSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFive.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvWeekSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mBtTimeOne.setEnabled(true);
                mBtTimeTwo.setEnabled(true);
                mBtTimeThree.setEnabled(true);
                mBtTimeFour.setEnabled(true);
                mBtTimeFive.setEnabled(true);
                mBtTimeSix.setEnabled(true);
                mBtTimeSeven.setEnabled(true);
                mBtTimeEight.setEnabled(true);
                mBtTimeNine.setEnabled(true);
                mBtTimeTen.setEnabled(true);
                mBtTimeEleven.setEnabled(true);
                mBtTimeTwelve.setEnabled(true);
                mBtTimeThirteen.setEnabled(true);
                mBtTimeFourteen.setEnabled(true);
                mBtTimeFifteen.setEnabled(true);
                mBtTimeSixteen.setEnabled(true);
                Integer tmpWeekInt = WeekInt[4] * 3;
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt, tmpWeekInt + 1))) {
                    mBtTimeOne.setEnabled(false);
                    mBtTimeTwo.setEnabled(false);
                    mBtTimeThree.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2))) {
                    mBtTimeFour.setEnabled(false);
                    mBtTimeFive.setEnabled(false);
                    mBtTimeSix.setEnabled(false);
                    mBtTimeSeven.setEnabled(false);
                    mBtTimeEight.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3))) {
                    mBtTimeNine.setEnabled(false);
                    mBtTimeTen.setEnabled(false);
                    mBtTimeEleven.setEnabled(false);
                    mBtTimeTwelve.setEnabled(false);
                    mBtTimeThirteen.setEnabled(false);
                    mBtTimeFourteen.setEnabled(false);
                    mBtTimeFifteen.setEnabled(false);
                    mBtTimeSixteen.setEnabled(false);
                }
                clickState = 5;
            }
        });
        // Sixth tab: filters with block WeekInt[5]*3 and records clickState 6.
        mBtSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtOne.setSelected(false);
                mBtTwo.setSelected(false);
                mBtThree.setSelected(false);
                mBtFour.setSelected(false);
                mBtFive.setSelected(false);
                mBtSix.setSelected(true);
                mBtSeven.setSelected(false);
                mTvDateOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSix.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvDateSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSix.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvWeekSeven.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mBtTimeOne.setEnabled(true);
                mBtTimeTwo.setEnabled(true);
                mBtTimeThree.setEnabled(true);
                mBtTimeFour.setEnabled(true);
                mBtTimeFive.setEnabled(true);
                mBtTimeSix.setEnabled(true);
                mBtTimeSeven.setEnabled(true);
                mBtTimeEight.setEnabled(true);
                mBtTimeNine.setEnabled(true);
                mBtTimeTen.setEnabled(true);
                mBtTimeEleven.setEnabled(true);
                mBtTimeTwelve.setEnabled(true);
                mBtTimeThirteen.setEnabled(true);
                mBtTimeFourteen.setEnabled(true);
                mBtTimeFifteen.setEnabled(true);
                mBtTimeSixteen.setEnabled(true);
                Log.d("d", "d:" + valueTime.substring(WeekInt[0], WeekInt[0] + 1) + ":" + hour);
                Integer tmpWeekInt = WeekInt[5] * 3;
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt, tmpWeekInt + 1))) {
                    mBtTimeOne.setEnabled(false);
                    mBtTimeTwo.setEnabled(false);
                    mBtTimeThree.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2))) {
                    mBtTimeFour.setEnabled(false);
                    mBtTimeFive.setEnabled(false);
                    mBtTimeSix.setEnabled(false);
                    mBtTimeSeven.setEnabled(false);
                    mBtTimeEight.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3))) {
                    mBtTimeNine.setEnabled(false);
                    mBtTimeTen.setEnabled(false);
                    mBtTimeEleven.setEnabled(false);
                    mBtTimeTwelve.setEnabled(false);
                    mBtTimeThirteen.setEnabled(false);
                    mBtTimeFourteen.setEnabled(false);
                    mBtTimeFifteen.setEnabled(false);
                    mBtTimeSixteen.setEnabled(false);
                }
                clickState = 6;
            }
        });
        // Seventh tab: filters with block WeekInt[6]*3 and records clickState 7, the last day
        // offered.
        mBtSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtOne.setSelected(false);
                mBtTwo.setSelected(false);
                mBtThree.setSelected(false);
                mBtFour.setSelected(false);
                mBtFive.setSelected(false);
                mBtSix.setSelected(false);
                mBtSeven.setSelected(true);
                mTvDateOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvDateSeven.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mTvWeekOne.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekTwo.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekThree.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFour.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekFive.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSix.setTextColor(getResources().getColor(R.color.TextColorGrayTwo));
                mTvWeekSeven.setTextColor(getResources().getColor(R.color.ButtonBlue));
                mBtTimeOne.setEnabled(true);
                mBtTimeTwo.setEnabled(true);
                mBtTimeThree.setEnabled(true);
                mBtTimeFour.setEnabled(true);
                mBtTimeFive.setEnabled(true);
                mBtTimeSix.setEnabled(true);
                mBtTimeSeven.setEnabled(true);
                mBtTimeEight.setEnabled(true);
                mBtTimeNine.setEnabled(true);
                mBtTimeTen.setEnabled(true);
                mBtTimeEleven.setEnabled(true);
                mBtTimeTwelve.setEnabled(true);
                mBtTimeThirteen.setEnabled(true);
                mBtTimeFourteen.setEnabled(true);
                mBtTimeFifteen.setEnabled(true);
                mBtTimeSixteen.setEnabled(true);
                Log.d("d", "d:" + valueTime.substring(WeekInt[0], WeekInt[0] + 1) + ":" + hour);
                Integer tmpWeekInt = WeekInt[6] * 3;
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt, tmpWeekInt + 1))) {
                    mBtTimeOne.setEnabled(false);
                    mBtTimeTwo.setEnabled(false);
                    mBtTimeThree.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 1, tmpWeekInt + 2))) {
                    mBtTimeFour.setEnabled(false);
                    mBtTimeFive.setEnabled(false);
                    mBtTimeSix.setEnabled(false);
                    mBtTimeSeven.setEnabled(false);
                    mBtTimeEight.setEnabled(false);
                }
                if (!canSelectNotToday(valueTime.substring(tmpWeekInt + 2, tmpWeekInt + 3))) {
                    mBtTimeNine.setEnabled(false);
                    mBtTimeTen.setEnabled(false);
                    mBtTimeEleven.setEnabled(false);
                    mBtTimeTwelve.setEnabled(false);
                    mBtTimeThirteen.setEnabled(false);
                    mBtTimeFourteen.setEnabled(false);
                    mBtTimeFifteen.setEnabled(false);
                    mBtTimeSixteen.setEnabled(false);
                }
                clickState = 7;
            }
        });
        //时间点击事件
        mBtTimeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("9:00");
                dialog.cancel();
            }
        });
        mBtTimeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("10:00");
                dialog.cancel();
            }
        });
        mBtTimeThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("11:00");
                dialog.cancel();
            }
        });
        mBtTimeFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("12:00");
                dialog.cancel();
            }
        });
        mBtTimeFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("13:00");
                dialog.cancel();
            }
        });
        mBtTimeSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("14:00");
                dialog.cancel();
            }
        });
        mBtTimeSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("15:00");
                dialog.cancel();
            }
        });
        mBtTimeEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("16:00");
                dialog.cancel();
            }
        });
        mBtTimeNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("17:00");
                dialog.cancel();
            }
        });
        mBtTimeTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("18:00");
                dialog.cancel();
            }
        });
        mBtTimeEleven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("19:00");
                dialog.cancel();
            }
        });
        mBtTimeTwelve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("20:00");
                dialog.cancel();
            }
        });
        mBtTimeThirteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("21:00");
                dialog.cancel();
            }
        });
        mBtTimeFourteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("22:00");
                dialog.cancel();
            }
        });
        mBtTimeFifteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reFlashTime("23:00");
                dialog.cancel();
            }
        });
        mBtTimeSixteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last slot is labelled "24:00". It is stored and sent as that literal text,
                // not converted to the next day's 00:00.
                reFlashTime("24:00");
                dialog.cancel();
            }
        });

    }

    /**
     * Returns Calendar.DAY_OF_WEEK for the date in the default time zone, where Sunday is 1 and
     * Saturday is 7. The cast requires Calendar.getInstance() to return a GregorianCalendar for
     * the default locale.
     */
    public int week(Date date) {
        GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
        gc.setTime(date);
        return (gc.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Availability rule for today. A slot is selectable only when its block flag is "1" and its
     * hour is strictly later than hour. For example, with hour 9, the 9:00 slot returns false and
     * the 10:00 slot returns true.
     */
    public boolean canSelect(String flag, int timeHour) {
        Log.d("d", "时间：11" + ":" + timeHour + ":" + hour);
        if ((flag.equals("1")) && (timeHour > hour)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Availability rule for later days: only the block flag matters, and only "1" returns true.
     */
    public boolean canSelectNotToday(String flag) {
        if (flag.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the chosen service time from the selected tab's full date and the tapped hour. For
     * example, clickState 3 and "19:00" give DateArrAnOther[2] + " 19:00". The same text goes to
     * both the label and TextTime. A clickState outside 1–7 changes nothing.
     */
    public void reFlashTime(String time) {
        switch (clickState) {
            case 1:
                tvServiceTime.setText(DateArrAnOther[0] + " " + time);
                TextTime = DateArrAnOther[0] + " " + time;
                break;
            case 2:
                tvServiceTime.setText(DateArrAnOther[1] + " " + time);

                TextTime = DateArrAnOther[1] + " " + time;
                break;
            case 3:
                tvServiceTime.setText(DateArrAnOther[2] + " " + time);
                TextTime = DateArrAnOther[2] + " " + time;
                break;
            case 4:
                tvServiceTime.setText(DateArrAnOther[3] + " " + time);
                TextTime = DateArrAnOther[3] + " " + time;
                break;
            case 5:
                tvServiceTime.setText(DateArrAnOther[4] + " " + time);
                TextTime = DateArrAnOther[4] + " " + time;
                break;
            case 6:
                tvServiceTime.setText(DateArrAnOther[5] + " " + time);
                TextTime = DateArrAnOther[5] + " " + time;
                break;
            case 7:
                tvServiceTime.setText(DateArrAnOther[6] + " " + time);
                TextTime = DateArrAnOther[6] + " " + time;
                break;
        }
    }

    /**
     * 请求购买服务(推送给服务者)
     */

    @Click(R.id.bt_push)
    protected void pushOrder() {
        // btNum is checked first, so a second tap after a latched submission only shows the
        // duplicate-order toast and sends nothing.
        if (btNum == 0) {
            String toMsg;
            // An empty message box is replaced with a fixed default text, so the request always
            // carries a non-empty message.
            if (!TextUtils.isEmpty(mEtMsgTo.getText())) {
                toMsg = mEtMsgTo.getText().toString();
            } else {
                toMsg = "Ta什么都没说";
            }
            // The OAuth token of the logged-in user is read before any check, so a current user
            // must exist whenever the submit button is tapped.
            String token = app.getCurrentUser().getOauthToken();
            Log.d("d", "值：" + valueServiceId + tvServiceTime.getText().toString() + num + toMsg);
            // Orders without a chosen slot are refused. TextTime stays null until an hour button
            // in the dialog is tapped.
            if (TextTime == null) {
                showBaseToast("请选择服务时间", Toast.LENGTH_SHORT);
            } else {
                // Online orders send empty strings for phone, name and address, and need no
                // contact details. This branch does not set btNum.
                if (valueType.equals("线上")) {
                    Log.d("d", "值：" + "valueServiceId" + valueServiceId + "tvServiceTime.getText().toString()" + tvServiceTime.getText().toString() + "num" + num + toMsg);
                    serviceApiV3.addServiceOrder(
                            token,
                            valueServiceId,
                            tvServiceTime.getText().toString(),
                            num,
                            toMsg,
                            "",
                            "",
                            "",
                            null,
                            responseListener,
                            errorListener
                    );
                } else {
                    // Offline orders need all three contact fields, filled by the address screen
                    // through resultSwitchCity; otherwise the user is asked for an address.
                    if (!TextUtils.isEmpty(resultName) && !TextUtils.isEmpty(resultPhone) && !TextUtils.isEmpty(resultAddress)) {
                        serviceApiV3.addServiceOrder(
                                token,
                                valueServiceId,
                                tvServiceTime.getText().toString(),
                                num,
                                toMsg,
                                resultPhone,
                                resultName,
                                resultAddress,
                                null,
                                responseListener,
                                errorListener
                        );
                        // The latch is set right after the request is queued. responseListener or
                        // errorListener clears it again if the order fails.
                        btNum = 1;
                    } else {
                        showBaseToast("请填写服务地址", Toast.LENGTH_SHORT);
                    }
                }
            }
        } else {
            showBaseToast("已提交订单，请勿重复提交", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handles the order response only while canContinue() allows it. On success, getOther() holds
     * the order code, which is put into the payment description. For example, owner "A", category
     * X and num 2 give goods "A发布的约·X*2", and the description is "求赏-" + userId + "-" + code. pay
     * is passed as text, such as "100" for price 50 and num 2.
     */
    private OnResponseListener<ResponseEntity> responseListener = new OnResponseListener<ResponseEntity>() {
        @Override
        public void onResponse(ResponseEntity response) {
            if (canContinue()) {
                Log.d("d", response.getMessage() + ":" + response.getResultCode());
                if (response.getResultCode() == ResponseEntity.CODE_SUCCESS) {
                    String Code = response.getOther();
                    showBaseToast("已生成订单", Toast.LENGTH_SHORT);
                    Intent intent = new Intent(RentTimeSellOrder.this, PayDemoActivity_.class);
                    String goods = valueName + "发布的约·" + valueWhat + "*" + num;
                    intent.putExtra("valueGoods", goods);
                    intent.putExtra("valueDes", "求赏-" + app.getCurrentUser().getUserId() + "-" + Code);
                    Log.d("d", "userid:" + app.getCurrentUser().getUserId() + ":" + Code);
                    intent.putExtra("valuePrice", "" + pay);
                    startActivity(intent);
                } else {
                    // A non-success result code clears the latch so the user can resubmit, and
                    // shows the server's message.
                    btNum = 0;
                    showBaseToast(response.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * 切换地址
     */

    @Click(R.id.bt_address)
    protected void clickSwitchCity() {

        // Passes the current contact values so the address screen starts with them. The result
        // comes back under REQUESTCODE_SWITCH_CITY.
        Intent intent = new Intent();
        intent.putExtra("resultName", resultName);
        intent.putExtra("resultPhone", resultPhone);
        intent.putExtra("resultAddress", resultAddress);
        intent.setClass(this, RentTimeSettingAddressActivity_.class);
        startActivityForResult(intent, REQUESTCODE_SWITCH_CITY);
    }

    @OnActivityResult(REQUESTCODE_SWITCH_CITY)
    protected void resultSwitchCity(int resultCode, Intent data) {
        // Only an OK result with data replaces the contact fields. A missing extra becomes null,
        // which TextUtils.isEmpty treats as empty, so pushOrder still refuses an offline order in
        // that case.
        if (resultCode == RESULT_OK && data != null) {
            resultAddress = data.getStringExtra("resultAddress");
            resultPhone = data.getStringExtra("resultPhone");
            resultName = data.getStringExtra("resultName");
            Log.d("d", "选择地址：" + resultPhone + ":" + resultAddress + ":" + resultName);
            mTvAddress.setText(resultAddress);
        }
    }

    /**
     * On a request error, and only while canContinue() allows it, clears the submission latch and
     * hides the base loading dialog so the order can be sent again.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(LegolasException error) {
            if (canContinue()) {
                btNum = 0;
                hideBaseLoadingDialog();
            }
        }
    };

}
