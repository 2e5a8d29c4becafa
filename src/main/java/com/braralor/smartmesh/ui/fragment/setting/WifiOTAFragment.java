/*
 * Runs a firmware update for one sub-device through the Tuya OTA SDK, taking the device id from
 * the host intent's "net_id" extra. A single button starts the update and stays unclickable while
 * it runs; after a success it closes the screen instead. IOtaListener callbacks drive the round
 * progress bar and the button text on the UI thread. A success also reloads sub-devices through
 * MeshDeviceSync, and onDestroy frees the OTA instance if one was created.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tuya.smart.sdk.TuyaOta;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.views.RoundProgressBar;

import unnamed.MeshDeviceSync;
import unnamed.MeshState;

public class WifiOTAFragment extends BaseFragment {
    private TextView mTvDevName;
    private Button mBtnStartOta;
    private RoundProgressBar mRoundProgress;
    private String mSubDevId;
    private ITuyaOta mTuyaOta;
    /**
     * Switches the button's role: false starts an update, true closes the screen.
     */
    private boolean isSuccess = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_ota, container, false);
        mSubDevId = getActivity().getIntent().getStringExtra("net_id");
        mBtnStartOta = (Button) rootView.findViewById(R.id.startOta);
        mRoundProgress = (RoundProgressBar) rootView.findViewById(R.id.gateway_ota_progress);
        mTvDevName = (TextView) rootView.findViewById(R.id.device_name);
        rootView.findViewById(R.id.ll_back_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mBtnStartOta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSuccess) {
                    getActivity().finish();
                }else {
                    // A new OTA instance is created on each start, so a retry after a failure
                    // begins with a fresh one.
                    mTuyaOta = TuyaOta.newOtaInstance(mSubDevId);
                    mTuyaOta.setOtaListener(mIOtaListener);
                    // Stays unclickable until onSuccess or onFailure enables it again, so a second
                    // tap cannot start another update meanwhile.
                    mBtnStartOta.setClickable(false);
                    mTuyaOta.startOta();
                    mBtnStartOta.setText(getString(R.string.request_data));
                    // The ring shows 0% in green until onProgress updates it.
                    mRoundProgress.setText("0%", getActivity().getResources().getColor(R.color.ios_green_color));
                }
            }
        });
        return rootView;
    }
    /**
     * Created along with the fragment, so it already exists when the button attaches it to an OTA
     * instance.
     */
    IOtaListener mIOtaListener = new IOtaListener() {
        @Override
        public void onSuccess(int type) {
            // Set before the UI update is posted, so the next tap after success finishes the
            // activity.
            isSuccess = true;
            // Views are changed through runOnUiThread, which runs the block at once if already on
            // the UI thread and posts it otherwise.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBtnStartOta.setText(getActivity().getString(R.string.success));
                    mRoundProgress.setProgress(100);
                    mBtnStartOta.setClickable(true);
                }
            });
            // Refreshes the sub-device list after a successful update; this runs on the thread
            // that delivered the callback.
            MeshDeviceSync.getInstance().loadSubDevices();
            // The text in the ring switches to "success" one second after the progress reaches
            // 100, unless the screen has been closed by then.
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getString and getResources need an attached fragment, which is why this
                    // check comes first.
                    if (!isAdded()) {
                        return;
                    }
                    mRoundProgress.setText(getString(R.string.success), getResources().getColor(R.color.ios_green_color));
                }
            }, 1000);

        }

        @Override
        public void onFailure(int type, String code, String error) {
            // Only the SDK's error text is shown; type and code are not displayed.
            showToast(error);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRoundProgress.setProgress(0);
                    // isSuccess is still false, so the button keeps its start role and the next
                    // tap begins a new attempt.
                    mBtnStartOta.setText(getActivity().getString(R.string.retry));
                    mBtnStartOta.setClickable(true);
                }
            });
            // The "fail" text replaces the ring's text one second after the progress is reset to
            // 0, unless the screen has been closed by then.
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    mRoundProgress.setText(getString(R.string.fail), getResources().getColor(R.color.ios_red_color));
                }
            }, 1000);

        }

        @Override
        public void onProgress(int type, final int progress) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBtnStartOta.setText(getActivity().getString(R.string.updating));
                    mRoundProgress.setProgress(progress);
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no update was started, since mTuyaOta is set only by the button tap.
        if (mTuyaOta != null) {
            mTuyaOta.onDestroy();
        }
    }
}
