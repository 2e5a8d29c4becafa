/*
 * Shows and edits one mesh device's gateway page. The mesh address comes from the hosting
 * activity's intent, and the device, its gateway binding and its WiFi sub-device are looked up in
 * the shared MeshState maps. Each resume refreshes the firmware status, the bound SSID and the
 * name, while firmware events from the application's event bus set the BLE version that gates WiFi
 * reconfiguration. Renaming waits for the cloud renameMeshSubDev call before the local DAO is
 * updated. Deleting a bound device first saves the binding list without it through
 * GatewayBindManager, whose Success and Fail callbacks continue or undo the removal; the cloud
 * sub-device, the local record and any bound WiFi sub-device are then removed, and the other
 * activities are closed.
 */
package com.braralor.smartmesh.ui.fragment.devicemanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.activity.FifthActivity;
import com.braralor.smartmesh.ui.activity.MainActivity;
import com.braralor.smartmesh.ui.activity.SecondActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.SaveGatewayDataListener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import unnamed.BindGatewayBean;
import unnamed.DeviceDao;
import unnamed.GatewayBindManager;
import unnamed.GroupDao;
import unnamed.LightEvent;
import unnamed.MeshCommands;
import unnamed.MeshDevice;
import unnamed.MeshDeviceSync;
import unnamed.MeshState;
import unnamed.ByteUtils;

/**
 * Serves as click listener for the back view only, as listener for application events to receive
 * firmware notifications, and as SaveGatewayDataListener to learn whether the binding list was
 * saved during deletion.
 */
