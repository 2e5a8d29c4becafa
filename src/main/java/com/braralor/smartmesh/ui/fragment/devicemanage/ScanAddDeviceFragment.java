/*
 * Adds Bluetooth mesh devices to the current mesh by scanning, provisioning each found device and
 * recording it locally and, for most addresses, in the cloud. Scan results arrive as events
 * through performed; onLeScan picks a mesh address and hands the device to
 * TelinkLightService.updateMesh. The resulting status event reaches onDeviceStatusChanged, which
 * registers the device with addSubDev or skips that step. addNewDevice then stores it in the
 * grid's sparse array, MeshState.devices and DeviceDao, and reName or addNewDevice itself starts
 * the next scan, so scanning repeats until the user stops it. mAllDevice, keyed by MAC, carries
 * scan data forward to these later steps.
 */
package com.braralor.smartmesh.ui.fragment.devicemanage;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IAddSubDevCallback;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.SynDevFormListener;
import com.braralor.smartmesh.views.MultiScrollNumber;

import java.util.HashMap;

import unnamed.DeviceStatusEvent;
import unnamed.DeviceBindInfo;
import unnamed.DeviceDao;
import unnamed.DeviceResources;
import unnamed.DeviceStatus;
import unnamed.IntEncoder;
import unnamed.CodeTable;
import unnamed.MeshCommands;
import unnamed.MeshDevice;
import unnamed.MeshErrorEvent;
import unnamed.MeshState;
import unnamed.MeshUpdateParams;
import unnamed.MeshUpdateParamsFactory;
import unnamed.ProductIdManager;
import unnamed.ScanEvent;
import unnamed.ScanParams;
import unnamed.SmartJsonUtils;
import unnamed.SmartLog;
import unnamed.AppUtils;
import unnamed.TaskScheduler;

/**
 * Registered as a listener for the Telink event names in onCreateView; each event goes to
 * performed, which dispatches on the event name.
 */
public class ScanAddDeviceFragment extends BaseFragment implements EventListener<String> {
    public static final String TAG = "ScanAddDeviceFragment";

