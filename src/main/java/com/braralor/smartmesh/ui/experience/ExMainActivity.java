/*
 * Runs the experience-mode screen, which hosts a device list fragment and feeds it three built-in
 * demo devices instead of a live mesh. onCreate sends the user to LauncherActivity and kills the
 * process when MeshState has no selected index. Otherwise it installs the fragment and registers a
 * Bluetooth state receiver, which onDestroy removes. Each onStart may ask the user to enable
 * Bluetooth and rebuilds the demo devices, and each window focus change pushes that array to the
 * fragment and refreshes its groups.
 */
package com.braralor.smartmesh.ui.experience;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.activity.LauncherActivity;

import unnamed.MeshDevice;
import unnamed.MeshState;
import unnamed.StatusBarUtil;

public class ExMainActivity extends BaseActivity {

    private ExDeviceListFragment mDeviceListFragment;
    /**
     * Demo devices keyed by their mesh address: created in onCreate, filled on every onStart and
     * handed to the fragment on focus changes.
     */
    private SparseArray<MeshDevice> mDeviceArray;
    SmartMeshApplication mMeshLampApplication;
    private LinearLayout mLlBackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_main);
        StatusBarUtil.setStatusBarColor(ExMainActivity.this,this.getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        // An index of -1 means no mesh is selected, so the app restarts at the launcher;
        // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context,
        // not an activity.
        if (MeshState.getInstance().getSelectedIndex() == -1) {
            Intent intent = new Intent(SmartMeshApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SmartMeshApplication.getApp().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        mLlBackView = (LinearLayout) findViewById(R.id.ll_back_view);

        setCurrPage();

        mLlBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //register receiver
        this.registerReceiver();

        // Registered under the class's simple name; onDestroy unregisters with the same key, so
        // both calls must keep using it.
        MeshState.registerActivity(ExMainActivity.this, ExMainActivity.class.getSimpleName());

        mDeviceArray = new SparseArray<>();
    }

    /**
     * register receiver, receive bluetooth adapter state changes
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.setPriority(999);
        this.registerReceiver(mReceiver, filter);
    }

    /**
     * receive broadcast message
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //bluetooth state change
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {

                // A missing extra reads as 0, which matches neither STATE_ON nor STATE_OFF and
                // falls through to the default branch.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_ON:
                        showToast(getString(R.string.ble_open));
                        // Only the switch to ON touches the light service; turning Bluetooth off
                        // just shows a toast.
                        TelinkLightService.Instance().idleMode(true);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        showToast(getString(R.string.ble_close));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The shared paused flag gates the enable request: once it is set here, later onStart
        // calls skip the check while it stays true, so the prompt is not repeated on every return
        // to the screen.
        if (!MeshState.paused) {
            BluetoothAdapter bluetoothAdapter = LeBluetooth.a().b(this);
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                // Request code 1 identifies this prompt; a null adapter is treated the same as a
                // disabled one.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                MeshState.paused = true;
            }
        }

        // Runs on every start, including after the enable prompt returns, so the demo data is in
        // place before the window regains focus.
        getExperienceData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * display current fragment
     */
    private void setCurrPage() {
        // The fragment instance is kept and reused, so repeated calls put the same object back
        // into the main_page container rather than a new one.
        if (mDeviceListFragment == null) {
            mDeviceListFragment = new ExDeviceListFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_page, mDeviceListFragment).commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hands the array filled by onStart to the fragment and refreshes its groups each time
        // focus changes.
        mDeviceListFragment.notifyDataSetChanged(mDeviceArray);
        mDeviceListFragment.refreshGroup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate; the receiver was registered on this activity
        // and must be unregistered here.
        MeshState.unregisterActivity(ExMainActivity.class.getSimpleName());
        //unregister receiver
        unregisterReceiver(mReceiver);
    }

    // builds the demo devices shown in experience mode
    private void getExperienceData() {

        // Each demo device gets a negative mesh address (-1, -2, -3), which serves as its array
        // key, and a connection status of ON so the list shows it as online.
        MeshDevice tlBulbDevice = new MeshDevice();
        tlBulbDevice.name = getString(R.string.light_a_bulb);
        tlBulbDevice.type = 40968;
        tlBulbDevice.iconResId = R.drawable.icon_device_a_bulb_light_on;
        tlBulbDevice.meshAddress = -1;
        tlBulbDevice.connectionStatus = ConnectionStatus.ON;

        MeshDevice tlCeilingLightDevice = new MeshDevice();
        tlCeilingLightDevice.name = getString(R.string.light_vlz_b);
        tlCeilingLightDevice.type = 40966;
        tlCeilingLightDevice.iconResId = R.drawable.icon_device_ceiling_light_on;
        tlCeilingLightDevice.meshAddress = -2;
        tlCeilingLightDevice.connectionStatus = ConnectionStatus.ON;


        MeshDevice tlTableLampDevice = new MeshDevice();
        tlTableLampDevice.type = 40963;
        tlTableLampDevice.name = getString(R.string.light_floor_lamp);
        tlTableLampDevice.iconResId = R.drawable.icon_device_table_lamp_on;
        tlTableLampDevice.meshAddress = -3;
        tlTableLampDevice.connectionStatus = ConnectionStatus.ON;

        // Appending in ascending key order (-3, -2, -1) matches SparseArray's append fast path; on
        // later onStart calls the same keys already exist and are overwritten, so the array stays
        // at three entries instead of growing.
        mDeviceArray.append(tlTableLampDevice.meshAddress, tlTableLampDevice);
        mDeviceArray.append(tlCeilingLightDevice.meshAddress, tlCeilingLightDevice);
        mDeviceArray.append(tlBulbDevice.meshAddress, tlBulbDevice);
    }
}
