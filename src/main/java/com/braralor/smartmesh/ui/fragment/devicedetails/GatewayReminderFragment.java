/*
 * Shows the reminder screen that comes before gateway Wi-Fi setup and collects the network to use.
 * Confirm opens a dialog showing the phone's current SSID. The dialog's confirm button starts
 * ThirdContentActivity with page_type 13, passing the SSID, the trimmed password and the mesh
 * address under the same extra keys GateWayConfigFragment reads from its activity's intent. The
 * skip button, hidden when gateway_type is 0x01, closes this screen and opens the device page
 * instead. A broadcast receiver registered while the fragment lives keeps the dialog's network
 * label current.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.device.utils.WiFiUtil;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.FourActivity;
import com.braralor.smartmesh.ui.activity.ThirdContentActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

public class GatewayReminderFragment extends BaseFragment {
    private Button mConfirmStart;
    private AlertDialog mAlertDialog;
    private TextView mTvNetwork;
    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action registered in registerWifiReceiver().
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                checkWifiNetworkStatus();
            }
        }
    };
    private Button mSkipConfig;
    /**
     * Mesh address of the device, from the "mesh_address" extra with 1 when absent; it is
     * forwarded to whichever screen comes next.
     */
    private int meshId;

    /**
     * From the "gateway_type" extra, 0 when absent; only the value 0x01 hides the skip button.
     */
    int mGatewayType = 0x00;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gateway_reminder, container, false);
        mConfirmStart = (Button) rootView.findViewById(R.id.confirm_conditions);
        mSkipConfig = (Button) rootView.findViewById(R.id.skip_config);
        mGatewayType = getActivity().getIntent().getIntExtra("gateway_type", 0x00);
        meshId = getActivity().getIntent().getIntExtra("mesh_address", 0x0001);
        registerWifiReceiver();
        mConfirmStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWiFiInfoDialog();
            }
        });
        /*返回*/
        View backView = rootView.findViewById(R.id.ll_back_view);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        if (mGatewayType == 0x01) {
            mSkipConfig.setVisibility(View.GONE);
        } else {
            mSkipConfig.setVisibility(View.VISIBLE);
        }
        mSkipConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() does not destroy the activity at once, so the intent below can still be
                // built and started after it.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), FourActivity.class);
                // Same target as GateWayConfigFragment's success branch: the device page,
                // page_type 3, for this mesh address.
                intent.putExtra("page_type", 3);
                intent.putExtra("mesh_address", meshId);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 输入网络信息的界面
     */
    private void showWiFiInfoDialog() {
        // Built on first use and kept; later calls refresh the label and show the dialog again.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.dialog_show_wifi_info_view);
                // Clearing these flags lets the password field take focus and raise the soft
                // keyboard.
                mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mTvNetwork = (TextView) window.findViewById(R.id.current_wifi);
                // With Wi-Fi off, it is switched on and the label shows un_connect. The confirm
                // button rejects that label until the receiver refreshes it with a real SSID.
                if (!WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()))) {
                    WiFiUtil.getWifiManager(getActivity()).setWifiEnabled(true);
                    mTvNetwork.setText(R.string.un_connect);
                } else {
                    mTvNetwork.setText(WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())));
                }
                TextView tvOtherNetwork = (TextView) window.findViewById(R.id.switch_network);
                tvOtherNetwork.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userOtherWifi();
                    }
                });
                final EditText passwordInput = (EditText) window.findViewById(R.id.current_wifi_password);
                Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
                Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Proceeds only with Wi-Fi on and a network in the label, not the
                        // un_connect placeholder. The SSID is read from the label text, and the
                        // password is trimmed before being passed on.
                        if (WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()))
                                && !getString(R.string.un_connect).equals(mTvNetwork.getText().toString())) {
                            String ssid = mTvNetwork.getText().toString().trim();
                            String password = passwordInput.getText().toString().trim();
                            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
                            intent.putExtra("page_type", 13);
                            intent.putExtra("SSID", ssid);
                            intent.putExtra("GPassword", password);
                            intent.putExtra("mesh_address", meshId);
                            startActivity(intent);
                            // The dialog is only dismissed, not cleared, so returning to this
                            // screen reuses it.
                            mAlertDialog.dismiss();
                        } else {
                            showToast(getString(R.string.please_connect_wifi));
                        }
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }
                });
            }
        } else {
            // On reuse, the label is refreshed, and a hidden dialog is shown again.
            if (!WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()))) {
                WiFiUtil.getWifiManager(getActivity()).setWifiEnabled(true);
                mTvNetwork.setText(R.string.un_connect);
            } else {
                mTvNetwork.setText(WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())));
            }
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        }
    }

    /**
     * 跳转其他界面
     */
    public void userOtherWifi() {
        // Opens the system Wi-Fi settings only if an activity can handle the intent; otherwise the
        // tap does nothing.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(intent);
        } else {
            Intent intents = new Intent(Settings.ACTION_WIFI_SETTINGS);
            if (intents.resolveActivity(getActivity().getPackageManager()) != null) {
                getActivity().startActivity(intents);
            }
        }
    }

    public void checkWifiNetworkStatus() {
        // Refreshes the label only when a network is available and the dialog exists and is
        // showing.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            if (mAlertDialog != null) {
                if (mAlertDialog.isShowing()) {
                    if (!WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()))) {
                        WiFiUtil.getWifiManager(getActivity()).setWifiEnabled(true);
                        mTvNetwork.setText(R.string.un_connect);
                    } else {
                        mTvNetwork.setText(WiFiUtil.getSSID(WiFiUtil.getWifiManager(getActivity())));
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; this screen has no activator or ticker to
        // stop.
        unRegisterWifiReceiver();
    }

    private void registerWifiReceiver() {
        try {
            // Registration errors are printed, not thrown.
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterWifiReceiver() {
        try {
            if (mBroadcastReceiver != null) {
                // Unregistering a receiver that is not registered throws, and that is caught and
                // printed.
                getActivity().unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