    private View mBackView;
    private TextView mCurrStatus;
    private Mesh mMesh;
    private int mCtrCount;
    /**
     * Devices added during this screen, keyed by mesh address; it backs the grid and the success
     * counter, so its size is the number shown.
     */
    private SparseArray<MeshDevice> mDeviceSparseArray = new SparseArray<>();
    /**
     * Scan results by MAC address, kept so later status events, which carry only a DeviceInfo, can
     * look up the scanned productUUID, meshUUID and validMacAddress.
     */
    private HashMap<String,DeviceInfo> mAllDevice = new HashMap<>();
    private DeviceAdapter adapter;
    private MultiScrollNumber mMultiScrollNumber;
    /**
     * Address picked for the most recent scan result; it is left unchanged when a result matches
     * neither productUUID branch, so such a device reuses the previous address.
     */
    private volatile int mMeshAddress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.fragment_scan_device, null);
        mMesh = MeshState.getInstance().getMesh();
        mBackView = v.findViewById(R.id.ll_back_view);
        mCurrStatus = v.findViewById(R.id.current_status);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Listeners are added before any scan starts so no result is missed; onDestroy removes
        // them all with one removeEventListener call.
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_UPDATE_COMPLETED", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        mMultiScrollNumber = v.findViewById(R.id.add_device_success_num);
        // Set for the life of this screen and cleared again in onDestroy.
        MeshState.connecting=true;
        adapter = new DeviceAdapter();
        registerReceiver();
        final GridView deviceGrid = (GridView) v.findViewById(R.id.list_devices);
        deviceGrid.setAdapter(adapter);
        // When LeBluetooth.a().b returns null or a disabled adapter, the user is asked to enable
        // Bluetooth with request code 1; mReceiver then starts a scan once STATE_ON arrives.
        BluetoothAdapter bluetoothAdapter = LeBluetooth.a().b(getActivity());
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1);
        }
        return v;
    }
    private void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered on the host activity, so onDestroy must unregister it on the
        // same activity.
        filter.setPriority(999);
        getActivity().registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields 0, which matches neither case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // Idle mode is requested before scanning, as onLeScan also does before
                        // updateMesh.
                        TelinkLightService.Instance().idleMode(true);
                        startScan(100);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        mCurrStatus.setText(getString(R.string.ble_close));
                        break;
                    default:
                        break;
                }
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new scan after a 1000 delay, including the first display.
        startScan(1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MeshCommands.sendEmptyControl(0xFFFF);
        MeshState.connecting=false;
        SmartMeshApplication.getApp().removeEventListener(this);
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Shows the searching text at once, but the scan itself runs later through TaskScheduler after
     * delay.
     */
    private void startScan(int delay) {
        mCurrStatus.setText(getString(R.string.search));
        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                // With no mesh configured nothing is scanned and the status text stays at
                // searching.
                if (MeshState.getInstance().isMeshEmpty())
                    return;
                // The mesh is re-read on each scan so the latest factory name is used as the scan
                // filter.
                mMesh = MeshState.getInstance().getMesh();
                ScanParams scanParams = ScanParams.create();
                scanParams.setFactoryName(mMesh.factoryName);
                scanParams.setLocalName(mMesh.factoryName);
                scanParams.setScanTimeout(10);
                scanParams.setActiveScan(true);
                TelinkLightService.Instance().startScan(scanParams);
            }
        }, delay);

    }


    private void onLeScan(ScanEvent event) {
        SmartLog.logInfo("ScanMeshAddress==" + mMeshAddress);
        mCurrStatus.setText(getString(R.string.find_device));
        final DeviceInfo info = event.getDeviceInfo();
        if (info != null && !TextUtils.isEmpty(info.macAddress)) {
            mAllDevice.put(info.macAddress, info);
        }
        if (info != null) {
            // productUUID 0x04 picks an address from meshUUID, and productUUID 0x20 always takes
            // 0xFF; for example a 0x04 device with meshUUID 0xC001 gets 0xFF, while one with any
            // other meshUUID gets the first free key in MeshState.devices.
            if (info.productUUID == 0x04) {
                switch (info.meshUUID) {
                    case 0xC000:
                    case 0xC001:
                        mMeshAddress = 0xFF;
                        break;
                    default:
                        // -1 (all addresses taken) stays -1, so a full mesh is caught below.
                        mMeshAddress = AppUtils.firstFreeKey(MeshState.devices);
                        break;
                }
            } else if (info.productUUID == 0x20) {
                mMeshAddress = 0xFF;
            }
        }

        // Only the firstFreeKey result can be -1 here; the screen then closes without
        // provisioning.
        if (mMeshAddress == -1) {
            showToast("sorry,you had 256 device,can not add anymore", false);
            getActivity().finish();
            return;
        }
        // The device is moved from its factory name and password to this mesh's name and password.
        MeshUpdateParams params = MeshUpdateParamsFactory.create();

        params.setFactoryName(mMesh.factoryName);
        params.setFactoryPassword(mMesh.factoryPassword);
        params.setLocalName(mMesh.localName);
        params.setPassword(mMesh.password);
        if (info != null) {
            // Only the low byte is written into the device info, so 0xFF stays 0xFF and a free key
            // of 5 becomes 5.
            info.meshAddress = mMeshAddress & 0xFF;
        }
        params.setDeviceInfo(info);
        TelinkLightService.Instance().idleMode(true);
        TelinkLightService.Instance().updateMesh(params);
    }

    /**
     * Runs when a scan ends; it asks whether to keep adding devices.
     */
    private void onLeScanTimeout(ScanEvent event) {
        mCurrStatus.setText(getString(R.string.Done));
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Dialog).create();
        // The dialog is shown before setContentView so that getWindow has a window to fill; a null
        // window leaves it without the custom layout or buttons.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_custom_view);
        Button bt_ok = window.findViewById(R.id.add_new_device_ok);
        Button bt_cancel = window.findViewById(R.id.add_new_device_cancel);
        TextView textView = (TextView) window.findViewById(R.id.custom_dialog_tip_message);
        textView.setText(getResources().getString(R.string.continue_add));
        // The buttons are relabelled below: bt_ok reads no and closes the screen, bt_cancel reads
        // yes and scans again at once.
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan(0);
                dialog.dismiss();
            }
        });
        bt_ok.setText(getString(R.string.no));
        bt_cancel.setText(getString(R.string.yes));
    }


    private void onDeviceStatusChanged(DeviceStatusEvent event) {
        SmartLog.logInfo(event.getMessage());

        final DeviceInfo info = event.getDeviceInfo();
        // Only statuses 10 and 12 are handled; any other status is logged above and ignored.
        switch (info.status) {

            // mesh update completed
            case 10:
                if (!TextUtils.isEmpty(info.macAddress)) {
                    // Devices at 0xFF (remotes and switches) are not registered with addSubDev;
                    // they join the grid without a cloud record.
                    if (info.meshAddress == 0xFF) {
                        addNewDevice(null, info);
                    } else {
                        // The cloud id is the string we01 followed by the lowercase valid MAC from
                        // the scan; the short-encoded mesh address and the meshUUID's code from
                        // CodeTable go with it.
                        String mac = mAllDevice.get(info.macAddress).validMacAddress.toLowerCase();
                        MeshState.blueMeshInstance.addSubDev("we01"+mac,
                                IntEncoder.encodeShort(info.meshAddress), CodeTable.valueToCode(mAllDevice.get(info.macAddress).meshUUID),"1.0", new IAddSubDevCallback() {
                                    @Override
                                    public void onSuccess(BlueMeshSubDevBean blueMeshSubDevBean) {
                                        addNewDevice(blueMeshSubDevBean, info);
                                    }

                                    @Override
                                    public void onError(String code, String error) {
                                        showToast(error);
                                        MeshCommands.sendStatusRequest(info.meshAddress);
                                        mCurrStatus.setText(getString(R.string.add_dev_fail));
                                        startScan(1000);
                                    }
                                });
                    }
                } else {
                    // A device that reports no MAC address cannot be matched to a scan result, so
                    // it is not added and scanning resumes.
                    MeshCommands.sendStatusRequest(info.meshAddress);
                    startScan(1000);
                    mCurrStatus.setText(getString(R.string.add_dev_fail));
                }
                break;

            // mesh update failed
            case 12:
                mCurrStatus.setText(getString(R.string.add_dev_fail));
                startScan(1000);
                break;

            default:

                break;
        }

    }

    /**
     * Builds the local record from the status event plus the cached scan data; blueMeshSubDevBean
     * is null for 0xFF devices and otherwise holds the cloud result.
     */
    private void addNewDevice(BlueMeshSubDevBean blueMeshSubDevBean, DeviceInfo info) {
        MeshDevice device = new MeshDevice();
        device.name = "light";
        device.firmware=info.firmwareRevision;
        // mCtrCount counts 0xFF devices added while one is already in the grid.
        if (mDeviceSparseArray.get(0xFF)!=null){
            mCtrCount+=1;
        }

        device.meshAddress = info.meshAddress;
        device.type = 0xA0FF;
        // Overwrites the line above, keeping only the low byte of the address.
        device.meshAddress = info.meshAddress & 0xFF;
        // Without a cached scan result the device falls back to type 0xA0FF named light.
        if (mAllDevice.get(info.macAddress) != null) {
            if (mAllDevice.get(info.macAddress).productUUID == 0x20) {
                // meshUUID 0x0211 and 0x1102 are both stored as type 0xC000; other 0x20 devices
                // keep their meshUUID as type.
                if (mAllDevice.get(info.macAddress).meshUUID == 0x0211 || mAllDevice.get(info.macAddress).meshUUID == 0x1102) {
                    device.type = 0xC000;
                } else {
                    device.type = mAllDevice.get(info.macAddress).meshUUID;
                }
                // Names combine the type's display name with the address, for example the type's
                // name followed by -5 for address 5.
                device.name = DeviceResources.getDeviceName(device.type) + "-" + (device.meshAddress);
            }else{
                device.type = mAllDevice.get(info.macAddress).meshUUID;
                device.name = DeviceResources.getDeviceName(device.type) + "-" + (device.meshAddress);
            }
            device.connectionStatus = ConnectionStatus.OFF;
            device.refresh();
        } else {
            device.type = 0xA0FF;
            device.name = "light";
            device.connectionStatus = ConnectionStatus.OFF;
            device.refresh();
        }
        // A 0xC100 device receives an empty control at its address and later skips saveProductIds.
        if (device.type == 0xC100) {
            MeshCommands.sendEmptyControl(device.meshAddress);
        }
        device.devId = (blueMeshSubDevBean == null) ? "" : blueMeshSubDevBean.getDevId();
        // A 0xFF device is keyed at 0xFF until mCtrCount reaches 2; from then on the key is 0xFF
        // plus the count, for example 257 for a count of 2, so several such devices can appear in
        // the grid.
        if (device.meshAddress == 0xFF) {
            if (mCtrCount>=2){
                mDeviceSparseArray.put(device.meshAddress + mCtrCount,device);
            }else{
                mDeviceSparseArray.put(device.meshAddress,device);
            }
        }else{
            mDeviceSparseArray.put(device.meshAddress,device);
        }
        device.indexes = new SparseArray<>();
        device.deviceStatus = new DeviceStatus();
        // MeshState.devices uses the plain address, so the next firstFreeKey call sees it as
        // taken.
        MeshState.devices.put(device.meshAddress,device);
        mCurrStatus.setText(getString(R.string.success_add_a_device));
        DeviceDao.getInstance().insertDevice(device);
        mMultiScrollNumber.setNumber(mDeviceSparseArray.size());
        // Without a cloud record the grid refreshes and scanning resumes here; otherwise reName's
        // callbacks do both.
        if (blueMeshSubDevBean == null) {
            adapter.notifyDataSetChanged();
            startScan(1000);
        } else {

            if (device.type !=0xC100){
                final DeviceBindInfo deviceBindInfo = new DeviceBindInfo();
                deviceBindInfo.typeCode=device.type&0xFF;
                deviceBindInfo.meshAddress=device.meshAddress;
                // The rename starts in onSynDevStart, not after success; onSynDevFail only shows a
                // toast, and nothing here restarts the scan on that path.
                ProductIdManager.getInstance().saveProductIds(SmartJsonUtils.meshAddressesToJson(), new SynDevFormListener() {
                    @Override
                    public void onSynDevFail(String errorStr) {
                        showToast(errorStr);
                    }

                    @Override
                    public void onSynDevStart()
                    {
                        reName(device);
                    }

                    @Override
                    public void onSynDevSuccess(SparseArray<DeviceBindInfo> array) {
                    }
                });
            }else{
                reName(device);
            }

        }
    }

    /**
     * Gives the cloud device the local name, then refreshes the grid and schedules the next scan
     * whatever the result.
     */
    private void reName(final  MeshDevice device) {
        MeshState.blueMeshInstance.renameMeshSubDev(device.devId, device.name, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                showToast(error);
                // The grid refresh is posted to MeshState.mainHandler instead of being called
                // directly from the callback.
                MeshState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                startScan(1000);
            }

            @Override
            public void onSuccess() {
                MeshState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                startScan(1000);

            }
        });
    }

    /**
     * Any mesh error event shows a plain dialog asking for Bluetooth to be restarted; scanning is
     * not retried here.
     */
    private void onMeshEvent(MeshErrorEvent event) {

        mCurrStatus.setText("Please restart the bluetooth");

        android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(this.getActivity());

        builder.setMessage("Please restart the bluetooth").show();
    }
    @Override
    public void performed(Event<String> event) {
        // event.c() gives the event name used when registering; a name with no case here is
        // ignored.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                this.onLeScan((ScanEvent)event);
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                this.onLeScanTimeout((ScanEvent)event);
                break;

            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceStatusEvent)event);
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshEvent((MeshErrorEvent)event);
                break;
        }
    }


    /**
     * Serves mDeviceSparseArray to the grid; positions map through valueAt, so tiles are ordered
     * by ascending key.
     */
    class DeviceAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {

            return getDevice(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        public MeshDevice getDevice(int index) {
            return mDeviceSparseArray.valueAt(index);
        }
        public int getCount() {
            return mDeviceSparseArray.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their views cached in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.
                        adapter_device_item_view, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.name = (TextView) convertView.findViewById(R.id.txt_name);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            MeshDevice device = getDevice(position);
            holder.name.setText(device.name);

            // The icon is always the device's default on icon, whatever its current state.
            holder.icon.setImageResource(DeviceResources.getDefaultOnIcon(device));
            return convertView;

        }
    }

    /**
     * Holds one grid tile's icon and name views so the adapter can rebind them.
     */
    static class ViewHolder {

        public ImageView icon;

        public TextView name;

        private ViewHolder() {}

    }

}
