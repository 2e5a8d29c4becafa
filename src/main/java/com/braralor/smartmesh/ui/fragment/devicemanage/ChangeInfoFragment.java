/*
 * Shows and edits one mesh device, picked by the "mesh_address" intent extra: its name, its
 * firmware text, four key bindings, and removal of the device. onCreateView registers this
 * fragment for three event names and sends an ack request, and performed sends group replies to
 * the four key flags and setKeyView, and firmware replies to onDeviceFirmware. Renaming goes from
 * popNameEditDialog to saveName and then to the mesh SDK, and the label and local store change
 * only after the SDK reports success. Deletion is a callback chain, deleteDev → deleteDevInGroup →
 * startDelete (one group per step) → localDeleteDev → deleteCtrl, which shares mDeleteGroupArray
 * and position across the callbacks. onDestroy removes the event listener.
 */
package com.braralor.smartmesh.ui.fragment.devicemanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.activity.MainActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.SynDevFormListener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import unnamed.ByteUtils;
import unnamed.DeviceBindInfo;
import unnamed.DeviceDao;
import unnamed.GroupDao;
import unnamed.LightEvent;
import unnamed.MeshCommands;
import unnamed.MeshDevice;
import unnamed.MeshDeviceSync;
import unnamed.MeshGroup;
import unnamed.MeshState;
import unnamed.ProductIdManager;
import unnamed.SmartJsonUtils;

/**
 * 修改信息页面
 */

