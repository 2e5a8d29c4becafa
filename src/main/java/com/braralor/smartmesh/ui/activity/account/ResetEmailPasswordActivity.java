/*
 * Screen for resetting the password of an email account, titled as either find-password or
 * modify-password from the launching intent. onCreate wires views, reads the intent extras and
 * registers the activity in MeshState.activities under its simple class name. Requesting a code
 * starts a countdown runnable that locks the code button until the count runs out. Confirming
 * calls the reset, and on success passwordSuccess clears the saved mesh names, finishes every
 * other registered activity and opens the login screen after a short delay.
 */
package com.braralor.smartmesh.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.BaseActivity;

import java.util.Iterator;
import java.util.Map;

import unnamed.AppPrefs;
import unnamed.MeshConfig;
import unnamed.MeshState;
import unnamed.StatusBarUtil;
import unnamed.TaskScheduler;

public class ResetEmailPasswordActivity extends BaseActivity {

    private boolean isShowPassword = false;
    private Button mGetAuthCode, mConfirmPassword;
    private TextView mPageTitle, mTvUserAccount;
    private EditText mEtPassword, mPhoneCode;
    private RelativeLayout mBackView;
    private ImageView mChangePasswordView;

    /**
     * pageWay:
     * 0: find password
     * otherwise: modify password
     */
    private int mPageWay;
    private String mCountryName;
    private String mCountryCode;
    private String mAccount;
    private String mPassword;

    /**
     * 倒计时
     */
    private int mWaitTimes = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_email_password);
        // Order matters: initData and initListener use the view fields that initView fills, so
        // initView must run first.
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        initView();
        initData();
        initListener();
        // Registering here lets passwordSuccess find this activity by name and skip it while
        // finishing the others; onDestroy removes the entry again.
        MeshState.activities.put(ResetEmailPasswordActivity.class.getSimpleName(),this);
    }

    private void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mGetAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code goes to mAccount in the mCountryCode region, both taken from the intent
                // in initData; a failure only shows the SDK's error text.
                TuyaUser.getUserInstance().getEmailValidateCode(mCountryCode, mAccount, new IValidateCallback() {
                    @Override
                    public void onSuccess() {
                        mWaitTimes = 60;
                        // The countdown runnable cancels itself once the count drops below zero,
                        // so it is expected to run repeatedly until then.
                        TaskScheduler.getInstance().schedule(mWaitAuthCode, 1000, 0);
                    }

                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                    }
                });
            }
        });

        mChangePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowPassword = !isShowPassword;
                passwordShow();
            }
        });

        mConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so a field holding only spaces counts as empty and is
                // rejected before any request.
                String authCode = mPhoneCode.getText().toString().trim();
                final String password = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(authCode) || TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.account_password_empty_reminder));
                    return;
                }
                // The progress dialog stays up on success; passwordSuccess dismisses it in its
                // delayed task, while the error path dismisses it at once.
                showDialog();
                TuyaUser.getUserInstance().resetEmailPassword(mCountryCode, mAccount, authCode, password, new IResetPasswordCallback() {
                    @Override
                    public void onSuccess() {

                        passwordSuccess(password);
                        showToast(getString(R.string.success));

                    }

                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }
                });
            }
        });
    }

    private void passwordSuccess(String password) {

        // The saved mesh local name and mesh name are blanked so the next login does not reuse the
        // old mesh credentials stored with the user info.
        MeshConfig config = AppPrefs.loadUserInfo();
        config.localName = "";
        config.meshName = "";
        AppPrefs.saveUserInfo(config);

        showToast(getResources().getString(R.string.modify_password_success));
        Iterator<Map.Entry<String, BaseActivity>> activities = MeshState.activities.entrySet().iterator();
        while (activities.hasNext()) {
            Map.Entry<String, BaseActivity> entry = activities.next();
            // This activity is skipped so it survives long enough to show the toast and start the
            // login screen; the map is cleared afterwards instead of removing entries while
            // iterating.
            if (!entry.getKey().equals(ResetEmailPasswordActivity.class.getSimpleName())) {
                entry.getValue().finish();
            }
        }
        MeshState.activities.clear();
        // After 1000 the dialog is dismissed, LoginActivity is started and this screen finishes,
        // leaving login as the only screen from this flow.
        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                dismiss();
                Intent intent = new Intent(ResetEmailPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    private void initView() {
        mPageTitle = (TextView) findViewById(R.id.page_title);
        mBackView = (RelativeLayout) findViewById(R.id.ll_back_view);
        mTvUserAccount = (TextView) findViewById(R.id.user_register_phone);
        mConfirmPassword = (Button) findViewById(R.id.btn_confirm_password);
        mPhoneCode = (EditText) findViewById(R.id.phone_auth_code);
        mGetAuthCode = (Button) findViewById(R.id.get_code);
        mEtPassword = (EditText) findViewById(R.id.user_set_password);
        mChangePasswordView = (ImageView) findViewById(R.id.show_password_change);
    }

    private void initData() {
        // A missing "logway" extra defaults to 0, which selects the find-password title.
        mPageWay = getIntent().getIntExtra("logway", 0);
        mCountryName = getIntent().getStringExtra("countryName");
        mCountryCode = getIntent().getStringExtra("countryCode");
        mAccount = getIntent().getStringExtra("account");
        // Shows code and account joined by a dash, e.g. "1" and "user" give "1-user"; missing
        // extras would appear as "null".
        mTvUserAccount.setText(mCountryCode + "-" + mAccount);
        if (mPageWay == 0) {
            // forget password
            mPageTitle.setText(getResources().getString(R.string.find_pwd_email));
        } else {
            // modify password
            mPageTitle.setText(getResources().getString(R.string.ty_login_modify_password));
        }

    }

    private Runnable mWaitAuthCode = new Runnable() {
        @Override
        public void run() {
            // The count is decremented before it is checked: starting at 60 the button shows 59
            // down to 0, and the run that reaches -1 cancels the task and restores the button.
            mWaitTimes--;
            if (mWaitTimes < 0) {
                TaskScheduler.getInstance().cancel(mWaitAuthCode);
                // Button changes are posted through runOnUiThread so the view updates happen on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetAuthCode.setTextColor(0xFFFFFFFF);
                        mGetAuthCode.setText(getResources().getString(R.string.get_validate_code));
                        // Clickable is turned back on only here, so a second code request is
                        // blocked for the whole countdown.
                        mGetAuthCode.setClickable(true);
                        mGetAuthCode.setBackgroundResource(R.drawable.btn_chamfer_selector);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetAuthCode.setClickable(false);
                        mGetAuthCode.setTextColor(0x99999999);
                        mGetAuthCode.setBackgroundResource(R.drawable.btn_disenable_background);
                        mGetAuthCode.setText("(" + mWaitTimes + " " + getString(R.string.second) + " )");
                    }
                });
            }
        }
    };

    private void passwordShow() {
        if (isShowPassword) {
            mChangePasswordView.setImageResource(R.drawable.icon_password_display);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mChangePasswordView.setImageResource(R.drawable.icon_password_hide);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the input type and icon on every resume so the field matches isShowPassword.
        passwordShow();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshState.unregisterActivity(ResetEmailPasswordActivity.class.getSimpleName());
        // Cancelling the countdown here stops it from updating the button of an activity that has
        // been destroyed.
        TaskScheduler.getInstance().cancel(mWaitAuthCode);
    }
}
