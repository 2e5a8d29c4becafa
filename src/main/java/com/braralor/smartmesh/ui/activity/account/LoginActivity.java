/*
 * Signs a user in with an account and password through the cloud user SDK, then starts mesh
 * synchronization before leaving the screen. A country must be picked first through
 * CountryActivity, and its result fills mCountryCode. Until then the code stays "0" and the login
 * button shows a tip dialog instead. Both email and phone login report to loginCallback, which
 * saves the user info and asks MeshSynchronizer to query meshes. This activity is the
 * synchronizer's listener, so refreshSuccess or refreshFail then opens the start page, opens the
 * main page or keeps the user here.
 */
package com.braralor.smartmesh.ui.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.activity.CountryActivity;
import com.braralor.smartmesh.ui.activity.MainActivity;
import com.braralor.smartmesh.ui.interfaces.SynchNetworkDataListener;

import unnamed.AppPrefs;
import unnamed.MeshConfig;
import unnamed.MeshState;
import unnamed.MeshSynchronizer;
import unnamed.StatusBarUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements SynchNetworkDataListener {
    private RelativeLayout mChoseCountry;
    private TextView mRegisterUser;
    private TextView mTvCountryCode;
    private Button mBtnLogin;
    private EditText mEtAccount;
    private EditText mEtPassword;
    private TextView mTvForgetPassword;
    private ImageView mChangePasswordView;
    /**
     * Request code for the country picker; onActivityResult only accepts a result carrying both
     * this and RESULT_CODE.
     */
    private static final int REQUEST_CODE = 110;
    /**
     * Public so the country picker can return it; any other result code leaves the chosen country
     * unchanged.
     */
    public static final int RESULT_CODE = 10;
    private String mCountryName = "中国";
    /**
     * The value "0" means no country has been chosen yet; while it holds, the login button opens
     * popTipDialog and sends nothing.
     */
    private String mCountryCode = "0";
    /**
     * Filled from the inputs on each login press and read later by loginCallback when saving user
     * info.
     */
    private String mUserName, mUserPassword;
    /**
     * True while the password is shown as plain text; passwordShow reads it before the click
     * handler flips it.
     */
    private boolean isShowPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and fullscreen flags are set before setContentView, since
        // requestWindowFeature must come before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_login_fragemnt);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        initView();
        initListener();
        // Makes this screen the shared synchronizer's listener, so the mesh query started after
        // login calls back into refreshSuccess or refreshFail here.
        MeshSynchronizer.getInstance().setListener(this);
        // Registered by simple name in the shared activity map; enterMainPage clears the map once
        // the main page opens.
        MeshState.activities.put(LoginActivity.class.getSimpleName(), this);
    }

    private void initListener() {
        mChoseCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CountryActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both inputs are trimmed, so an input of only spaces counts as empty and is
                // rejected below.
                mUserName = mEtAccount.getText().toString().trim();
                mUserPassword = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mUserPassword)) {
                    LoginActivity.this.showToast(LoginActivity.this.getResources().getString(R.string.account_password_empty_reminder));
                    return;
                }
                if (mCountryCode.equals("0")) {
                    popTipDialog();
                } else {
                    // The progress dialog is closed by onError or refreshFail; on full success the
                    // screen finishes instead.
                    LoginActivity.this.showDialog();
                    // An account that passes the email check goes to email login; anything else,
                    // such as a digits-only account, is sent as a phone number with the chosen
                    // country code.
                    if (ValidatorUtil.isEmail(mUserName)) {
                        TuyaUser.getUserInstance().loginWithEmail(mCountryCode, mUserName, mUserPassword, loginCallback);

                    } else {
                        TuyaUser.getUserInstance().loginWithPhonePassword(mCountryCode, mUserName, mUserPassword, loginCallback);
                    }
                }
            }
        });

        mTvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterChooseActivity.class);
                // 0代表注册  1代表忘记密码
                intent.putExtra("logway", 1);
                startActivity(intent);
            }
        });

        mRegisterUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterChooseActivity.class);
                // Same screen as the forgot-password link, with mode 0 for registration.
                intent.putExtra("logway", 0);
                startActivity(intent);
            }
        });
        mChangePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // passwordShow acts on the old flag value: while the password is hidden (false) it
                // switches to visible, then the flag flips to true to match.
                passwordShow();
                isShowPassword = !isShowPassword;
            }
        });
    }

    /**
     * Switches between masked and visible input with the matching icon, based on the flag's value
     * before the toggle, then puts the cursor after the last character.
     */
    private void passwordShow() {
        if (isShowPassword) {
            mChangePasswordView.setImageResource(R.drawable.icon_password_hide);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mChangePasswordView.setImageResource(R.drawable.icon_password_display);
            mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        mEtPassword.setSelection(mEtPassword.getText().length());
    }

    private void initView() {
        mChoseCountry = (RelativeLayout) findViewById(R.id.chose_country_or_area);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mEtAccount = (EditText) findViewById(R.id.user_account);
        mEtPassword = (EditText) findViewById(R.id.user_password);
        mTvForgetPassword = (TextView) findViewById(R.id.forget_password);
        mRegisterUser = (TextView) findViewById(R.id.start_register);
        mTvCountryCode = (TextView) findViewById(R.id.country_name_code);
        mChangePasswordView = (ImageView) findViewById(R.id.show_password_change);
        // Starts masked, matching isShowPassword's initial false.
        mChangePasswordView.setImageResource(R.drawable.icon_password_hide);
        mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a country-picker result with RESULT_CODE is used; any other result keeps the
        // previous country.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Missing extras fall back to the China string and code "86".
                String countryName = bundle.getString("countryName", getResources().getString(R.string.china));
                String countryCode = bundle.getString("countryNumber", "86");
                // A value like "+86 " becomes "86", so the label below can add its own "+" without
                // doubling it.
                countryCode = countryCode.replace("+", "");
                countryCode = countryCode.trim();
                mCountryName = countryName;
                mCountryCode = countryCode;
            }
            // The label update is posted to the shared main-thread handler and shows, for example,
            // "China +86" in white.
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTvCountryCode.setTextColor(Color.WHITE);
                    mTvCountryCode.setText(String.format("%s +%s", mCountryName, mCountryCode));
                }
            });

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Used when the account has no meshes yet; finishing removes the login screen from the back
     * stack.
     */
    private void enterStartPage() {
        Intent intent = new Intent(LoginActivity.this, GetStartActivity.class);
        startActivity(intent);
        finish();
    }

    private void enterMainPage() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        // Clears every registered screen entry, including this one, before finishing.
        MeshState.activities.clear();
        finish();
    }

    /**
     * Shows a custom-layout reminder to choose a country or area; the dialog is shown before its
     * window content is replaced, and its confirm button only dismisses it.
     */
    private void popTipDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_choose_area_remind_view);
            // Clearing these focus flags lets the dialog window take keyboard focus, and the soft
            // input is then asked to show.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Button confirmButton = (Button) window.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    ILoginCallback loginCallback = new ILoginCallback() {
        @Override
        public void onSuccess(User user) {
            // Stores the country code, country name and account in the MeshConfig fields assigned
            // below and saves them. The mesh query that follows reports back through
            // refreshSuccess or refreshFail.
            MeshConfig meshConfig = new MeshConfig();
            meshConfig.factoryName = mCountryCode;
            meshConfig.password = mCountryName;
            meshConfig.meshName = mUserName;
            // The password is not kept on the phone: nothing reads it back, the cloud keeps the session.
            meshConfig.localName = "";
            meshConfig.factoryPassword = "";
            AppPrefs.saveUserInfo(meshConfig);
            MeshSynchronizer.getInstance().queryMeshes();
        }

        @Override
        public void onError(String code, String error) {
            // On failure the SDK's message is shown and the progress dialog closed, leaving the
            // user here to retry.
            LoginActivity.this.showToast(error);
            LoginActivity.this.dismiss();
        }
    };

    /**
     * Called by the synchronizer after queryMeshes succeeds. With no meshes the user goes to the
     * start page. Otherwise the saved mesh id is used. When none is saved, or the saved id is not
     * in MeshState.meshes, it falls back to the first entry of the SDK's mesh list. That mesh
     * becomes current before initBlueMesh runs and the main page opens.
     */
    @Override
    public void refreshSuccess() {
        if (MeshState.meshes == null || MeshState.meshes.size() == 0) {
            enterStartPage();
            return;
        }
        //加载当前用户网络编号
        String currentMeshId = AppPrefs.loadMeshAccount();
        //若当前分组网络为空或null：获取已有的网络
        MeshState.getInstance().loadMeshes();
        if (TextUtils.isEmpty(currentMeshId)) {
            BlueMeshBean blueMeshBean = TuyaBlueMesh.getMeshInstance().getBlueMeshList().get(0);
            currentMeshId = blueMeshBean.getMeshId();
        }
        Mesh mesh = MeshState.meshes.get(currentMeshId);
        if (mesh == null) {
            BlueMeshBean blueMeshBean = TuyaBlueMesh.getMeshInstance().getBlueMeshList().get(0);
            String meshId = blueMeshBean.getMeshId();
            mesh = MeshState.meshes.get(meshId);
        }
        Log.i("mesh_app", "mesh==" + JSONObject.toJSONString(MeshState.meshes));
        Log.i("mesh_app", "meshId==" + JSONObject.toJSONString(mesh));
        MeshState.getInstance().setMesh(mesh);
        MeshState.getInstance().initBlueMesh();
        enterMainPage();
    }

    @Override
    public void refreshFail(String message) {
        // Login itself already succeeded; only the mesh query failed, so the message is shown, the
        // dialog closed and the user stays on this screen.
        showToast(message);
        dismiss();
    }
}
