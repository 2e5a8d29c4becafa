/*
 * First step of phone registration: it takes a phone number and a country code picked on
 * CountryActivity, and passes them with mType to RegisterConfirmActivity. mCountryCode starts at
 * "0", meaning no country chosen yet. While it stays "0", the Next button shows a reminder dialog
 * instead of moving on. onActivityResult fills in the code and name and shows them in the country
 * label.
 */
package com.braralor.smartmesh.ui.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.CountryActivity;
import com.braralor.smartmesh.ui.activity.account.RegisterConfirmActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import unnamed.MeshState;

/**
 * 类描述：电话账号注册的界面
 */
public class PhoneRegisterFragment extends BaseFragment {
    private RelativeLayout mRlChooseArea;
    /**
     * CountryActivity has to finish with this result code for its pick to be taken; any other
     * result code is ignored.
     */
    public static final int RESULT_CODE = 10;
    private static final int REQUEST_CODE = 110;
    private TextView mTvCountryCode;
    private Button mBtnNext;
    private String mUserName;
    private String mCountryName = "中国";
    /**
     * Stays "0" until a country result arrives; the Next button checks for it.
     */
    private String mCountryCode = "0";
    private EditText mEdtUserName;
    /**
     * Set through setType before the fragment is used and forwarded as the "Type" extra; it stays
     * 0 if setType is never called.
     */
    private int mType;

    public void setType(int type) {
        mType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_phone_register, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        mBtnNext = (Button) view.findViewById(R.id.btn_phone_next);
        mRlChooseArea = (RelativeLayout) view.findViewById(R.id.chose_country_or_area);
        mTvCountryCode = (TextView) view.findViewById(R.id.country_name_code);
        mEdtUserName = (EditText) view.findViewById(R.id.edt_phone_number);

        // 跳转国家选择界面
        mRlChooseArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CountryActivity.class);
                // Started from the fragment rather than its activity, so the result returns to
                // this fragment's onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });


        mBtnNext.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the number's format is not checked before it is
                // passed on.
                mUserName = mEdtUserName.getText().toString().trim();
                // 手机不能为空
                if (TextUtils.isEmpty(mUserName)) {
                    showToast(getString(R.string.pls_input_phone_number));
                    return;
                }
                // 未选择国家时国家码为0
                if (mCountryCode.equals("0")){
                    popTipDialog();
                }else {
                    // 跳转界面，将用户输入的电话号码和对应的国家码传输过去
                    Intent intent = new Intent(getActivity(), RegisterConfirmActivity.class);
                    intent.putExtra("Type", mType);
                    intent.putExtra("userName", mUserName);
                    intent.putExtra("countryCode", mCountryCode);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match. Missing extras keep the previous name and code, but the label is
        // still redrawn with them.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String countryName = bundle.getString("countryName", getResources().getString(R.string.china));
                String countryNumber = bundle.getString("countryNumber", "86");
                // The plus sign and surrounding spaces are removed, e.g. "+1 " becomes "1", and
                // the label below then shows "name +1".
                countryNumber = countryNumber.replace("+", "").trim();
                mCountryName = countryName;
                mCountryCode = countryNumber;
            }
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The label turns opaque white (ARGB 0xffffffff) once a country has been set.
                    mTvCountryCode.setTextColor(0xffffffff);
                    mTvCountryCode.setText(String.format("%s +%s", mCountryName, mCountryCode));
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 如果没有选择国家地区的提示框
     */
    private void popTipDialog() {
        // The window is null-checked because the layout and the button are only set when it
        // exists; show() comes first so the window is set up.
        final AlertDialog dialogNoChoose = new AlertDialog.Builder(getActivity(),R.style.CustomDialog).create();
        dialogNoChoose.show();
        Window window = dialogNoChoose.getWindow();
        if (window != null) {
            // 设置对话框布局
            window.setContentView(R.layout.dialog_choose_area_remind_view);
            dialogNoChoose.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialogNoChoose.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // 关闭提示框
            Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            // Confirm only closes the reminder; the user still has to pick a country before Next
            // moves on.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNoChoose.dismiss();
                }
            });
        }
    }
}