public class GatewayInfoFragment extends BaseFragment implements View.OnClickListener,
        EventListener<String>, SaveGatewayDataListener {

    /* 布局 */
    private TextView mCurrWiFi;                                // 当前WiFi的SSID
    private RelativeLayout mReConfigGateway;                    // 更换WiFi布局
    private View mBackView;                                    // 返回键
    private View mOtaView;                                     // OTA布局
    private TextView mShowDeviceFirmware;                      // 固件版本显示
    private RelativeLayout mRlChangeDeviceName;                // 设备名称框
    private TextView mTvDeviceName;                            // 设备名称
    private Button mBtnDeleteDevice;                           // 删除设备

    /* 数据 */
    private int mCurrVersion = 0;                              // 网关当前版本
    // 0:离线    1:最新版本    2:OTA固件需升级
    private MeshDevice mCurrDev;                               // 当前正在操作的设备
    /**
     * Starts at 1.0 so reconfiguration is allowed until a firmware event reports a lower value;
     * 0.9 comes from text containing "V".
     */
    private float mBleVersion = 1f;
    /**
     * Key into both MeshState.devices and the mesh's mGateWayArray; 0xFFFF is used when the intent
     * carries no "mesh_address" extra.
     */
    private int meshAddress;
    /**
     * Assigned only in the status-2 branch of findGatewayVersion, which is also the only status
     * that lets the OTA click read it.
     */
    private BlueMeshSubDevBean mBlueMeshSubDevBean;
    /**
     * Filled by deleteDev from the gateway binding; localDeleteDev removes a second cloud
     * sub-device only when this is non-empty.
     */
    private String mWiFiDevId;
    /** The binding that deleteDev() took out, put back by Fail() when the list is not saved. */
    private BindGatewayBean mDeletedGateway;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.fragment_gateway_info_view, null);
        this.meshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xFFFF);
        // mCurrDev is looked up once here, while saveName, deleteDev and localDeleteDev read
        // MeshState.devices again on each call.
        mCurrDev = MeshState.devices.get(meshAddress);
        // initView must come before initListener, because the listeners are attached to the views
        // that initView finds.
        initView(root);
        initListener();
        // performed() acts only on events with this name; onDestroy() removes the listener.
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_FIRMWARE", this);
        return root;
    }

    /**
     * No binding shows the "no WiFi configured" text, while a binding with an empty SSID shows an
     * empty line instead.
     */
    private void setShowWiFiData() {
        BindGatewayBean entity = MeshState.getInstance().getMesh()
                .mGateWayArray.get(meshAddress);
        if (entity == null) {
            mCurrWiFi.setText(R.string.no_config_wifi);
        } else {
            if (!TextUtils.isEmpty(entity.ssid)) {
                mCurrWiFi.setText(entity.ssid);
            } else {
                mCurrWiFi.setText("");
            }
        }
    }

    /**
     * Renaming and deleting both call cloud services, so both first check that a network is
     * available and toast an error otherwise.
     */
    private void initListener() {
        // 设备名称
        mRlChangeDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable
                        (SmartMeshApplication.getApp())) {
                    showToast(getString(R.string.ty_network_error));
                    return;
                }
                popNameEditDialog();
            }
        });
        // 更换WiFi
        mReConfigGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A firmware text containing "V" sets 0.9 here, so such gateways are refused
                // before the connection checks run.
                if (mBleVersion < 1.0f) {
                    showToast(R.string.gateway_can_not_use);
                    return;
                }
                // Requires a logged-in BLE session and a device that is not offline; for an
                // offline device checkOnline is started so its status can change before the user
                // tries again.
                if (!TelinkLightService.Instance().isLogin()) {
                    showToast(getActivity().getString(R.string.please_ble_connect_dev));
                    return;
                } else if (mCurrDev.connectionStatus == ConnectionStatus.OFFLINE) {
                    mCurrDev.checkOnline();
                    showToast(getActivity().getString(R.string.please_confirm_device_online));
                    return;
                }
                // The address and the two extras tell SecondActivity which page to open and for
                // which device.
                Intent intent = new Intent(getActivity(), SecondActivity.class);
                intent.putExtra("page_type", 17);
                intent.putExtra("mesh_address", meshAddress);
                intent.putExtra("gateway_type", 1);
                startActivity(intent);
            }
        });
        // 固件OTA
        mOtaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 2 is only set for 1.0.x firmware below 1.0.4, and that same branch stores
                // mBlueMeshSubDevBean, so its devId belongs to the WiFi sub-device.
                if (mCurrVersion == 2) {
                    Intent intent = new Intent(getActivity(), FifthActivity.class);
                    intent.putExtra("net_id", mBlueMeshSubDevBean.getDevId());
                    intent.putExtra("page_type", 0);
                    startActivity(intent);
                }
            }
        });
        // 返回键
        mBackView.setOnClickListener(this);
        // 删除设备
        mBtnDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                    showToast(getString(R.string.ty_network_error));
                    return;
                }
                showDeleteDevDialog();
            }
        });
    }

    /**
     * 修改设备名称
     */
    private void saveName(String name, AlertDialog dialog) {
        // Checks run in this order and each stops at its first failure with a toast, leaving the
        // dialog open so the user can correct the name.
        if (!isAdded()) {
            return;
        }
        // An empty name passes this phrase check and is rejected by the emptiness check that
        // follows.
        if ((name.contains("全部设备") || name.contains("所有设备") || (name.contains("全部灯") | name.contains("所有灯")))){
            showToast(R.string.all_device_name_reminder);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.name_can_not_null));
            return;
        }
        // The limit counts bytes in the platform charset, which is UTF-8 on Android, not
        // characters: 16 ASCII letters pass, but six Chinese characters take 18 bytes and are
        // refused.
        if (name.getBytes().length > 16) {
            showToast(getString(R.string.name_too_long));
            return;
        }
        // A name must be new among both local device names and group names.
        if (DeviceDao.getInstance().hasLocalName(name) || GroupDao.getInstance().hasGroupName(name)) {
            showToast(R.string.name_exist);
            return;
        }
        // The cloud rename is addressed by devId, so a device without one cannot be renamed.
        if (TextUtils.isEmpty(MeshState.devices.get(meshAddress).devId)) {
            showToast("unknowDevice");
            return;
        }
        // On error the toast shows the cloud message and the dialog closes with the old name kept;
        // on success the label, the in-memory device and the DAO record are updated before the
        // dialog closes.
        MeshState.blueMeshInstance.renameMeshSubDev(MeshState.devices.get(meshAddress).devId,
                name, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        mTvDeviceName.setText(name);
                        if (MeshState.devices.get(meshAddress) != null) {
                            MeshState.devices.get(meshAddress).name = name;
                        }
                        // 修改本地名称
                        DeviceDao.getInstance().updateLocalName(MeshState.devices.get(meshAddress));
                        dialog.dismiss();
                        showToast(getString(R.string.success));
                    }
                });
    }

    /**
     * 弹出修改设备名称的编辑框
     */
    private void popNameEditDialog() {
        // The dialog is shown before its content view is set, which is why the window exists here;
        // the group-rename layout is reused with its title changed.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null)
            return;
        window.setContentView(R.layout.dialog_change_group_name);
        // Clearing these flags lets the EditText inside an AlertDialog take focus and bring up the
        // soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText editText = window.findViewById(R.id.edt_change_group_name_input);
        final TextView tv_dialog_change_name = window.findViewById(R.id.tv_dialog_change_name);
        tv_dialog_change_name.setText(R.string.input_device_name);
        // The current name is only a hint, so the field starts empty and confirming without typing
        // sends an empty name, which saveName rejects.
        editText.setHint(mCurrDev.name);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // The keyboard is toggled 100 ms later so the dialog is laid out first; the isAdded check
        // stops getActivity from being used after the fragment is detached.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 100);
        Button confirm = window.findViewById(R.id.btn_confirm);
        Button cancel = window.findViewById(R.id.btn_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns a name of only spaces into an empty string, which saveName
                // rejects.
                String name = editText.getText().toString().trim();
                saveName(name, dialog);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A device without devId cannot be removed from the cloud, so deletion stops before the
     * progress dialog is shown.
     */
    private void deleteDev() {
        if (TextUtils.isEmpty(MeshState.devices.get(meshAddress).devId)) {
            showToast(getString(R.string.unknow));
            return;
        }
        showDialog(getActivity());
        // Without a binding there is nothing to save first, so the cloud and local removal start
        // at once.
        if (MeshState.getInstance().getMesh().mGateWayArray.get(meshAddress) == null) {
            localDeleteDev();
        } else {
            mWiFiDevId = MeshState.getInstance().getMesh()
                    .mGateWayArray.get(meshAddress).gatewayWifiDevId;
            // The binding is kept before it is taken out of the array, so Fail can put the same
            // object back.
            mDeletedGateway = MeshState.getInstance().getMesh().mGateWayArray.get(meshAddress);
            MeshState.getInstance().getMesh().mGateWayArray.remove(meshAddress);
            // The actual removal continues in Success(), which calls localDeleteDev(); Fail()
            // shows the message, puts the binding back and closes the progress dialog.
            GatewayBindManager.getInstance().saveBindGateway(this);
        }
    }

    /**
     * Touching outside or pressing cancel closes the dialog without changes; confirm closes it and
     * starts deleteDev.
     */
    public void showDeleteDevDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null)
            return;
        window.setContentView(R.layout.dialog_delete_device_view);
        dialog.getWindow().clearFlags
                (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode
                (WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        Button confirm = window.findViewById(R.id.confirm_delete_device);
        Button cancel = window.findViewById(R.id.cancel_delete_device);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteDev();
            }
        });
    }

    /**
     * 删除本地数据和网络设备
     */
    private void localDeleteDev() {
        // Removes the mesh sub-device from the cloud first; the local record is deleted only after
        // that succeeds, and a cloud error closes the progress dialog with the device left as it
        // was.
        MeshState.blueMeshInstance.removeMeshSubDev(MeshState.devices.get(meshAddress).devId,
                new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        // A result of -1 means the local delete failed, so the device stays in
                        // MeshState.devices and no activity is closed.
                        if (DeviceDao.getInstance().deleteDevice(MeshState.devices.get(meshAddress))
                                == -1) {
                            showToast(getString(R.string.delete_fail));
                        } else {
                            //删除设备
                            MeshState.devices.remove(meshAddress);
                            MeshCommands.sendStatusRequest(meshAddress);
                            // Without a bound WiFi device the flow ends here: sub-devices are
                            // reloaded, the progress dialog closes and the screens are closed.
                            if (TextUtils.isEmpty(mWiFiDevId)) {
                                MeshDeviceSync.getInstance().loadSubDevices();
                                dismiss();
                                // MeshState.activities is keyed by simple class name; every
                                // activity except MainActivity is finished, including the one
                                // hosting this fragment, so the user returns to the main screen.
                                for (Map.Entry<String, BaseActivity> entry : MeshState.activities.entrySet()) {
                                    if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                                        entry.getValue().finish();
                                    }
                                }
                            } else {
                                // The WiFi sub-device is removed only if the cloud still lists it
                                // by node id; otherwise the flow ends as in the no-WiFi case.
                                BlueMeshSubDevBean entity = MeshState.blueMeshInstance
                                        .getMeshSubDevBeanByNodeId(mWiFiDevId);
                                if (entity != null) {
                                    MeshState.blueMeshInstance.removeMeshSubDev(mWiFiDevId, new IResultCallback() {
                                        @Override
                                        public void onError(String code, String error) {
                                            showToast(error);
                                            dismiss();
                                        }

                                        @Override
                                        public void onSuccess() {
                                            MeshDeviceSync.getInstance().loadSubDevices();
                                            dismiss();
                                            for (Map.Entry<String, BaseActivity> entry : MeshState.activities.entrySet()) {
                                                if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                                                    entry.getValue().finish();
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    MeshDeviceSync.getInstance().loadSubDevices();
                                    dismiss();
                                    for (Map.Entry<String, BaseActivity> entry : MeshState.activities.entrySet()) {
                                        if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                                            entry.getValue().finish();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

    }

    /**
     * 初始化布局
     */
    private void initView(View rootView) {
        mCurrWiFi = rootView.findViewById(R.id.current_config_wifi);
        mReConfigGateway = rootView.findViewById(R.id.change_wifi);
        mBackView = rootView.findViewById(R.id.ll_back_view);
        mShowDeviceFirmware = rootView.findViewById(R.id.current_firmware);
        mOtaView = rootView.findViewById(R.id.device_firmware);
        mRlChangeDeviceName = rootView.findViewById(R.id.change_name);
        mTvDeviceName = rootView.findViewById(R.id.tv_device_name);
        mBtnDeleteDevice = rootView.findViewById(R.id.delete_device);
    }

    @Override
    public void onResume() {
        // Runs on every return to the page, for example after the WiFi reconfiguration or OTA
        // screens, so the status, SSID and name show current data.
        super.onResume();
        findGatewayVersion();
        setShowWiFiData();
        MeshCommands.sendRequestAck(meshAddress);
        mTvDeviceName.setText(mCurrDev.name);
    }

    /**
     * 查看当前版本
     */
    private void findGatewayVersion() {
        // Status 0 (offline) is chosen when there is no binding, no WiFi devId, no cloud bean, no
        // module map, or the WiFi module reports offline; otherwise the version decides between 1
        // and 2.
        BindGatewayBean entity = MeshState.getInstance().getMesh()
                .mGateWayArray.get(meshAddress);
        if (entity == null) {
            mCurrVersion = 0;
        } else {
            String wifiDevId = entity.gatewayWifiDevId;
            if (TextUtils.isEmpty(wifiDevId)) {
                mCurrVersion = 0;
            } else {
                BlueMeshSubDevBean entityBean = MeshState
                        .blueMeshInstance.getMeshSubDevBean(wifiDevId);
                if (entityBean != null) {
                    if (entityBean.getModuleMap() == null) {
                        mCurrVersion = 0;
                    } else if (!entityBean.getModuleMap().getWifi().getIsOnline()) {
                        mCurrVersion = 0;
                    } else {
                        // getVerSw is read as dot-separated numbers, as in "1.0.3" or "1.0.12".
                        String[] version = entityBean.getModuleMap().getWifi().getVerSw().split("\\.");
                        // Only 1.0.x with x below 4 needs OTA: "1.0.3" gives 2, while "1.0.4",
                        // "1.0.12", "1.1.0" or a version without a third number gives 1.
                        if (version.length > 2 && Integer.parseInt(version[0]) == 1 &&
                                Integer.parseInt(version[1]) == 0 &&
                                Integer.parseInt(version[2]) < 4) {
                            Log.i("braralor", "2");
                            mBlueMeshSubDevBean = entityBean;
                            mCurrVersion = 2;
                        } else {
                            mCurrVersion = 1;
                        }
                    }
                } else {
                    mCurrVersion = 0;
                }
            }
        }
        // Maps the three statuses to the firmware label: 0 offline, 1 up to date, 2 OTA available.
        switch (mCurrVersion) {
            case 0:
                mShowDeviceFirmware.setText(getActivity().getString(R.string.not_gateway_online));
                break;
            case 1:
                mShowDeviceFirmware.setText(getActivity().getString(R.string.gateway_version_lasest));
                break;
            case 2:
                mShowDeviceFirmware.setText(getActivity().getString(R.string.gateway_OTA));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener undoes the registration made in onCreateView, so firmware events
        // no longer reach this fragment.
        GatewayBindManager.getInstance().setCallbacksEnabled(false);
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back view is the only view that uses this fragment as click listener; it finishes
        // the hosting activity.
        if (v.getId() == R.id.ll_back_view) {
            getActivity().finish();
        }
    }

    @Override
    public void Success() {
        localDeleteDev();
    }

    @Override
    public void Fail(String message) {
        // Putting the binding back keeps the page consistent with the unsaved list, so the
        // deletion can be tried again.
        showToast(message);
        MeshState.getInstance().getMesh().mGateWayArray.put(meshAddress, mDeletedGateway);
        dismiss();
    }

    @Override
    public void performed(Event<String> event) {
        // Only firmware events are passed on; any other event delivered here is ignored.
        if (event.c() == "com.telink.bluetooth.light.EVENT_GET_FIRMWARE") {
            onDeviceFirmware((LightEvent) event);
        }
    }

    /**
     * 读取固件版本信息
     */
    private void onDeviceFirmware(LightEvent event) {
        NotificationInfo notify = event.getArgs();
        // Only the low byte of the notification source is compared, so for example src 0x0105
        // matches meshAddress 5, and reports from other devices are dropped.
        if ((notify.src & 0xFF) != meshAddress) {
            return;
        }
        byte[] data = notify.params;
        Log.i("test_data", ByteUtils.toHexString(data));
        byte[] content = new byte[4];
        // Bytes 1 to 4 of params are taken as the version text; byte 0 is not used.
        System.arraycopy(data, 1, content, 0, 4);
        // When the first copied byte is 0x02 the notification is ignored and mBleVersion keeps its
        // earlier value.
        if (content[0] == 0x02) {
            return;
        }
        try {
            String version = new String(content, "utf-8");
            // A "V" anywhere in the four characters, as in "V1.0", sets 0.9, which is below the
            // 1.0 threshold checked by the WiFi reconfiguration click.
            if (version.contains("V")){
                mBleVersion = 0.9f;
            }else {
                // Otherwise the four bytes are read as a decimal number; for example, "1.20"
                // becomes 1.2 and still allows WiFi reconfiguration. Text that is not a number
                // keeps the earlier value and is handled as unreadable, below.
                mBleVersion = Float.parseFloat(version);
            }
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            e.printStackTrace();
            // This text replaces the status set by findGatewayVersion until the next resume sets
            // it again.
            mShowDeviceFirmware.setText(getResources().getString(R.string.no_get));
        }
    }

}
