/*
 * Edits a contact name, phone number and address passed in as intent extras and returns them to
 * the caller. initAfterViews copies the three extras into the fields and the edit texts,
 * prefilling name and mobile from the current user when all three arrive empty. The Save action
 * runs check, which trims the inputs into the same fields and validates them in order. Only when
 * every rule passes does it set RESULT_OK with the trimmed values and finish.
 */
package com.solnorel.android.nightclub.activity.renttime;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solnorel.android.nightclub.R;
import com.solnorel.android.nightclub.base.BaseAppActivity;
import com.solnorel.android.nightclub.manager.AppManager;
import com.solnorel.android.nightclub.utils.Util;
import com.solnorel.android.nightclub.widget.SystemStatusManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_renttime_settingaddress)
public class RentTimeSettingAddressActivity extends BaseAppActivity {

    @ViewById(R.id.et_name)
    protected EditText mEtName;

    @ViewById(R.id.et_phone)
    protected EditText mEtPhone;

    @ViewById(R.id.et_address)
    protected EditText mEtAddress;
    private AppManager app;

    private String resultName, phoneNum, resultAddress;

    @Override
    protected void initActionBarCustom(FrameLayout layout) {
        super.initActionBarCustom(layout);
        showActionBarLeftAsUp();
        showActionBarRightText("保存", saveListener);
    }

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (check()) {
                Intent intent = new Intent();
                intent.putExtra("resultPhone", phoneNum);
                intent.putExtra("resultAddress", resultAddress);
                intent.putExtra("resultName", resultName);
                // The extras use the same keys initAfterViews reads, so the caller can pass the
                // result back in unchanged next time.
                setResult(RESULT_OK, intent);
                Log.d("d", "phone" + phoneNum);
                finish();
            }
        }
    };

    @AfterInject
    protected void initAfterInject() {
        app = AppManager.getInstance();
    }

    @AfterViews
    protected void initAfterViews() {
        // 接收数据，并赋值
        Intent intent = getIntent();
        // All three extras must be present: getStringExtra returns null for a missing key and trim
        // would then throw.
        resultName = intent.getStringExtra("resultName").trim();
        phoneNum = intent.getStringExtra("resultPhone").trim();
        resultAddress = intent.getStringExtra("resultAddress").trim();

        mEtName.setText(resultName);
        mEtPhone.setText(phoneNum);
        mEtAddress.setText(resultAddress);
        // Prefill happens only when all three fields are empty, and the address stays blank.
        if (TextUtils.isEmpty(mEtName.getText()) && TextUtils.isEmpty(mEtPhone.getText()) && TextUtils.isEmpty(mEtAddress.getText())) {
            mEtName.setText(app.getCurrentUser().getName());
            mEtPhone.setText(app.getCurrentUser().getMobile());
        }
    }

    /**
     * The first failing rule shows its toast and returns false. A name of only spaces passes the
     * isEmpty check on the raw text but trims to length 0 and fails the 1 to 12 rule. The phone
     * may be blank but otherwise must pass Util.isMobileNO. An address of one character, such as
     * "A", fails the 2 to 100 rule.
     */
    private boolean check() {
        boolean res = false;
        // The fields are updated before validation, so they hold trimmed text even when check
        // fails.
        phoneNum = mEtPhone.getText().toString().trim();
        resultName = mEtName.getText().toString().trim();
        resultAddress = mEtAddress.getText().toString().trim();
        if (TextUtils.isEmpty(mEtName.getText())) {
            showBaseToast("请输入您的名字", Toast.LENGTH_SHORT);
        } else if (mEtName.getText().toString().trim().length() < 1 || mEtName.getText().toString().trim().length() > 12) {
            showBaseToast("请正确输入您的名字", Toast.LENGTH_SHORT);
        } else if (!TextUtils.isEmpty(mEtPhone.getText()) && !Util.isMobileNO(phoneNum)) {
            showBaseToast("请输入正确的手机号", Toast.LENGTH_SHORT);
        } else if (mEtAddress.getText().toString().trim().length() < 2 || mEtAddress.getText().toString().trim().length() > 100) {
            showBaseToast("请输入详细的地址", Toast.LENGTH_SHORT);
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Makes the status and navigation bars translucent, tints the status bar with actionbar_bg and
     * sets fitsSystemWindows so content stays clear of the bars.
     */
    private void setTranslucentStatus() {
        //第一步是设置状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 创建状态栏的管理实例
        SystemStatusManager tintManager = new SystemStatusManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        //第二步，设置根布局
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

}
