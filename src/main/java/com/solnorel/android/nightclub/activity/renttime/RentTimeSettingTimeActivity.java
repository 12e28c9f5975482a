/*
 * Lets the user edit a weekly schedule held as a string of '0' and '1' characters, three per day
 * from Monday to Sunday, with one switch per character and one image per day. The string comes in
 * as the Intent extra "message", lives in timeString while the screen is open, and goes back as
 * the extra "result" when the right-hand action bar button is pressed. After the views are
 * injected, init draws each day with circle and only then attaches the 21 switch listeners. Each
 * listener rewrites its one character and calls circle for its day so that day's image matches the
 * string. timeString is the only state the listeners, circle and saveListener share.
 */
package com.solnorel.android.nightclub.activity.renttime;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_renttime_settingtime)
public class RentTimeSettingTimeActivity extends BaseAppActivity {

    // 图片
    @ViewById(R.id.img_monday)
    protected ImageView mImgMonday;
    /**
     * Each day has one ImageView. circle switches its drawable among times_0 to times_7 to mirror
     * that day's three characters. These fields, like the switches, are protected because
     * AndroidAnnotations assigns them from the generated subclass and cannot inject private
     * fields.
     */
    @ViewById(R.id.img_tuesday)
    protected ImageView mImgTuesday;
    @ViewById(R.id.img_wednesday)
    protected ImageView mImgWednesday;
    @ViewById(R.id.img_thursday)
    protected ImageView mImgThursday;
    @ViewById(R.id.img_friday)
    protected ImageView mImgFriday;
    @ViewById(R.id.img_saturday)
    protected ImageView mImgSaturday;
    @ViewById(R.id.img_sunday)
    protected ImageView mImgSunday;
    // 开关
    @ViewById(R.id.monday_switch1)
    protected Switch mSwitchOne;

    /**
     * Monday's switches are mSwitchOne, mSwitchTwo and mSwitchThree, which have no day in their
     * names. They map to characters 0, 1 and 2 of timeString, in that order.
     */
    @ViewById(R.id.monday_switch2)
    protected Switch mSwitchTwo;

    @ViewById(R.id.monday_switch3)
    protected Switch mSwitchThree;

    /**
     * Tuesday's three switches map to characters 3, 4 and 5. Each later day follows at an offset
     * three higher.
     */
    @ViewById(R.id.tuesday_switch1)
    protected Switch mSwitchTuesdayOne;

    @ViewById(R.id.tuesday_switch2)
    protected Switch mSwitchTuesdayTwo;

    @ViewById(R.id.tuesday_switch3)
    protected Switch mSwitchTuesdayThree;
    /**
     * Wednesday's switches map to characters 6, 7 and 8.
     */
    @ViewById(R.id.wednesday_switch1)
    protected Switch mSwitchWednesdayOne;

    @ViewById(R.id.wednesday_switch2)
    protected Switch mSwitchWednesdayTwo;

    @ViewById(R.id.wednesday_switch3)
    protected Switch mSwitchWednesdayThree;
    /**
     * Thursday's switches map to characters 9, 10 and 11.
     */
    @ViewById(R.id.thursday_switch1)
    protected Switch mSwitchThursdayOne;

    @ViewById(R.id.thursday_switch2)
    protected Switch mSwitchThursdayTwo;

    @ViewById(R.id.thursday_switch3)
    protected Switch mSwitchThursdayThree;
    /**
     * Friday's switches map to characters 12, 13 and 14.
     */
    @ViewById(R.id.friday_switch1)
    protected Switch mSwitchFridayOne;

    @ViewById(R.id.friday_switch2)
    protected Switch mSwitchFridayTwo;

    @ViewById(R.id.friday_switch3)
    protected Switch mSwitchFridayThree;
    /**
     * Saturday's switches map to characters 15, 16 and 17.
     */
    @ViewById(R.id.saturday_switch1)
    protected Switch mSwitchSaturdayOne;

    @ViewById(R.id.saturday_switch2)
    protected Switch mSwitchSaturdayTwo;

    @ViewById(R.id.saturday_switch3)
    protected Switch mSwitchSaturdayThree;
    /**
     * Sunday's switches map to characters 18, 19 and 20, the last three characters the code reads.
     */
    @ViewById(R.id.sunday_switch1)
    protected Switch mSwitchSundayOne;

