/*
 * Edits a contact name, phone number and address and returns them to the calling activity as a
 * result. During view setup, the three values arrive as intent extras and fill the fields. If all
 * three are empty, the current user's name and mobile number are filled in instead. The action
 * bar's right-hand text button runs check(), which copies the trimmed field text into the class
 * fields and validates it. Only when check() passes does the listener send those values back under
 * the same extra keys with RESULT_OK and finish.
 */
package com.solnorel.android.nightclub.activity.renttime;

import android.app.Activity;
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
public class RentTimeSettingAddressOrderActivity extends BaseAppActivity {

    @ViewById(R.id.et_name)
    protected EditText mEtName;

    @ViewById(R.id.et_phone)
    protected EditText mEtPhone;

    @ViewById(R.id.et_address)
    protected EditText mEtAddress;

    /**
     * These hold the trimmed field text. check() refreshes them before validating, so saveListener
     * sends exactly what was checked.
     */
    private String phoneNum;
    private String resultAddress;
    private String resultName;

    private AppManager app;

    @Override
    protected void initActionBarCustom(FrameLayout customContainer) {
        super.initActionBarCustom(customContainer);
        showActionBarLeftAsUp();
        showActionBarRightText("保存", saveListener);
    }

    @AfterInject
    protected void initAfterInject() {
        this.app = AppManager.getInstance();
    }

    @AfterViews
    protected void initAfterViews() {
        Intent intent = getIntent();
        // The caller must supply all three extras. getStringExtra returns null for a missing key,
        // and trim() would then throw.
        resultName = intent.getStringExtra("resultName").trim();
        phoneNum = intent.getStringExtra("resultPhone").trim();
        resultAddress = intent.getStringExtra("resultAddress").trim();

        mEtName.setText(resultName);
        mEtPhone.setText(phoneNum);
        mEtAddress.setText(resultAddress);
        // The user's own name and mobile are only a fallback for a fully blank form. If any of the
        // three extras had text, nothing is overwritten, and the address is never prefilled.
        if (TextUtils.isEmpty(mEtName.getText()) && TextUtils.isEmpty(mEtPhone.getText()) && TextUtils.isEmpty(mEtAddress.getText())) {
            mEtName.setText(app.getCurrentUser().getName());
            mEtPhone.setText(app.getCurrentUser().getMobile());
        }
    }


    /**
     * Makes the status and navigation bars translucent and tints the status bar with actionbar_bg.
     * setFitsSystemWindows keeps the content padded clear of the bars.
     */
    private void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        SystemStatusManager tintManager = new SystemStatusManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.actionbar_bg);
        getWindow().getDecorView().setFitsSystemWindows(true);
    }

    /**
     * Returns true only when every rule passes. The first failing rule shows its own short toast,
     * and later rules are not checked.
     */
    private boolean check() {
        phoneNum = mEtPhone.getText().toString().trim();
        resultName = mEtName.getText().toString().trim();
        resultAddress = mEtAddress.getText().toString().trim();

        boolean isPass = false;
        if (TextUtils.isEmpty(mEtName.getText())) {
            showBaseToast("请输入您的名字", Toast.LENGTH_SHORT);
        } else if (mEtName.getText().toString().trim().length() < 1 || mEtName.getText().toString().trim().length() > 12) {
            showBaseToast("请正确输入您的名字", Toast.LENGTH_SHORT);
        } else if (!TextUtils.isEmpty(mEtPhone.getText()) && !Util.isMobileNO(phoneNum)) {
            showBaseToast("请输入正确的手机号", Toast.LENGTH_SHORT);
        } else if (mEtAddress.getText().toString().trim().length() < 2 || mEtAddress.getText().toString().trim().length() > 100) {
            showBaseToast("请输入详细的地址", Toast.LENGTH_SHORT);
        } else {
            isPass = true;
        }
        return isPass;
    }

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (check()) {
                Intent intent = new Intent();
                intent.putExtra("resultPhone", phoneNum);
                intent.putExtra("resultAddress", resultAddress);
                intent.putExtra("resultName", resultName);
                setResult(Activity.RESULT_OK, intent);
                Log.d("d", "phone" + phoneNum);
                finish();
            }
        }
    };
}