public class ChangeInfoFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    /**
     * Device address taken from the intent; the ack request, the key queries, the rename, the
     * deletion and the filtering of incoming events all use it.
     */
    private int meshAddress;
    private View mOtaView;
    private SmartMeshApplication mApp;
    private View mBackView;
    private RelativeLayout              mRlChangeDeviceName;
    private TextView mShowDeviceFirmware;
    /**
     * Number parsed from the firmware text in onDeviceFirmware; the text itself is what gets
     * stored and shown.
     */
    private float mCurrVersion;
   private Button       mBtnDeleteDevice;
    /**
     * Groups that contain this device, keyed by group localId so that each group appears once;
     * deleteDevInGroup fills it and startDelete walks it by index.
     */
    private SparseArray<MeshGroup> mDeleteGroupArray = new SparseArray<>();
    /**
     * Index of the group that startDelete is currently removing the device from; deleteDevInGroup
     * sets it to 0 before the chain starts.
     */
    private int          position;
    /**
     * Device entry read once in onCreateView; the rename dialog hint, onResume and startDelete's
     * removeDevice call read it.
     */
    private MeshDevice   mCurrDev;
    private ImageView mIvCtrlKeyOne;
    private ImageView mIvCtrlKeyTwo;
    private ImageView mIvCtrlKeyThree;
    private ImageView mIvCtrlKeyFour;
    /**
     * 使能状态
     */
    private boolean mBelongKeyOne;
    /**
     * Each key flag is flipped by a click on its icon, and a group reply from this device can only
     * set a flag to true, so a reply never clears one.
     */
    private boolean mBelongKeyTwo;
    private boolean mBelongKeyThree;
    private boolean mBelongKeyFour;
    private TextView mTvDeviceName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_change_device_info, null);
        mApp = (SmartMeshApplication) getActivity().getApplication();
        initView(rootView);
        Intent intent = getActivity().getIntent();
        // With no extra the default is 65535, but event sources are masked to one byte (at most
        // 255), so no group or firmware reply will match that address.
        meshAddress = intent.getIntExtra("mesh_address", 65535);
        // 事件监听
        mApp.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mApp.addEventListener("com.telink.bluetooth.light.EVENT_GET_GROUP", this);
        mApp.addEventListener("com.telink.bluetooth.light.EVENT_GET_FIRMWARE", this);
        initListener();
        // The listeners are registered before this request, so any event that follows it finds
        // them in place.
        MeshCommands.sendRequestAck(meshAddress);
        mCurrDev = MeshState.devices.get(meshAddress);
        return rootView;
    }

    private void initListener() {
        mRlChangeDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popNameEditDialog();
            }
        });
        mOtaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Each key icon flips its flag first and then sends the scene query when the flag is now
        // set, or the group query when it is now cleared. Keys one to four pass 0x8001 to 0x8004.
        // For example, a first click on key one turns false into true, sends
        // sendSceneQuery(meshAddress, 0x8001) and shows the selected icon.
        mIvCtrlKeyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyOne = !mBelongKeyOne;
                if (mBelongKeyOne) {
                    MeshCommands.sendSceneQuery(meshAddress, 0x8001);
                    mIvCtrlKeyOne.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    MeshCommands.sendGroupQuery(meshAddress, 0x8001);
                    mIvCtrlKeyOne.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });
        mIvCtrlKeyTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyTwo = !mBelongKeyTwo;
                if (mBelongKeyTwo) {
                    MeshCommands.sendSceneQuery(meshAddress, 0x8002);
                    mIvCtrlKeyTwo.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    MeshCommands.sendGroupQuery(meshAddress, 0x8002);
                    mIvCtrlKeyTwo.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        mIvCtrlKeyThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyThree = !mBelongKeyThree;
                if (mBelongKeyThree) {
                    MeshCommands.sendSceneQuery(meshAddress, 0x8003);
                    mIvCtrlKeyThree.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    MeshCommands.sendGroupQuery(meshAddress, 0x8003);
                    mIvCtrlKeyThree.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        mIvCtrlKeyFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBelongKeyFour = !mBelongKeyFour;
                if (mBelongKeyFour) {
                    MeshCommands.sendSceneQuery(meshAddress, 0x8004);
                    mIvCtrlKeyFour.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    MeshCommands.sendGroupQuery(meshAddress, 0x8004);
                    mIvCtrlKeyFour.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });


        // The back view is the only view wired to this fragment's own onClick, which switches on
        // the view id.
        mBackView.setOnClickListener(this);
        // The button only opens the confirmation dialog; deletion starts from that dialog's
        // confirm button.
        mBtnDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDevDialog();
            }
        }); // 删除设备
    }



    private void saveName(final String name, final AlertDialog dialog) {
        // Returns when the fragment is detached, because showToast and getString need a host
        // activity.
        if (!isAdded()) return;
        // Reserved phrases are matched with contains, so any name that holds one of them anywhere
        // is refused, before the empty and length checks run.
        if (name.contains("全部设备") || name.contains("所有设备") || name.contains("全部灯") | name.contains("所有灯")) {
            showToast(R.string.all_device_name_reminder);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.name_can_not_null));
            return;

        } else if (name.getBytes().length > 16) {
            showToast(getString(R.string.name_too_long));
            return;
        }
        // A name is accepted only if no device local name and no group name already uses it;
        // otherwise the name_exist toast is shown and the dialog stays open.
        if (!(DeviceDao.getInstance().hasLocalName(name) || GroupDao.getInstance().hasGroupName(name))) {
            // Without a devId the device cannot be renamed through blueMeshInstance.
            if (TextUtils.isEmpty(MeshState.devices.get(meshAddress).devId)) {
                showToast("unknowDevice");
                return;
            }
            // The rename goes through the mesh SDK by devId. The on-screen label, the in-memory
            // entry and the local store change only in onSuccess, so onError leaves all three as
            // they were.
            MeshState.blueMeshInstance.renameMeshSubDev(MeshState.devices.get(meshAddress).devId, name, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    showToast(error);
                    dialog.dismiss();
                    //修改失败
                }

                @Override
                public void onSuccess() {
                    //成功回调
                    mTvDeviceName.setText(name);
                    if (MeshState.devices.get(meshAddress) != null) {
                        MeshState.devices.get(meshAddress).name = name;
                    }

                    // Writes the renamed entry to the local store so the new name is kept across
                    // restarts.
                    DeviceDao.getInstance().updateLocalName(MeshState.devices.get(meshAddress));
                    dialog.dismiss();
                    showToast(getString(R.string.success));

                }
            });

        } else {
            showToast(R.string.name_exist);
        }
    }

    private void popNameEditDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // The dialog is shown first so that its window exists before its content view is replaced
        // with the custom layout.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_group_name);
            // Clearing these flags lets the EditText inside the custom content take focus and
            // receive keyboard input.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final EditText nameInput = (EditText) window.findViewById(R.id.edt_change_group_name_input);
            TextView hintTv = (TextView) window.findViewById(R.id.tv_dialog_change_name);
            hintTv.setText(R.string.input_device_name);
            // The current name is only a hint and the field starts empty, so confirming without
            // typing passes an empty name, which saveName refuses.
            nameInput.setHint(mCurrDev.name);
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);
            // The 100 ms delay lets the dialog lay out before focus and the keyboard are
            // requested; the isAdded check covers the fragment being removed during the delay.
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    nameInput.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }, 100);
            Button confirmBtn = (Button) window.findViewById(R.id.btn_confirm);
            Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming means input made only of spaces reaches saveName as empty and is
                    // refused.
                    String name = nameInput.getText().toString().trim();
                    saveName(name, dialog);
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
    /**
     * Without a devId, an address below 255 is refused. Any other address is removed only
     * locally through deleteCtrl.
     */
    private void deleteDev() {
        if (TextUtils.isEmpty(MeshState.devices.get(meshAddress).devId)) {
            if (meshAddress < 255) {
                showToast(getString(R.string.unknow));
            } else {
                deleteCtrl(meshAddress);
            }
            return;
        }
        // With a devId, the device is first removed from each group that holds it, then from
        // the mesh, then locally.
        showDialog(getActivity());
        deleteDevInGroup(meshAddress);
    }
    /**
     * Collects every group whose device map holds this address. If there are none, it goes
     * straight to removal from the mesh. For example, if the device is in groups with localIds 3
     * and 7, the array holds two entries, and startDelete removes it from group 3, then group 7,
     * then calls localDeleteDev.
     */
    private void deleteDevInGroup(int mesh_address) {
        for (int i = 0; i < MeshState.groups.size(); i++) {
            MeshGroup meshGroup = MeshState.groups.valueAt(i);
            if (meshGroup.devices.get(mesh_address) == null) continue;
            mDeleteGroupArray.put(meshGroup.localId, meshGroup);
        }

        if (mDeleteGroupArray.size() > 0) {
            position = 0;
            startDelete();
        } else {
            localDeleteDev();
        }
    }

    private void deleteCtrl(int mesh_address) {
        // The DAO returning -1 stops the method with a toast, and the in-memory entry is kept.
        if (DeviceDao.getInstance().deleteDevice(MeshState.devices.get(mesh_address)) == -1) {
            showToast(getString(R.string.delete_fail));
            return;
        }
        // The entry leaves the in-memory map before the address list is serialized for
        // saveProductIds below.
        MeshState.devices.remove(mesh_address);
        MeshCommands.sendStatusRequest(mesh_address);
        // Either the start or the failure of the product id save refreshes the devices, dismisses
        // the progress dialog, and finishes every registered activity except MainActivity. Success
        // does nothing more.
        ProductIdManager.getInstance().saveProductIds(SmartJsonUtils.meshAddressesToJson(), new SynDevFormListener() {
            @Override
            public void onSynDevSuccess(SparseArray<DeviceBindInfo> bindInfoArr) {

            }

            @Override
            public void onSynDevFail(String message) {
                showToast(getString(R.string.delete_fail));
                MeshDeviceSync.getInstance().refreshDevices();
                dismiss();
                for (Map.Entry<String, BaseActivity> entry : MeshState.activities.entrySet()) {
                    if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                        entry.getValue().finish();
                    }
                }
            }

            @Override
            public void onSynDevStart() {
                showToast(getString(R.string.success));
                MeshDeviceSync.getInstance().refreshDevices();
                dismiss();
                for (Map.Entry<String, BaseActivity> entry : MeshState.activities.entrySet()) {
                    if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                        entry.getValue().finish();
                    }
                }
            }

        });

    }
    /**
     * Groups are handled one at a time, and the next removal starts only after the previous one
     * succeeds. On error the chain stops, the progress dialog closes, and the device stays in the
     * mesh and in the local store.
     */
    private void startDelete() {
        if (position < mDeleteGroupArray.size()) {
            mDeleteGroupArray.valueAt(position).blueMeshGroup.removeDevice(mCurrDev.devId, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    showToast(error);
                    dismiss();
                }

                @Override
                public void onSuccess() {
                    //成功回调
                    mDeleteGroupArray.valueAt(position).devices.remove(meshAddress);
                    GroupDao.getInstance().updateGroupDevice(mDeleteGroupArray.valueAt(position));
                    // Moving to the next index and calling startDelete again continues the chain;
                    // when position reaches the array size, localDeleteDev runs.
                    position++;
                    startDelete();
                }


            });
        } else {
            localDeleteDev();
        }
    }
    public void showDeleteDevDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_delete_device_view);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // A touch outside only closes the dialog; nothing is deleted.
            dialog.setCanceledOnTouchOutside(true);
            //确认删除按钮
            Button btnConfirmDelete = (Button) window.findViewById(R.id.confirm_delete_device);
            //取消删除按钮
            Button btnCancelDelete = (Button) window.findViewById(R.id.cancel_delete_device);
            btnCancelDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnConfirmDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirmation dialog is closed before deleteDev, which may open the
                    // progress dialog.
                    dialog.dismiss();
                    deleteDev();
                }
            });

        }
    }

    private void localDeleteDev() {
        // Removes the device from the mesh by devId. Only on success does deleteCtrl remove it
        // locally. On error the progress dialog closes and the device stays in the mesh and the
        // local store, while any group removals already done remain.
        MeshState.blueMeshInstance.removeMeshSubDev(MeshState.devices.get(meshAddress).devId, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                showToast(error);
                dismiss();

            }

            @Override
            public void onSuccess() {
                //成功回调
                deleteCtrl(meshAddress);
            }
        });
    }
    /**
     * onCreateView calls this before initListener, which attaches click handlers to these views.
     */
    private void initView(View rootView) {
        mBackView = rootView.findViewById(R.id.ll_back_view);
        mShowDeviceFirmware = (TextView) rootView.findViewById(R.id.current_firmware);
        mBtnDeleteDevice = (Button) rootView.findViewById(R.id.delete_device);
        mIvCtrlKeyOne = (ImageView) rootView.findViewById(R.id.iv_key_one_select);
        mIvCtrlKeyTwo = (ImageView) rootView.findViewById(R.id.iv_key_two_select);
        mIvCtrlKeyThree = (ImageView) rootView.findViewById(R.id.iv_key_three_select);
        mIvCtrlKeyFour = (ImageView) rootView.findViewById(R.id.iv_key_four_select);
        mOtaView = rootView.findViewById(R.id.device_firmware);
        mRlChangeDeviceName = (RelativeLayout) rootView.findViewById(R.id.rl_change_device_name);
        mTvDeviceName = (TextView) rootView.findViewById(R.id.tv_device_name);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen becomes visible, so a name stored on the entry is shown again.
        // The firmware label is replaced only when text is known; otherwise the layout's default
        // text stays.
        mTvDeviceName.setText(mCurrDev.name);
        if (!TextUtils.isEmpty(mCurrDev.firmware)) {
            mShowDeviceFirmware.setText(mCurrDev.firmware);
        }
    }

    @Override
    public void onDestroy() {
        mApp.removeEventListener(this);
        super.onDestroy();
    }

    @Override
    public void performed(Event<String> event) {
        if (event.c() == "com.telink.bluetooth.light.EVENT_GET_GROUP") {
            NotificationInfo info = ((LightEvent) event).getArgs();
            // Only the low byte of the source is compared; for example, a src of 0x0105 becomes 5
            // and matches a device at address 5.
            int meshAddress = info.src & 0xFF;
            byte[] params = info.params;
            if (meshAddress != this.meshAddress) return;
            // Each parameter byte from 1 to 4 sets the flag of that key; other byte values are
            // ignored, and no byte clears a flag.
            for (byte param : params) {
                if (param == 0x01) {
                    mBelongKeyOne = true;
                }
                if (param == 0x02) {
                    mBelongKeyTwo = true;
                }
                if (param == 0x03) {
                    mBelongKeyThree = true;
                }
                if (param == 0x04) {
                    mBelongKeyFour = true;
                }
            }

            // setKeyView changes ImageViews, so it is posted to the main handler.
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setKeyView();
                }
            });

        } else if (event.c() == "com.telink.bluetooth.light.EVENT_STATUS_CHANGED") {

        } else if (event.c() == "com.telink.bluetooth.light.EVENT_GET_FIRMWARE") { // 获取设备固件版本类型
            onDeviceFirmware((LightEvent) event);
        }
    }
    /**
     * Redraws all four icons from the flags, using the same two images as the click handlers.
     */
    private void setKeyView() {
        if (mBelongKeyOne) {
            mIvCtrlKeyOne.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mIvCtrlKeyOne.setImageResource(R.drawable.icon_single_unselected);
        }
        if (mBelongKeyTwo) {
            mIvCtrlKeyTwo.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mIvCtrlKeyTwo.setImageResource(R.drawable.icon_single_unselected);
        }
        if (mBelongKeyThree) {
            mIvCtrlKeyThree.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mIvCtrlKeyThree.setImageResource(R.drawable.icon_single_unselected);
        }
        if (mBelongKeyFour) {
            mIvCtrlKeyFour.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mIvCtrlKeyFour.setImageResource(R.drawable.icon_single_unselected);
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_view:
                // Finishing the host activity also removes this fragment, so onDestroy unregisters
                // the listener.
                getActivity().finish();
                break;
        }
    }
    private void onDeviceFirmware(LightEvent event) {
        NotificationInfo info = event.getArgs();
        // Same one-byte source match as for group replies; replies from other devices are ignored.
        int meshAddress = info.src & 0xFF;
        if (meshAddress != this.meshAddress) return;
        byte[] params = info.params;
        Log.i("test_data", ByteUtils.toHexString(params));
        byte[] version = new byte[4];
        // Copies parameter bytes 1 to 4 as the version, so params must hold at least five bytes.
        System.arraycopy(params, 1, version, 0, 4);
        // A first version byte of 0x2 ends processing, and the stored firmware and the label stay
        // unchanged.
        if (version[0] == 0x2) return;
        try {
            final String firmware = new String(version, "utf-8");
            // Text containing "V" is recorded as 1.36. Other text is parsed as a number, so "1.40"
            // gives 1.4f; text that is not a number is handled as unreadable, below.
            if (firmware.contains("V")) {
                mCurrVersion = 1.36f;
            } else
                mCurrVersion = Float.parseFloat(firmware);
            // The entry's firmware, its stored record and the label are updated together on the
            // main handler, so the value that onResume shows matches the stored one.
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MeshState.devices.get(meshAddress).firmware = firmware;
                    DeviceDao.getInstance().updateFirmware(MeshState.devices.get(meshAddress));
                    mShowDeviceFirmware.setText(firmware);
                }
            });
        } catch (UnsupportedEncodingException | NumberFormatException e) {
            e.printStackTrace();
            // When the text is not a number, the label shows the no_get string and the device
            // entry and store keep their previous firmware.
            mShowDeviceFirmware.setText(getResources().getString(R.string.no_get));
        }
    }

}