    @ViewById(R.id.sunday_switch2)
    protected Switch mSwitchSundayTwo;

    @ViewById(R.id.sunday_switch3)
    protected Switch mSwitchSundayThree;

    /**
     * The schedule being edited. The character for a switch sits at index (week - 1) * 3 + slot,
     * with week running 1 to 7 and slot 0 to 2. For example, Thursday's third switch is (4 - 1) *
     * 3 + 2 = 11. It is null until init runs, and each toggle replaces it with a new String rather
     * than editing it in place.
     */
    private String timeString;

    /**
     * Adds this screen's items to the base action bar setup: an up arrow on the left and a text
     * action on the right. The text action runs saveListener, the only path in this class that
     * hands the edited schedule back.
     */
    @Override
    protected void initActionBarCustom(FrameLayout customLayout) {
        // Runs the parent's action bar setup before this screen adds its own left and right items.
        super.initActionBarCustom(customLayout);
        showActionBarLeftAsUp();
        // saveListener is a field initializer, so it has already been assigned when the
        // constructor ran, before any lifecycle callback can reach this method.
        showActionBarRightText("完成", saveListener);
    }

    @AfterViews
    protected void initAfterViews(){
        init();
    }

    /**
     * Makes the status and navigation bars translucent and tints the status bar area with the
     * action bar color.
     */
    private void setTranslucentStatus() {
        // With these two flags the window is laid out behind both system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Configures SystemStatusManager to paint the area under the status bar with
        // R.color.actionbar_bg, so the bar matches the action bar.
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        // Pads the content by the system bar insets, so views are not drawn under the translucent
        // bars set above.
        getWindow().getDecorView().setFitsSystemWindows(true);
    }
    /**
     * Handles Monday's first switch, which maps to character 0. The field name is the same as its
     * interface name; init attaches it to mSwitchOne under that name. The listener reads the
     * switch's own state instead of the isChecked argument; both give the state after the toggle.
     */
    private CompoundButton.OnCheckedChangeListener OnCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The switch's state after the toggle picks the character: checked writes '1' and
            // unchecked writes '0'.
            if(mSwitchOne.isChecked()){
                // String is immutable, so the character is swapped in a StringBuffer copy.
                // replace(0, 1, ...) swaps exactly one character, so the length stays the same and
                // the fixed substring offsets used later stay valid.
                StringBuffer buffer = new StringBuffer(timeString);

                buffer.replace(0,1,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(0,1,"0");
                timeString=buffer.toString();
            }
            // Logs the whole schedule under tag "d" after each change.
            Log.d("d","time:"+timeString);
            // Redraws Monday from characters 0 to 2. circle also calls setChecked on all three
            // Monday switches, but with the states they already have. CompoundButton only notifies
            // its listener when the state actually changes, so this does not re-enter the
            // listeners. Example: "000" with switch one turned on becomes "100", which shows
            // times_4.
            circle(timeString.substring(0, 3),1);
        }
    };
    /**
     * Monday's second switch, mapped to character 1. Example: "100" with this switch turned on
     * becomes "110", which is 6 in binary, so the image becomes times_6.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchTwoOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchTwo.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                // replace(1, 2, ...) covers only index 1, so Monday's first and third characters
                // are left as they were.
                buffer.replace(1,2,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(1,2,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            // Every Monday listener redraws the same three-character window, 0 to 3, whichever of
            // the three characters it changed.
            circle(timeString.substring(0, 3),1);

        }
    };
    /**
     * Monday's third switch, mapped to character 2. Example: "110" with this switch turned on
     * becomes "111", so the image becomes times_7.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchThreeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchThree.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(2,3,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(2,3,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            // After this update, characters 0 to 2 hold Monday's full state for circle.
            circle(timeString.substring(0, 3),1);
        }
    };

    /**
     * Tuesday's first switch, mapped to character 3. It redraws Tuesday from characters 3 to 5 by
     * passing week 2.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchTuesdayOneOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchTuesdayOne.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(3,4,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(3,4,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            // Example: a Tuesday window of "000" with this switch turned on becomes "100", so
            // mImgTuesday shows times_4.
            circle(timeString.substring(3,6),2);
        }
    };

    /**
     * Tuesday's second switch, mapped to character 4. Only that index changes; Monday's characters
     * 0 to 2 are untouched.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchTuesdayTwoOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchTuesdayTwo.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(4,5,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(4,5,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            // Passes week 2 so that only Tuesday's image and switches are updated.
            circle(timeString.substring(3,6),2);
        }
    };
    /**
     * Tuesday's third switch, mapped to character 5, the last of Tuesday's window.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchTuesdayThreeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchTuesdayThree.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(5,6,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(5,6,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(3,6),2);
        }
    };
    /**
     * Wednesday's first switch, mapped to character 6. It redraws Wednesday from characters 6 to 8
     * with week 3.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchWednesdayOneOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchWednesdayOne.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(6,7,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(6,7,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            // Example: a Wednesday window of "011" with this switch turned on becomes "111", so
            // mImgWednesday shows times_7.
            circle(timeString.substring(6,9),3);

        }
    };
    /**
     * Wednesday's second switch, mapped to character 7.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchWednesdayTwoOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchWednesdayTwo.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(7,8,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(7,8,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(6,9),3);
        }
    };
    /**
     * Wednesday's third switch, mapped to character 8. Turning it off in "101" gives "100", which
     * shows times_4.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchWednesdayThreeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchWednesdayThree.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(8,9,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(8,9,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(6,9),3);
        }
    };
    /**
     * Thursday's first switch, mapped to character 9. It redraws characters 9 to 11 with week 4.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchThursdayOneOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchThursdayOne.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(9,10,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(9,10,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(9,12),4);

        }
    };
    /**
     * Thursday's second switch, mapped to character 10.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchThursdayTwoOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchThursdayTwo.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(10,11,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(10,11,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(9,12),4);
        }
    };
    /**
     * Thursday's third switch, mapped to character 11, which is (4 - 1) * 3 + 2.
     */
    private CompoundButton.OnCheckedChangeListener  mSwitchThursdayThreeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchThursdayThree.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(11,12,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(11,12,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(9,12),4);
        }
    };

    /**
     * Friday's first switch, mapped to character 12. It redraws characters 12 to 14 with week 5.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchFridayOneOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchFridayOne.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(12,13,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(12,13,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(12,15),5);

        }
    };
    /**
     * Friday's second switch, mapped to character 13.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchFridayTwoOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchFridayTwo.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(13,14,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(13,14,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(12,15),5);
        }
    };
    /**
     * Friday's third switch, mapped to character 14. Example: Friday "010" with this switch turned
     * on becomes "011", so the image shows times_3.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchFridayThreeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchFridayThree.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(14,15,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(14,15,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(12,15),5);
        }
    };
    /**
     * Saturday's first switch, mapped to character 15. It redraws characters 15 to 17 with week 6.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchSaturdayOneOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchSaturdayOne.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(15,16,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(15,16,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(15,18),6);
        }
    };
    /**
     * Saturday's second switch, mapped to character 16.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchSaturdayTwoOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchSaturdayTwo.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(16,17,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(16,17,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(15,18),6);
        }
    };
    /**
     * Saturday's third switch, mapped to character 17.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchSaturdayThreeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchSaturdayThree.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(17,18,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(17,18,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(15,18),6);
        }
    };
    /**
     * Sunday's first switch, mapped to character 18. It redraws characters 18 to 20 with week 7.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchSundayOneOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchSundayOne.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(18,19,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(18,19,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(18,21),7);
        }
    };
    /**
     * Sunday's second switch, mapped to character 19.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchSundayTwoOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchSundayTwo.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(19,20,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(19,20,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            circle(timeString.substring(18,21),7);
        }
    };
    /**
     * Sunday's third switch, mapped to character 20, the last character this screen reads or
     * writes.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchSundayThreeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(mSwitchSundayThree.isChecked()){
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(20,21,"1");
                timeString=buffer.toString();
            }else{
                StringBuffer buffer = new StringBuffer(timeString);
                buffer.replace(20,21,"0");
                timeString=buffer.toString();
            }
            Log.d("d","time:"+timeString);
            // substring(18, 21) needs timeString to be at least 21 characters long. init requires
            // the same length, and each replace keeps it.
            circle(timeString.substring(18,21),7);
        }
    };
    /**
     * 初始化信息
     */
    private void init(){
        // Expects the extra "message" to be present and, once trimmed, to hold at least 21
        // characters. A shorter value makes the substring calls below throw
        // StringIndexOutOfBoundsException. Characters after index 20 are kept and returned on save
        // but never shown. trim removes leading and trailing whitespace so that index 0 is the
        // first schedule character.
        timeString= getIntent().getStringExtra("message").toString().trim();
        Log.d("d","初始化:"+timeString);
        // Logs Tuesday's window, characters 3 to 5, after the whole string.
        Log.d("d","初始化:"+timeString.substring(3,6));
        // Draws every day before any listener is attached, so the setChecked calls made while
        // loading do not reach the listeners. Example: a message starting "001" shows times_1 for
        // Monday with only the third switch on.
        circle(timeString.substring(0, 3),1);
        circle(timeString.substring(3,6),2);
        circle(timeString.substring(6,9),3);
        circle(timeString.substring(9,12),4);
        circle(timeString.substring(12,15),5);
        circle(timeString.substring(15,18),6);
        // A window with anything other than '0' and '1' matches no branch in circle, so that day
        // keeps the image and switch states from the layout.
        circle(timeString.substring(18,21),7);
        // Listeners are attached only after all seven days are drawn; attaching them first would
        // fire them during loading. Each switch gets the listener that owns its index in
        // timeString.
        mSwitchOne.setOnCheckedChangeListener(OnCheckedChangeListener);
        mSwitchTwo.setOnCheckedChangeListener(mSwitchTwoOnCheckedChangeListener);
        mSwitchThree.setOnCheckedChangeListener(mSwitchThreeOnCheckedChangeListener);
        mSwitchTuesdayOne.setOnCheckedChangeListener(mSwitchTuesdayOneOnCheckedChangeListener);
        mSwitchTuesdayTwo.setOnCheckedChangeListener(mSwitchTuesdayTwoOnCheckedChangeListener);
        mSwitchTuesdayThree.setOnCheckedChangeListener(mSwitchTuesdayThreeOnCheckedChangeListener);
        // The Wednesday to Sunday bindings follow the same order as the switch fields, three per
        // day.
        mSwitchWednesdayOne.setOnCheckedChangeListener(mSwitchWednesdayOneOnCheckedChangeListener);
        mSwitchWednesdayTwo.setOnCheckedChangeListener(mSwitchWednesdayTwoOnCheckedChangeListener);
        mSwitchWednesdayThree.setOnCheckedChangeListener(mSwitchWednesdayThreeOnCheckedChangeListener);
        mSwitchThursdayOne.setOnCheckedChangeListener(mSwitchThursdayOneOnCheckedChangeListener);
        mSwitchThursdayTwo.setOnCheckedChangeListener(mSwitchThursdayTwoOnCheckedChangeListener);
        mSwitchThursdayThree.setOnCheckedChangeListener(mSwitchThursdayThreeOnCheckedChangeListener);
        mSwitchFridayOne.setOnCheckedChangeListener(mSwitchFridayOneOnCheckedChangeListener);
        mSwitchFridayTwo.setOnCheckedChangeListener(mSwitchFridayTwoOnCheckedChangeListener);
        mSwitchFridayThree.setOnCheckedChangeListener(mSwitchFridayThreeOnCheckedChangeListener);
        mSwitchSaturdayOne.setOnCheckedChangeListener(mSwitchSaturdayOneOnCheckedChangeListener);
        mSwitchSaturdayTwo.setOnCheckedChangeListener(mSwitchSaturdayTwoOnCheckedChangeListener);
        mSwitchSaturdayThree.setOnCheckedChangeListener(mSwitchSaturdayThreeOnCheckedChangeListener);
        mSwitchSundayOne.setOnCheckedChangeListener(mSwitchSundayOneOnCheckedChangeListener);
        mSwitchSundayTwo.setOnCheckedChangeListener(mSwitchSundayTwoOnCheckedChangeListener);
        // The last binding. From here on, every switch change updates timeString and redraws its
        // day.
        mSwitchSundayThree.setOnCheckedChangeListener(mSwitchSundayThreeOnCheckedChangeListener);
    }
    /**
     * 根据开关选择图片
     */
    private void  circle(String time,int week){
        // Week 1 is Monday. In every day block the three characters are read as a binary number n,
        // and the day shows times_n. The first character drives the first switch, the second the
        // second, and the third the third. For example, "101" is 4 + 1 = 5, so the day shows
        // times_5 with the first and third switches on. A week outside 1 to 7 matches no block and
        // nothing changes.
        if(week==1) {
            // "000" is 0: times_0 with all three switches off.
            if (time.equals("000")) {
                mImgMonday.setImageResource(R.drawable.times_0);
                mSwitchOne.setChecked(false);
                mSwitchTwo.setChecked(false);
                mSwitchThree.setChecked(false);
            } else if (time.equals("001")) {
                mImgMonday.setImageResource(R.drawable.times_1);
                mSwitchOne.setChecked(false);
                mSwitchTwo.setChecked(false);
                mSwitchThree.setChecked(true);
            } else if (time.equals("010")) {
                mImgMonday.setImageResource(R.drawable.times_2);
                mSwitchOne.setChecked(false);
                mSwitchTwo.setChecked(true);
                mSwitchThree.setChecked(false);
            } else if (time.equals("011")) {
                mImgMonday.setImageResource(R.drawable.times_3);
                mSwitchOne.setChecked(false);
                mSwitchTwo.setChecked(true);
                mSwitchThree.setChecked(true);
            } else if (time.equals("100")) {
                mImgMonday.setImageResource(R.drawable.times_4);
                mSwitchOne.setChecked(true);
                mSwitchTwo.setChecked(false);
                mSwitchThree.setChecked(false);
            } else if (time.equals("101")) {
                mImgMonday.setImageResource(R.drawable.times_5);
                mSwitchOne.setChecked(true);
                mSwitchTwo.setChecked(false);
                mSwitchThree.setChecked(true);
            } else if (time.equals("110")) {
                mImgMonday.setImageResource(R.drawable.times_6);
                mSwitchOne.setChecked(true);
                mSwitchTwo.setChecked(true);
                mSwitchThree.setChecked(false);
            } else if (time.equals("111")) {
                mImgMonday.setImageResource(R.drawable.times_7);
                mSwitchOne.setChecked(true);
                mSwitchTwo.setChecked(true);
                mSwitchThree.setChecked(true);
            }
        }
        // Week 2 applies the same eight-case table to mImgTuesday and the Tuesday switches. The
        // week blocks are separate ifs, but week equals at most one of them, so only one block
        // runs per call.
        if(week==2) {
            if (time.equals("000")) {
                mImgTuesday.setImageResource(R.drawable.times_0);
                mSwitchTuesdayOne.setChecked(false);
                mSwitchTuesdayTwo.setChecked(false);
                mSwitchTuesdayThree.setChecked(false);
            } else if (time.equals("001")) {
                mImgTuesday.setImageResource(R.drawable.times_1);
                mSwitchTuesdayOne.setChecked(false);
                mSwitchTuesdayTwo.setChecked(false);
                mSwitchTuesdayThree.setChecked(true);
            } else if (time.equals("010")) {
                mImgTuesday.setImageResource(R.drawable.times_2);
                mSwitchTuesdayOne.setChecked(false);
                mSwitchTuesdayTwo.setChecked(true);
                mSwitchTuesdayThree.setChecked(false);
            } else if (time.equals("011")) {
                mImgTuesday.setImageResource(R.drawable.times_3);
                mSwitchTuesdayOne.setChecked(false);
                mSwitchTuesdayTwo.setChecked(true);
                mSwitchTuesdayThree.setChecked(true);
            } else if (time.equals("100")) {
                mImgTuesday.setImageResource(R.drawable.times_4);
                mSwitchTuesdayOne.setChecked(true);
                mSwitchTuesdayTwo.setChecked(false);
                mSwitchTuesdayThree.setChecked(false);
            } else if (time.equals("101")) {
                mImgTuesday.setImageResource(R.drawable.times_5);
                mSwitchTuesdayOne.setChecked(true);
                mSwitchTuesdayTwo.setChecked(false);
                mSwitchTuesdayThree.setChecked(true);
            } else if (time.equals("110")) {
                mImgTuesday.setImageResource(R.drawable.times_6);
                mSwitchTuesdayOne.setChecked(true);
                mSwitchTuesdayTwo.setChecked(true);
                mSwitchTuesdayThree.setChecked(false);
            } else if (time.equals("111")) {
                mImgTuesday.setImageResource(R.drawable.times_7);
                mSwitchTuesdayOne.setChecked(true);
                mSwitchTuesdayTwo.setChecked(true);
                mSwitchTuesdayThree.setChecked(true);
            }
        }
        // Week 3 applies the same table to Wednesday's image and switches.
        if(week==3) {
            if (time.equals("000")) {
                mImgWednesday.setImageResource(R.drawable.times_0);
                mSwitchWednesdayOne.setChecked(false);
                mSwitchWednesdayTwo.setChecked(false);
                mSwitchWednesdayThree.setChecked(false);
            } else if (time.equals("001")) {
                mImgWednesday.setImageResource(R.drawable.times_1);
                mSwitchWednesdayOne.setChecked(false);
                mSwitchWednesdayTwo.setChecked(false);
                mSwitchWednesdayThree.setChecked(true);
            } else if (time.equals("010")) {
                mImgWednesday.setImageResource(R.drawable.times_2);
                mSwitchWednesdayOne.setChecked(false);
                mSwitchWednesdayTwo.setChecked(true);
                mSwitchWednesdayThree.setChecked(false);
            } else if (time.equals("011")) {
                mImgWednesday.setImageResource(R.drawable.times_3);
                mSwitchWednesdayOne.setChecked(false);
                mSwitchWednesdayTwo.setChecked(true);
                mSwitchWednesdayThree.setChecked(true);
            } else if (time.equals("100")) {
                mImgWednesday.setImageResource(R.drawable.times_4);
                mSwitchWednesdayOne.setChecked(true);
                mSwitchWednesdayTwo.setChecked(false);
                mSwitchWednesdayThree.setChecked(false);
            } else if (time.equals("101")) {
                mImgWednesday.setImageResource(R.drawable.times_5);
                mSwitchWednesdayOne.setChecked(true);
                mSwitchWednesdayTwo.setChecked(false);
                mSwitchWednesdayThree.setChecked(true);
            } else if (time.equals("110")) {
                mImgWednesday.setImageResource(R.drawable.times_6);
                mSwitchWednesdayOne.setChecked(true);
                mSwitchWednesdayTwo.setChecked(true);
                mSwitchWednesdayThree.setChecked(false);
            } else if (time.equals("111")) {
                mImgWednesday.setImageResource(R.drawable.times_7);
                mSwitchWednesdayOne.setChecked(true);
                mSwitchWednesdayTwo.setChecked(true);
                mSwitchWednesdayThree.setChecked(true);
            }
        }
        // Week 4 applies the same table to Thursday's image and switches.
        if(week==4) {
            if (time.equals("000")) {
                mImgThursday.setImageResource(R.drawable.times_0);
                mSwitchThursdayOne.setChecked(false);
                mSwitchThursdayTwo.setChecked(false);
                mSwitchThursdayThree.setChecked(false);
            } else if (time.equals("001")) {
                mImgThursday.setImageResource(R.drawable.times_1);
                mSwitchThursdayOne.setChecked(false);
                mSwitchThursdayTwo.setChecked(false);
                mSwitchThursdayThree.setChecked(true);
            } else if (time.equals("010")) {
                mImgThursday.setImageResource(R.drawable.times_2);
                mSwitchThursdayOne.setChecked(false);
                mSwitchThursdayTwo.setChecked(true);
                mSwitchThursdayThree.setChecked(false);
            } else if (time.equals("011")) {
                mImgThursday.setImageResource(R.drawable.times_3);
                mSwitchThursdayOne.setChecked(false);
                mSwitchThursdayTwo.setChecked(true);
                mSwitchThursdayThree.setChecked(true);
            } else if (time.equals("100")) {
                mImgThursday.setImageResource(R.drawable.times_4);
                mSwitchThursdayOne.setChecked(true);
                mSwitchThursdayTwo.setChecked(false);
                mSwitchThursdayThree.setChecked(false);
            } else if (time.equals("101")) {
                mImgThursday.setImageResource(R.drawable.times_5);
                mSwitchThursdayOne.setChecked(true);
                mSwitchThursdayTwo.setChecked(false);
                mSwitchThursdayThree.setChecked(true);
            } else if (time.equals("110")) {
                mImgThursday.setImageResource(R.drawable.times_6);
                mSwitchThursdayOne.setChecked(true);
                mSwitchThursdayTwo.setChecked(true);
                mSwitchThursdayThree.setChecked(false);
            } else if (time.equals("111")) {
                mImgThursday.setImageResource(R.drawable.times_7);
                mSwitchThursdayOne.setChecked(true);
                mSwitchThursdayTwo.setChecked(true);
                mSwitchThursdayThree.setChecked(true);
            }
        }
        // Week 5 applies the same table to Friday's image and switches.
        if(week==5) {
            if (time.equals("000")) {
                mImgFriday.setImageResource(R.drawable.times_0);
                mSwitchFridayOne.setChecked(false);
                mSwitchFridayTwo.setChecked(false);
                mSwitchFridayThree.setChecked(false);
            } else if (time.equals("001")) {
                mImgFriday.setImageResource(R.drawable.times_1);
                mSwitchFridayOne.setChecked(false);
                mSwitchFridayTwo.setChecked(false);
                mSwitchFridayThree.setChecked(true);
            } else if (time.equals("010")) {
                mImgFriday.setImageResource(R.drawable.times_2);
                mSwitchFridayOne.setChecked(false);
                mSwitchFridayTwo.setChecked(true);
                mSwitchFridayThree.setChecked(false);
            } else if (time.equals("011")) {
                mImgFriday.setImageResource(R.drawable.times_3);
                mSwitchFridayOne.setChecked(false);
                mSwitchFridayTwo.setChecked(true);
                mSwitchFridayThree.setChecked(true);
            } else if (time.equals("100")) {
                mImgFriday.setImageResource(R.drawable.times_4);
                mSwitchFridayOne.setChecked(true);
                mSwitchFridayTwo.setChecked(false);
                mSwitchFridayThree.setChecked(false);
            } else if (time.equals("101")) {
                mImgFriday.setImageResource(R.drawable.times_5);
                mSwitchFridayOne.setChecked(true);
                mSwitchFridayTwo.setChecked(false);
                mSwitchFridayThree.setChecked(true);
            } else if (time.equals("110")) {
                mImgFriday.setImageResource(R.drawable.times_6);
                mSwitchFridayOne.setChecked(true);
                mSwitchFridayTwo.setChecked(true);
                mSwitchFridayThree.setChecked(false);
            } else if (time.equals("111")) {
                mImgFriday.setImageResource(R.drawable.times_7);
                mSwitchFridayOne.setChecked(true);
                mSwitchFridayTwo.setChecked(true);
                mSwitchFridayThree.setChecked(true);
            }
        }
        // Week 6 applies the same table to Saturday's image and switches.
        if(week==6) {
            if (time.equals("000")) {
                mImgSaturday.setImageResource(R.drawable.times_0);
                mSwitchSaturdayOne.setChecked(false);
                mSwitchSaturdayTwo.setChecked(false);
                mSwitchSaturdayThree.setChecked(false);
            } else if (time.equals("001")) {
                mImgSaturday.setImageResource(R.drawable.times_1);
                mSwitchSaturdayOne.setChecked(false);
                mSwitchSaturdayTwo.setChecked(false);
                mSwitchSaturdayThree.setChecked(true);
            } else if (time.equals("010")) {
                mImgSaturday.setImageResource(R.drawable.times_2);
                mSwitchSaturdayOne.setChecked(false);
                mSwitchSaturdayTwo.setChecked(true);
                mSwitchSaturdayThree.setChecked(false);
            } else if (time.equals("011")) {
                mImgSaturday.setImageResource(R.drawable.times_3);
                mSwitchSaturdayOne.setChecked(false);
                mSwitchSaturdayTwo.setChecked(true);
                mSwitchSaturdayThree.setChecked(true);
            } else if (time.equals("100")) {
                mImgSaturday.setImageResource(R.drawable.times_4);
                mSwitchSaturdayOne.setChecked(true);
                mSwitchSaturdayTwo.setChecked(false);
                mSwitchSaturdayThree.setChecked(false);
            } else if (time.equals("101")) {
                mImgSaturday.setImageResource(R.drawable.times_5);
                mSwitchSaturdayOne.setChecked(true);
                mSwitchSaturdayTwo.setChecked(false);
                mSwitchSaturdayThree.setChecked(true);
            } else if (time.equals("110")) {
                mImgSaturday.setImageResource(R.drawable.times_6);
                mSwitchSaturdayOne.setChecked(true);
                mSwitchSaturdayTwo.setChecked(true);
                mSwitchSaturdayThree.setChecked(false);
            } else if (time.equals("111")) {
                mImgSaturday.setImageResource(R.drawable.times_7);
                mSwitchSaturdayOne.setChecked(true);
                mSwitchSaturdayTwo.setChecked(true);
                mSwitchSaturdayThree.setChecked(true);
            }
        }
        // Week 7 applies the same table to Sunday's image and switches. Week 7 is the highest
        // value any caller in this class passes.
        if(week==7) {
            if (time.equals("000")) {
                mImgSunday.setImageResource(R.drawable.times_0);
                mSwitchSundayOne.setChecked(false);
                mSwitchSundayTwo.setChecked(false);
                mSwitchSundayThree.setChecked(false);
            } else if (time.equals("001")) {
                mImgSunday.setImageResource(R.drawable.times_1);
                mSwitchSundayOne.setChecked(false);
                mSwitchSundayTwo.setChecked(false);
                mSwitchSundayThree.setChecked(true);
            } else if (time.equals("010")) {
                mImgSunday.setImageResource(R.drawable.times_2);
                mSwitchSundayOne.setChecked(false);
                mSwitchSundayTwo.setChecked(true);
                mSwitchSundayThree.setChecked(false);
            } else if (time.equals("011")) {
                mImgSunday.setImageResource(R.drawable.times_3);
                mSwitchSundayOne.setChecked(false);
                mSwitchSundayTwo.setChecked(true);
                mSwitchSundayThree.setChecked(true);
            } else if (time.equals("100")) {
                mImgSunday.setImageResource(R.drawable.times_4);
                mSwitchSundayOne.setChecked(true);
                mSwitchSundayTwo.setChecked(false);
                mSwitchSundayThree.setChecked(false);
            } else if (time.equals("101")) {
                mImgSunday.setImageResource(R.drawable.times_5);
                mSwitchSundayOne.setChecked(true);
                mSwitchSundayTwo.setChecked(false);
                mSwitchSundayThree.setChecked(true);
            } else if (time.equals("110")) {
                mImgSunday.setImageResource(R.drawable.times_6);
                mSwitchSundayOne.setChecked(true);
                mSwitchSundayTwo.setChecked(true);
                mSwitchSundayThree.setChecked(false);
            } else if (time.equals("111")) {
                mImgSunday.setImageResource(R.drawable.times_7);
                mSwitchSundayOne.setChecked(true);
                mSwitchSundayTwo.setChecked(true);
                mSwitchSundayThree.setChecked(true);
            }
        }

    }
    /**
     * Runs from the right-hand action bar text. It returns the current timeString, which is the
     * string from "message" with every toggle made since init applied to it.
     */
    private View.OnClickListener saveListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            // An Intent that only carries the result back to the activity that started this one
            // for a result.
            Intent intent = new Intent();
            // "result" uses the same format as the "message" input. If no switch was toggled, it
            // holds the trimmed input unchanged.
            intent.putExtra("result", timeString);
            // Within this class, RESULT_OK is set only here, so the caller can tell a saved
            // schedule apart from leaving the screen another way.
            setResult(RESULT_OK, intent);
            // Closes the screen; the caller then receives the result Intent in onActivityResult.
            finish();
        }

    };



}
