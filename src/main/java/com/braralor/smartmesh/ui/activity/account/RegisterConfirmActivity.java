/*
 * Completes sign-up or a password reset for a phone or email account, using the "Type", "userName"
 * and "countryCode" intent extras. Whether userName is an email address decides which TuyaUser
 * call runs and whether the code field is shown. A successful code request starts a countdown on
 * TaskScheduler that keeps the request button disabled. doneOnClick checks the input, shows a
 * dialog and calls register or reset. After a successful sign-up it saves a MeshConfig and opens
 * GetStartActivity in a cleared task. After a successful reset it clears local mesh data, closes
 * the registered screens and opens LoginActivity two seconds later.
 */
package com.braralor.smartmesh.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.activity.ThirdContentActivity;

import java.util.Map;

import unnamed.AppPrefs;
import unnamed.AppStateManager;
import unnamed.MeshConfig;
import unnamed.MeshState;
import unnamed.StatusBarUtil;
import unnamed.TaskScheduler;

public class RegisterConfirmActivity extends BaseActivity {
    private TextView mPageTitle;
    private TextView mTvGetCode;
    private EditText mEdtCode;
    private EditText mPassword;
    private RelativeLayout mRlInputCode;
    private ImageView mImgShowPw;
    private String mUserName;
    private String mCountryCode;
    private int mType;
    /**
     * Seconds left before a new code can be requested. Each successful request sets it back to 60,
     * and each mWaitAuthCode tick lowers it by one.
     */
    private int mWaitTimes = 60;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_input);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // initData has to run before initView, because initView reads mUserName and mType to
        // decide whether the code field is shown.
        initData();
        initView();
    }
    private void initView() {
        mTvGetCode =     (TextView) findViewById(R.id.tv_get_phone_code);
        mEdtCode =  (EditText) findViewById(R.id.edt_phone_code);
        mPassword =  (EditText) findViewById(R.id.user_password);
        mRlInputCode = (RelativeLayout) findViewById(R.id.rl_input_code);
        mImgShowPw = (ImageView) findViewById(R.id.show_password_change);
        mPageTitle = (TextView) findViewById(R.id.page_title);
        // In register mode, an email account needs no code because registerAccountWithEmail takes
        // none, so the code field is hidden. Phone accounts always show it.
        if (ValidatorUtil.isEmail(mUserName)) {
            mRlInputCode.setVisibility(View.GONE);
        }else {
            mRlInputCode.setVisibility(View.VISIBLE);
        }
        // Reset mode always shows the code field, because both reset calls take a code, even for
        // an email account.
        if (mType == 1){
            mPageTitle.setText(getString(R.string.find_pwd));
            mRlInputCode.setVisibility(View.VISIBLE);
        }
        mTvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same email test picks the email or SMS code request. Both requests start the
                // same countdown only after the server reports success; on failure the server's
                // error text is shown.
                if (ValidatorUtil.isEmail(mUserName)){
                    TuyaUser.getUserInstance().getEmailValidateCode(mCountryCode, mUserName, new IValidateCallback() {
                        @Override
                        public void onSuccess() {
                            mWaitTimes = 60;
                            TaskScheduler.getInstance().schedule(mWaitAuthCode, 1000L, 0L);
                        }

                        @Override
                        public void onError(String code, String error) {
                            showToast(error);
                        }
                    });
                }else {
                    TuyaUser.getUserInstance().getValidateCode(mCountryCode, mUserName, new IValidateCallback() {
                        @Override
                        public void onSuccess() {
                            mWaitTimes = 60;
                            TaskScheduler.getInstance().schedule(mWaitAuthCode, 1000L, 0L);

                        }
                        @Override
                        public void onError(String code, String error) {
                            showToast(error);
                        }
                    });
                }
            }
        });
    }
    /**
     * View changes go through runOnUiThread because the tick may not run on the main thread.
     * Starting from 60, the ticks show 59 down to 0. The next tick drops the count to -1, cancels
     * itself and restores the button.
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
                        mTvGetCode.setClickable(true);
                        mTvGetCode.setTextColor(getResources().getColor(R.color.btn_normal_yellow));
                        mTvGetCode.setText(getResources().getString(R.string.get_validate_code));
                    }
                });
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvGetCode.setClickable(false);
                        mTvGetCode.setTextColor(0x99999999);
                        mTvGetCode.setText("(" + mWaitTimes + " " + getString(R.string.second) + " )");
                    }
                });
            }
        }
    };
    private void initData() {
        Intent intent = getIntent();
        // A missing "Type" extra falls back to 0, which is register mode. Any other value takes
        // the reset path in doneOnClick.
        mType = intent.getIntExtra("Type",0);
        mUserName = intent.getStringExtra("userName");
        mCountryCode = intent.getStringExtra("countryCode");
    }
    /**
     * 完成点击事件
     * @param v
     */
    public void doneOnClick(View v){
        String code = mEdtCode.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();
        // A password is required in every mode.
        if (TextUtils.isEmpty(password)){
            showToast(getString(R.string.account_password_empty_reminder));
            return;
        }
        // Only phone accounts must have a code here. For an email account the code may be empty,
        // and it is passed to resetEmailPassword as it is.
        if (!ValidatorUtil.isEmail(mUserName) && TextUtils.isEmpty(code)){
            showToast(getString(R.string.verification_code_is_not_correct));
            return;
        }
        // Each failure callback dismisses this dialog. The sign-up success paths dismiss it at
        // once, while resetSuccess dismisses it after its two-second delay.
        showDialog();
        if(mType == 0){
            if (ValidatorUtil.isEmail(mUserName)){
                TuyaUser.getUserInstance().registerAccountWithEmail(mCountryCode, mUserName, password,new IRegisterCallback() {
                    @Override
                    public void onSuccess(User user) {
                        dismiss();
                        // The account name is stored in meshName and the country code in
                        // factoryName, with the other fields blanked. The phone path below saves
                        // the same values.
                        MeshConfig config = new MeshConfig();
                        config.meshName = mUserName;
                        config.localName = "";
                        config.factoryPassword = "";
                        config.factoryName = mCountryCode;
                        config.password = "";
                        AppPrefs.saveUserInfo(config);
                        Intent intent = new Intent(RegisterConfirmActivity.this,GetStartActivity.class);
                        intent.putExtra("userName",mUserName);
                        intent.putExtra("userPassword",password);
                        intent.putExtra("countryCode",mCountryCode);
                        intent.putExtra("isReadyLogin",false);
                        // Clearing the task means Back from GetStartActivity does not return to
                        // the sign-up screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }
                });
            }else {
                // Phone sign-up is the only register call that sends the verification code.
                TuyaUser.getUserInstance()
                        .registerAccountWithPhone(mCountryCode, mUserName,
                                password, code, new IRegisterCallback() {
                                    @Override
                                    public void onSuccess(User user) {
                                        dismiss();
                                        Intent intent = new Intent(RegisterConfirmActivity.this,GetStartActivity.class);
                                        intent.putExtra("userName",mUserName);
                                        intent.putExtra("userPassword",password);
                                        intent.putExtra("countryCode",mCountryCode);
                                        intent.putExtra("isReadyLogin",false);
                                        MeshConfig config = new MeshConfig();
                                        config.meshName = mUserName;
                                        config.localName = "";
                                        config.factoryPassword = "";
                                        config.factoryName = mCountryCode;
                                        config.password = "";
                                        AppPrefs.saveUserInfo(config);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onError(String code, String error) {
                                        showToast(error);
                                        dismiss();
                                    }
                                });
            }
        }else {
            if (ValidatorUtil.isEmail(mUserName)){
                    // Both reset paths share resetSuccess when they succeed, and on error they
                    // show the message and dismiss the dialog.
                    TuyaUser.getUserInstance().resetEmailPassword(mCountryCode, mUserName, code, password, new IResetPasswordCallback() {
                    @Override
                    public void onSuccess() {
                        resetSuccess();
                    }
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }
                });
            }else {
                TuyaUser.getUserInstance().resetPhonePassword(mCountryCode, mUserName, code, password, new IResetPasswordCallback() {
                    @Override
                    public void onSuccess() {
                        resetSuccess();
                    }
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }
                });
            }
        }
    }
    /**
     * Keeps the saved user info but blanks meshName, drops the shared mesh instance and deletes
     * the local database "SmartMesh.db", so the next login starts without local mesh data.
     */
    private void resetSuccess(){
        showToast(getResources().getString(R.string.modify_password_success));
        MeshConfig config = AppPrefs.loadUserInfo();
        config.meshName = "";
        AppPrefs.saveUserInfo(config);
        MeshState.blueMeshInstance = null;
        deleteDatabase("SmartMesh.db");
        // After 2000 ms on the main handler, the UI is torn down and login is opened, which leaves
        // time for the success toast to be seen.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                TelinkLightService.Instance().idleMode(false);
                // Every registered activity is finished except ThirdContentActivity. The whole map
                // is then cleared, including that entry.
                for (Map.Entry<String,BaseActivity> entry : MeshState.activities.entrySet()) {
                    if (!entry.getKey().equals(ThirdContentActivity.class.getSimpleName())){
                        entry.getValue().finish();
                    }
                }
                MeshState.activities.clear();
                AppStateManager.getInstance().reset();
                // LoginActivity starts and this screen finishes itself.
                Intent intent = new Intent(RegisterConfirmActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }
    /**
     * 返回点击事件
     * @param v
     */
    public void backOnClick(View v){
        finish();
    }

    private boolean isShowPw = false;
    public void showPwOnClick(View view){
        // isShowPw holds the current state. A hidden password is made visible, and a visible one
        // is masked again.
        if (isShowPw) {
            mImgShowPw.setImageResource(R.drawable.icon_password_hide);
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mImgShowPw.setImageResource(R.drawable.icon_password_display);
            mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Moves the cursor back to the end of the text after the input type changes.
        mPassword.setSelection(mPassword.getText().length());
        isShowPw = !isShowPw;
    }
}
