/*
 * Runs the Wi-Fi setup of a mesh gateway device and shows its progress. On resume or a button tap,
 * startConfig() fetches a mesh token for the current mesh's netId. It then sends a frame built
 * from the token, SSID and password over the mesh to the device at mDeviceMeshAddress, and starts
 * a mesh activator whose listener reports steps, success or failure. A repeating ticker advances a
 * 0–100 progress bar and declares a timeout if it reaches 100 without success. On activator
 * success the binding is saved through GatewayBindManager, with this fragment passed as the
 * SaveGatewayDataListener whose Success() and Fail() update the screen. The button's label doubles
 * as the state: start_config starts a run, success moves on to the device page, retry reopens a
 * dialog for new Wi-Fi credentials, and any other label makes a tap do nothing.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.device.utils.WiFiUtil;
import com.tuya.smart.sdk.TuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshActivatorListener;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMeshActivator;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.activity.FourActivity;
import com.braralor.smartmesh.ui.activity.MainActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.SaveGatewayDataListener;
import com.braralor.smartmesh.views.NewCustomSeekBar;

import java.util.Map;

import unnamed.AppUtils;
import unnamed.BindGatewayBean;
import unnamed.GatewayBindManager;
import unnamed.MeshCommands;
import unnamed.MeshState;
import unnamed.TaskScheduler;

public class GateWayConfigFragment extends BaseFragment implements View.OnClickListener, SaveGatewayDataListener {
    private static final String TAG = "GateWayConfigFragment";

    private Button mBtnStartConfig;
    private LinearLayout mBackView;
    /**
     * Starts from the activity intent's "SSID" extra and is replaced by the dialog's value on
     * confirm; it goes into the frame sent to the device and into the saved binding.
     */
    private String mSSID;
    /**
     * Starts from the "GPassword" extra and is replaced by the trimmed dialog input on confirm; it
     * is only used to build the frame.
     */
    private String mPassword;
    private AlertDialog mAlertDialog;
    private TextView mTvNetwork;
    /**
     * Registered in onCreateView and unregistered in onDestroy, so it can update the Wi-Fi
     * dialog's label for as long as the fragment lives.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the network state change registered in registerWifiReceiver() refreshes the
            // dialog.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                checkWifiNetworkStatus();
            }
        }
    };
    /**
     * Set once the device is found or bound, or the binding is saved. The timeout branch of
     * mProgressTicker checks it, so a late tick cannot report failure after success.
     */
    public boolean isSuccess = false;
    /**
     * Progress from 0 to 100 shown on mCustomSeekBar; reset to 0 at each start and on every
     * failure path.
     */
    private int mCurrPosition = 0;

    private NewCustomSeekBar mCustomSeekBar;
    /**
     * Each run advances progress by one until 100; at 100 without success it shows failure, stops
     * the activator and cancels itself. For example, 100 runs with no device_find,
     * device_bind_success or saved binding end in the timeout branch. If a step has set 99 and
     * isSuccess, the next run reaches 100 and later runs change nothing.
     */
    private Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            if (mCurrPosition < 100) {
                mCurrPosition++;
                // The seek bar is a view, so its update is posted to the main handler instead of
                // being made directly in the ticker.
                MeshState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCustomSeekBar.setCurrProgress(mCurrPosition);
                    }
                });
            } else if (!isSuccess) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrPosition = 0;
                        // A clickable retry label makes the next tap open the Wi-Fi dialog instead
                        // of restarting with the old credentials.
                        mBtnStartConfig.setText(R.string.retry);
                        mBtnStartConfig.setClickable(true);
                        mCustomSeekBar.setShowText(getResources().getString(R.string.fail), 0x99FF0000);
                    }
                });
                // mMeshActivator is created in startConfig() before the ticker is scheduled, so it
                // is set by the time this branch runs.
                mMeshActivator.stop();
                TaskScheduler.getInstance().cancel(mProgressTicker);
            }
        }
    };
    /**
     * Mesh address of the device being configured, from the "mesh_address" extra, 0 when absent;
     * it addresses the frame, keys the saved binding and is passed to the device page.
     */
    private int mDeviceMeshAddress;
    /**
     * Null until a mesh token arrives, which is why onDestroy checks it before stopping.
     */
    private ITuyaBlueMeshActivator mMeshActivator;
    /**
     * Receives the activator's progress: onStep only moves the bar, onSuccess records the gateway,
     * onFailure ends the run.
     */
    IBlueMeshActivatorListener mIBlueMeshActivatorListener = new IBlueMeshActivatorListener() {
        @Override
        public void onSuccess(BlueMeshSubDevBean devResp) {
            // The ticker is not canceled here; Success() and Fail() cancel it once the save
            // reports back.
            mMeshActivator.stop();
            BindGatewayBean gatewayBean = new BindGatewayBean();
            gatewayBean.meshId = mDeviceMeshAddress;
            gatewayBean.gatewayWifiDevId = devResp.getDevId();
            gatewayBean.ssid = mSSID;
            // The BLE side of the gateway is the devId stored under this mesh address in
            // MeshState.devices, while devResp's devId is the Wi-Fi side.
            gatewayBean.gatewayBleDevId = MeshState.devices.get(mDeviceMeshAddress).devId;
            MeshState.getInstance().getMesh().mGateWayArray.put(gatewayBean.meshId, gatewayBean);
            // Passes this fragment as the SaveGatewayDataListener whose Success() and Fail() below
            // finish the run.
            GatewayBindManager.getInstance().saveBindGateway(GateWayConfigFragment.this);
        }

        @Override
        public void onFailure(String code, String error) {
            mMeshActivator.stop();
            TaskScheduler.getInstance().cancel(mProgressTicker);
            mBtnStartConfig.setText(R.string.retry);
            mBtnStartConfig.setClickable(true);
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setShowText(getString(R.string.fail), 0x99FF0000);
                }
            });
            // Progress restarts from 0 on the next run.
            mCurrPosition = 0;
        }

        @Override
        public void onStep(String step, Object data) {
            // Only these two steps are handled; any other step string is ignored. Both set
            // progress to 99 and isSuccess, so the ticker's next run reaches 100 without the
            // timeout firing, while the success label waits for Success().
            switch (step) {
                case "device_find":
                    MeshState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrPosition = 99;
                            isSuccess = true;
                            mCustomSeekBar.setCurrProgress(mCurrPosition);
                        }
                    });

                    break;
                case "device_bind_success":
                    MeshState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrPosition = 99;
                            isSuccess = true;
                            mCustomSeekBar.setCurrProgress(mCurrPosition);
                        }
                    });
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_mesh_network_config_progress, null);
        mBtnStartConfig = (Button) rootView.findViewById(R.id.begin_config);
        mBackView = (LinearLayout) rootView.findViewById(R.id.ll_back_view);
        // Credentials and mesh address come from the hosting activity's intent, not from fragment
        // arguments.
        mSSID = getActivity().getIntent().getStringExtra("SSID");
        mPassword = getActivity().getIntent().getStringExtra("GPassword");
        mCustomSeekBar = (NewCustomSeekBar) rootView.findViewById(R.id.config_gateway_progress);
        mDeviceMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0x0000);
        mBtnStartConfig.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        registerWifiReceiver();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Because startConfig() branches on the button label, a resume
        // starts a run only when the label reads start_config, does nothing mid-run, and reopens
        // the Wi-Fi dialog when the label reads retry.
        startConfig();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnStartConfig) {
            startConfig();
        }else if (v==mBackView){
            getActivity().finish();
        }
    }

    private void startConfig() {
        // The label is compared with localized strings, so the state is whatever text the button
        // currently shows.
        String status = mBtnStartConfig.getText().toString().trim();
        if (getString(R.string.start_config).equals(status)) {
            // Made unclickable and labeled configing, so taps and resumes cannot start a second
            // run while this one is in progress.
            mBtnStartConfig.setClickable(false);
            mBtnStartConfig.setText(getString(R.string.configing));
            TuyaActivator.getInstance().getMeshToken(MeshState.getInstance().getMesh().netId, new ITuyaActivatorGetToken() {
                @Override
                public void onSuccess(String token) {
                    // The frame combines the token with the current mSSID and mPassword; the mesh
                    // send is handed to TaskScheduler instead of running inside this callback.
                    final byte[] frame = AppUtils.buildFrame(token, mSSID, mPassword);
                    TaskScheduler.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            MeshCommands.sendLongData(mDeviceMeshAddress, frame);
                        }
                    });
                    // The activator is started with the same token that was just put into the
                    // frame.
                    mMeshActivator = TuyaActivator.getInstance().newBlushMeshActivator(token, mIBlueMeshActivatorListener);
                    mMeshActivator.start();
                    mCurrPosition = 0;
                    isSuccess = false;
                    // Progress and isSuccess are reset before the ticker is scheduled, so each run
                    // starts from 0 and can time out, even after an earlier run's step set success.
                    TaskScheduler.getInstance().schedule(mProgressTicker, 1000L, 0L);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    // A token failure leaves progress and the ticker untouched, since neither has
                    // started yet.
                    showToast(errorMsg);
                    mBtnStartConfig.setClickable(true);
                    mBtnStartConfig.setText(getString(R.string.retry));
                }
            });


        } else if (getString(R.string.success).equals(status)) {
            // Finishes every activity registered in MeshState.activities except the one keyed by
            // MainActivity's simple name, then opens the device page (page_type 3) for this mesh
            // address.
            for (Map.Entry<String, BaseActivity> entry : MeshState.activities.entrySet()) {
                if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                    entry.getValue().finish();
                }
            }
            Intent intent = new Intent(getActivity(), FourActivity.class);
            intent.putExtra("page_type", 3);
            intent.putExtra("mesh_address", mDeviceMeshAddress);
            getActivity().startActivity(intent);
        } else if (getString(R.string.retry).equals(status)) {
            showWiFiInfoDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown turns off the receiver and GatewayBindManager callbacks, cancels the ticker,
        // and removes every pending post on the static main handler, including the delayed success
        // label from Success().
        super.onDestroy();
        unRegisterWifiReceiver();
        GatewayBindManager.getInstance().setCallbacksEnabled(false);
        TaskScheduler.getInstance().cancel(mProgressTicker);
        MeshState.mainHandler.removeCallbacksAndMessages(null);
        if (mMeshActivator != null) {
            mMeshActivator.stop();
        }
    }

    private void showWiFiInfoDialog() {
        // The dialog is built once and kept in mAlertDialog; later calls only refresh the network
        // label and show it again.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(getActivity()).create();
            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.dialog_show_wifi_info_view);
                // Clearing these flags lets the dialog's EditText take focus and bring up the soft
                // keyboard, which AlertDialog otherwise blocks.
                mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mTvNetwork = (TextView) window.findViewById(R.id.current_wifi);
                // With Wi-Fi off, it is switched on and the label shows un_connect until
                // checkWifiNetworkStatus() fills in the SSID from a later broadcast.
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
                        // Confirm only works with Wi-Fi on and a network in the label, not the
                        // un_connect placeholder. The SSID is taken from the label, and the
                        // password is trimmed, so leading and trailing spaces are dropped. The
                        // label is reset to start_config so startConfig() takes the start branch.
                        if (WiFiUtil.isWifiOpen(WiFiUtil.getWifiManager(getActivity()))
                                && !getString(R.string.un_connect).equals(mTvNetwork.getText().toString())) {
                            mSSID = mTvNetwork.getText().toString().trim();
                            mPassword = passwordInput.getText().toString().trim();
                            mBtnStartConfig.setText(R.string.start_config);
                            startConfig();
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
            // On reuse, the network label is refreshed, and a hidden dialog is shown again.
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
        // Opens the system Wi-Fi settings only when some activity resolves the intent; otherwise
        // the tap does nothing.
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
        // Updates the label only when a network is available and the dialog exists and is showing;
        // a hidden dialog is refreshed when showWiFiInfoDialog() reopens it.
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

    private void registerWifiReceiver() {
        // Registration errors are printed, not thrown.
        try {
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterWifiReceiver() {
        try {
            if (mBroadcastReceiver != null) {
                // Unregistering a receiver that is not registered throws, and that is caught and
                // printed here.
                getActivity().unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Success() {
        // Called after the binding is saved. The ticker is canceled and isSuccess is set, and
        // after 500 ms both the button and the bar show success. The button's success label makes
        // the next tap open the device page.
        TaskScheduler.getInstance().cancel(mProgressTicker);
        isSuccess = true;
        mBtnStartConfig.setClickable(true);
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBtnStartConfig.setText(getString(R.string.success));
                mCustomSeekBar.setShowText(getString(R.string.success), 0xFF44DB5E);
            }
        }, 500);
    }

    @Override
    public void Fail(String message) {
        // As the activator's onFailure: the ticker stops and the button offers a retry.
        showToast(message);
        TaskScheduler.getInstance().cancel(mProgressTicker);
        mBtnStartConfig.setText(R.string.retry);
        mBtnStartConfig.setClickable(true);
        mCustomSeekBar.setShowText(getString(R.string.fail), 0x99FF0000);
        mCurrPosition = 0;
    }
}
