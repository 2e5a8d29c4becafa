/*
 * Collects an email address and a country or area for account registration, then opens
 * RegisterConfirmActivity with both values and the type set by the host. Choosing the area
 * launches CountryActivity for a result, and onActivityResult stores the returned name and numeric
 * code and shows them. Next validates the email first. While the code still holds its "0"
 * placeholder, it shows a reminder dialog instead of continuing.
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

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.CountryActivity;
import com.braralor.smartmesh.ui.activity.account.RegisterConfirmActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import unnamed.MeshState;

public class EmailRegisterFragment extends BaseFragment {

    private static final int REQUEST_CODE = 110;
    public static final int RESULT_CODE = 10;

    private String mCountryName = "中国";
    /**
     * "0" marks that no area has been picked yet; Next compares against this exact value before
     * moving on.
     */
    private String mCountryCode = "0";
    private RelativeLayout mRlChooseArea;
    private Button mBtnNext;
    private EditText mEdtUserName;
    private String mUserName;
    private TextView mTvCountryCode;
    /**
     * Set by the host through setType before Next is tapped; it stays 0 otherwise and is passed on
     * as the "Type" extra.
     */
    private int mType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_register, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mBtnNext = (Button) rootView.findViewById(R.id.btn_email_next);
        mRlChooseArea = (RelativeLayout) rootView.findViewById(R.id.chose_country_or_area);
        mEdtUserName = (EditText) rootView.findViewById(R.id.user_account);
        mTvCountryCode = (TextView) rootView.findViewById(R.id.country_name_code);

        mRlChooseArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CountryActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserName = mEdtUserName.getText().toString().trim();
                // The checks run in order: an empty field gets its own message before the format
                // check, and each failure returns before the area check.
                if (TextUtils.isEmpty(mUserName)) {
                    showToast(getString(R.string.pls_input_email_address));
                    return;
                } else if (!ValidatorUtil.isEmail(mUserName)) {
                    showToast(getString(R.string.email_incorrect));
                    return;
                }
                if (mCountryCode.equals("0")) {
                    popTipDialog();
                } else {
                    Intent intent = new Intent(getActivity(), RegisterConfirmActivity.class);
                    intent.putExtra("Type", mType);
                    intent.putExtra("userName", mUserName);
                    intent.putExtra("countryCode", mCountryCode);
                    startActivity(intent);
                }
            }
        });
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the area picker that carry RESULT_CODE 10 are handled; anything else
        // goes straight to the superclass.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                final String countryName = extras.getString("countryName", getResources().getString(R.string.china));
                // The plus sign and surrounding spaces are stripped so only the number is kept:
                // "+86 " becomes "86", and a missing extra defaults to "86".
                final String countryNumber = extras.getString("countryNumber", "86").replace("+", "").trim();
                mCountryName = countryName;
                mCountryCode = countryNumber;
            }
            // The label is rewritten even when extras were null, using whatever values are stored;
            // for example, a chosen name with code 86 shows as "name +86" in opaque white.
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTvCountryCode.setTextColor(0xFFFFFFFF);
                    mTvCountryCode.setText(String.format("%s +%s", mCountryName, mCountryCode));
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void popTipDialog() {
        // A new dialog is built on every call with the CustomDialog style; its only button closes
        // it, leaving the user to pick an area.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_choose_area_remind_view);
            // Clearing these two flags and requesting visible soft input let the keyboard appear
            // while the dialog is up.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
