/*
 * Resets an account's password with a phone verification code, in a mode read from the "logway"
 * extra: 0 for a lost password, any other value for changing it. The code button asks the cloud
 * for a code and starts mWaitAuthCode, a once-a-second countdown that keeps the button disabled
 * until the count drops below zero. In mode 0 the countdown is also started on each resume.
 * Confirming sends the code and new password, and passwordSuccess then acts on the session.
 * Without one it logs in with the new password. With one it clears stored user data and all
 * registered screens and restarts from the launcher after two seconds.
 */
package com.braralor.smartmesh.ui.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.activity.LauncherActivity;
import com.braralor.smartmesh.ui.activity.ThirdContentActivity;

import java.util.Map;

import unnamed.AppPrefs;
import unnamed.AppStateManager;
import unnamed.MeshState;
import unnamed.StatusBarUtil;
import unnamed.TaskScheduler;

/**
 * 忘记密码/修改密码页面
 */
public class PhoneResetPasswordActivity extends BaseActivity {
    private EditText mEtPassword;
    private RelativeLayout mBackView;
    private ImageView mChangePasswordView;
    private TextView mTvUserAccount;

    private TextView mPageTitle;
    private Button mConfirmPassword;
    // 页面方式
    private int mPageWay;
    private String mCountryName;
    // 用户手机号码
    private String mAccount;
    /**
     * Country code sent with every code, reset and login request, taken from the intent's
     * "countryCode" extra.
     */
    private String mCountryCode;
    private EditText mPhoneCode;
    private Button mGetAuthCode;
    /**
     * Flipped before passwordShow runs, so it holds the state being switched to.
     */
    private boolean isShowPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_reset_password);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        initView();
        initData();
        initListener();
        MeshState.activities.put(PhoneResetPasswordActivity.class.getSimpleName(), this);
    }

    /**
     * The code button starts unclickable; only a countdown running below zero makes it clickable
     * again.
     */
    private void initListener() {
        // 失效界面
        mGetAuthCode.setClickable(false);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mGetAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TuyaUser.getUserInstance().getValidateCode(mCountryCode, mAccount, new IValidateCallback() {
                    @Override
                    public void onSuccess() {
                        // A fresh 60-second countdown: each tick decrements and relabels the
                        // button, so the first tick shows 59. The 61st tick takes the count to -1,
                        // cancels the task and restores the button.
                        mWaitTimes = 60;
                        TaskScheduler.getInstance().schedule(mWaitAuthCode, 1000, 0);
                    }

                    @Override
                    public void onError(String code, String error) {
                        PhoneResetPasswordActivity.this.showToast(error);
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
            public void onClick(View view) {
                String phoneCode = mPhoneCode.getText().toString().trim();
                // Final so the reset callback can pass it to passwordSuccess for the follow-up
                // login.
                final String password = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(phoneCode) || TextUtils.isEmpty(password)) {
                    PhoneResetPasswordActivity.this.showToast(PhoneResetPasswordActivity.this.getString(R.string.account_password_empty_reminder));
                    return;
                }
                // Sends the country code, phone account, typed code and new password together; on
                // error the server's message is shown and any progress dialog closed.
                TuyaUser.getUserInstance().resetPhonePassword(mCountryCode, mAccount, phoneCode, password, new IResetPasswordCallback() {
                    @Override
                    public void onSuccess() {
                        passwordSuccess(password);
                    }

                    @Override
                    public void onError(String code, String error) {
                        PhoneResetPasswordActivity.this.showToast(error);
                        PhoneResetPasswordActivity.this.dismiss();
                    }
                });
            }
        });
    }

    private void passwordSuccess(String password) {
        PhoneResetPasswordActivity.this.showToast(PhoneResetPasswordActivity.this.getResources().getString(R.string.modify_password_success));
        // Without a session, the new password is used to log straight in; with one, the app logs
        // the user out below.
        if (!TuyaUser.getUserInstance().isLogin()) {
            TuyaUser.getUserInstance().loginWithPhonePassword(mCountryCode, mAccount, password, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    // In mode 0 a successful login leaves the screen open with no further message;
                    // other modes confirm and close it.
                    if (mPageWay != 0) {
                        PhoneResetPasswordActivity.this.showToast(PhoneResetPasswordActivity.this.getString(R.string.success));
                        finish();
                    }
                }

                @Override
                public void onError(String code, String error) {
                    PhoneResetPasswordActivity.this.showToast(code + error);
                }
            });
        } else {
            //修改密码自动登出
            PhoneResetPasswordActivity.this.showDialog();
            //清空时用户信息
            AppPrefs.saveUserAccount("");
            AppPrefs.saveUserPassword("");
            // Account and password are stored as empty, the mesh account is reset to a fixed
            // default name, the in-memory mesh instance is dropped and the local database deleted,
            // all before the delayed restart.
            AppPrefs.saveMeshAccount("Lumora");
            MeshState.blueMeshInstance = null;
            deleteDatabase("SmartMesh.db");
            // After 2000 ms on the main handler, the dialog is closed and teardown runs.
            MeshState.mainHandler.postDelayed(() -> {
                PhoneResetPasswordActivity.this.dismiss();
                TelinkLightService.Instance().idleMode(false);
                for (Map.Entry<String, BaseActivity> entry : MeshState.activities.entrySet()) {
                    // Every registered screen except ThirdContentActivity is finished. The map is
                    // then cleared, shared app state reset and the launcher started before this
                    // screen finishes.
                    if (!entry.getKey().equals(ThirdContentActivity.class.getSimpleName())) {
                        entry.getValue().finish();
                    }
                }
                MeshState.activities.clear();
                AppStateManager.getInstance().reset();
                Intent intent = new Intent(PhoneResetPasswordActivity.this, LauncherActivity.class);
                startActivity(intent);
                PhoneResetPasswordActivity.this.finish();
            }, 2000);
        }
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
        Intent intent = getIntent();
        // Defaults to 0 (find-password mode) when the extra is absent.
        mPageWay = intent.getIntExtra("logway", 0);
        mCountryName = intent.getStringExtra("countryName");
        mCountryCode = intent.getStringExtra("countryCode");
        mAccount = intent.getStringExtra("account");
        // Shown as the country code, a dash and the phone account, e.g. "86-" followed by the
        // number.
        mTvUserAccount.setText(mCountryCode + "-" + mAccount);
        if (mPageWay == 0) {
            mPageTitle.setText(getResources().getString(R.string.find_pwd_phonenumber));
        } else {
            mPageTitle.setText(getResources().getString(R.string.change_password));
        }
    }

    // 验证码倒计时秒数
    private int mWaitTimes = 60;
    /**
     * Countdown tick run by TaskScheduler, with view changes posted through runOnUiThread. While
     * mWaitTimes is 0 or more, the button is disabled and greyed and shows the remaining seconds.
     * Once the count drops below zero, the task cancels itself and the button returns to its
     * enabled look.
     */
    private Runnable mWaitAuthCode = new Runnable() {
        @Override
        public void run() {
            mWaitTimes--;
            if (mWaitTimes < 0) {
                TaskScheduler.getInstance().cancel(mWaitAuthCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetAuthCode.setTextColor(Color.WHITE);
                        mGetAuthCode.setText(getResources().getString(R.string.get_validate_code));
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
                        // With mWaitTimes at 59 the label reads "(59" followed by the seconds
                        // string and ")".
                        mGetAuthCode.setText("(" + mWaitTimes + PhoneResetPasswordActivity.this.getString(R.string.second) + ")");
                    }
                });
            }
        }
    };

    /**
     * A true flag sets masked input with the display icon; false sets visible input with the hide
     * icon. The cursor position is not moved here.
     */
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
        // Find-password mode restarts the countdown on each resume, continuing from the current
        // mWaitTimes rather than resetting it to 60.
        if (mPageWay == 0) {
            TaskScheduler.getInstance().schedule(mWaitAuthCode, 1000, 0);
            mEtPassword.setHint(getString(R.string.password));
        } else {
            mEtPassword.setHint(getString(R.string.new_password));
        }
        // Reapplies the input type for the current flag; with the initial false, the password
        // starts visible.
        passwordShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown tick and removes this screen's entry from the shared map it joined
        // in onCreate.
        TaskScheduler.getInstance().cancel(mWaitAuthCode);
        MeshState.unregisterActivity(PhoneResetPasswordActivity.class.getSimpleName());
    }
}
