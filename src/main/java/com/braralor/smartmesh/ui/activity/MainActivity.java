/*
 * Main screen: a ViewPager that holds one DeviceListFragment and is kept in step with the
 * Bluetooth mesh. Bluetooth on/off broadcasts and mesh events from the application's event bus
 * feed handlers. These update connection status and brightness in MeshState.devices and then
 * redraw the fragment. On each resume it checks whether the current mesh has changed, reloads
 * sub-devices if the light service is not logged in, and one second later either auto-connects or
 * starts status refreshes. It shares MeshState static fields (connecting, paused, devices,
 * blueMeshInstance) with other screens, and the version check reports back through versionCheck,
 * which may show an update dialog.
 */
package com.braralor.smartmesh.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.umeng.analytics.MobclickAgent;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.adapter.HomePagerAdapter;
import com.braralor.smartmesh.ui.adapter.DeviceGridAdapter;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.fragment.mainpages.DeviceListFragment;
import com.braralor.smartmesh.ui.interfaces.RefreshDataInterface;
import com.braralor.smartmesh.ui.interfaces.ShowRefreshDataListener;
import com.braralor.smartmesh.utils.IVersionCheck;

import java.util.LinkedList;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.AppStateManager;
import unnamed.ConnectParameters;
import unnamed.DeviceStatusEvent;
import unnamed.LightEvent;
import unnamed.MeshCommands;
import unnamed.MeshDevice;
import unnamed.MeshDeviceSync;
import unnamed.MeshErrorEvent;
import unnamed.MeshState;
import unnamed.NotificationParser;
import unnamed.ParameterFactory;
import unnamed.RefreshNotifyParameters;
import unnamed.ServiceEvent;
import unnamed.StatusBarUtil;
import unnamed.StatusNotification;
import unnamed.TaskScheduler;
import unnamed.VersionCheck;

/**
 * Main Activity
 */
public class MainActivity extends BaseActivity implements EventListener<String>, RefreshDataInterface,ShowRefreshDataListener,IVersionCheck{
    /**
     * 日志标签
     */
    private static final String TAG = "MainActivity";

    /**
     * viewpage
     */
    private ViewPager mFragViewPage;
    /**
     * HomePagerAdapter，管理Fragment
     */
    private HomePagerAdapter mAdapter;

    /**
     * Tab选项卡显示的Fragment
     */
    private List<BaseFragment> mFragmentList;
    /**
     * Created by setCurrPage during onCreate. onStart, onResume and several event handlers call it
     * without a null check, so setCurrPage must run before them.
     */
    private DeviceListFragment mDeviceListFragment;

    /**
     * 应用上下文
     */
    SmartMeshApplication mMeshLampApplication;

    /**
     * 设置
     */
    private ImageView mSetting;

    /**
     * 刷新数据提醒
     */
    private TextView mTvRefreshData;


    private RelativeLayout mRlTopTitle;

    /**
     * Shown on device status 0. Hidden on status 3, when Bluetooth turns off, and when
     * checkNetworkSwitch detects a different mesh.
     */
    private ProgressBar mProgressBar;

    /**
     * 当前的网络id
     */
    private Mesh mMesh;


    /**
     * 蓝牙关闭与开启的广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // STATE_OFF hides the progress bar and, two seconds later, reloads sub-devices through
        // initNetData. STATE_ON starts autoConnect. Other states, and a missing extra (which
        // defaults to 0), match no case and are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                        showToast(getString(R.string.ble_close));
                        mProgressBar.setVisibility(View.GONE);
                        //蓝牙关闭两秒后重新加载数据
                        TaskScheduler.getMainExecutor().executeDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initNetData();
                            }
                        },2000);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        showToast(getString(R.string.ble_open));
                        autoConnect();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //当秒退二退的时候，要重启
        if (MeshState.getInstance().getSelectedIndex() == -1) {
            Intent intent = new Intent(SmartMeshApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SmartMeshApplication.getApp().startActivity(intent);
            // Starts LauncherActivity from the application context with NEW_TASK, then kills this
            // process. The new start then runs through the launcher, which sets the index before
            // MainActivity is created again.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        MeshState.currentActivity = this;
        setContentView(R.layout.activity_main);
        //版本更新的检测
        String localVersion = VersionCheck.newInstance(this).getCurrentVersion();
        // This activity is passed as the IVersionCheck listener, so the result comes back through
        // versionCheck or checkError below.
        VersionCheck.getInstance(getApplicationInfo().packageName, this).check(localVersion,"SmartMesh",VersionCheck.isChinaSim(getApplicationContext()));
        //状态栏初始化
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        mFragmentList = new LinkedList<>();
        mTvRefreshData = (TextView) findViewById(R.id.refresh_data_reminder);
        mFragViewPage = (ViewPager) findViewById(R.id.main_viewpager);
        mSetting = (ImageView) findViewById(R.id.enter_setting);
        mRlTopTitle = (RelativeLayout) findViewById(R.id.rl_main_top_title);
        mProgressBar=(ProgressBar)findViewById(R.id.pb_login);
        setCurrPage();
        mMeshLampApplication = (SmartMeshApplication) getApplication();
        if (TelinkLightService.Instance() == null) {
            mMeshLampApplication.doInit();
        }
        // The RefreshDataInterface methods below (refreshData, refreshGroup and the rest) are how
        // this activity receives those callbacks.
        MeshDeviceSync.getInstance().setRefreshListener(this);
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second SecondActivity is not opened while one is registered in activities.
                if(MeshState.activities.get(SecondActivity.class.getSimpleName())==null) {
                    Intent intent = new Intent(MainActivity.this, SecondActivity.class);
                    intent.putExtra("page_type", 0);
                    startActivity(intent);
                }
            }
        });
        // Uses the same preference test as dismissRefreshText, so the reminder starts in the state
        // that later refreshes keep.
        if (AppPrefs.isRefreshData()) {
            mTvRefreshData.setVisibility(View.VISIBLE);
        } else {
            mTvRefreshData.setVisibility(View.GONE);
        }
        // The private no-argument registerReceiver, which in turn calls the two-argument
        // Context.registerReceiver. The receiver is unregistered in onDestroy.
        registerReceiver();
        registerWifiReceiver();
        // This snapshot is what checkNetworkSwitch compares against on each resume.
        mMesh=MeshState.getInstance().getMesh();
        MeshState.registerActivity(this,MainActivity.class.getSimpleName());
        // Every cached device starts out offline. Only later status events or a sub-device load
        // mark devices online again.
        MeshDeviceSync.getInstance().markAllOffline();
        if(MeshState.blueMeshInstance!=null){
            MeshState.blueMeshInstance.registerMeshDevListener(MeshDeviceSync.getInstance());
        }
        mRlTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the top title bar scrolls the device list back to its first item.
                mDeviceListFragment.scrollToTop();
            }
        });
        if(mDeviceListFragment!=null){
            mDeviceListFragment.setShowRefreshDataListener(this);
        }
    }

    private void registerWifiReceiver() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }


    /**
     * 注册蓝牙广播
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are added on every onStart. removeEventListener(this) in onDestroy is where
        // this activity detaches from the application.
        addListener();
        // The request to enable Bluetooth is made at most once. This file only ever sets paused to
        // true, right after launching the request.
        if (!MeshState.paused) {
            // A null adapter and a disabled one both lead to the enable request below.
            BluetoothAdapter bluetoothAdapter = LeBluetooth.a().b(this);
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                MeshState.paused = true;
            }
        }
        mDeviceListFragment.refreshGroup();
     }


    @Override
    protected void onResume() {
        super.onResume();
        //刷新界面
        checkNetworkSwitch();
        MobclickAgent.onResume(this);
        // Clearing connecting re-enables onDeviceStatusChanged, which drops events while the flag
        // is set, and lets autoConnect proceed.
        MeshState.connecting=false;
        initNetData();
        // After one second, a service that is not logged in and whose mode is not 8 is connected.
        // Otherwise only refreshNotify runs. autoConnect also ends with refreshNotify, so status
        // refreshes start on both paths.
        TaskScheduler.getMainExecutor().executeDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TelinkLightService.Instance().isLogin() && TelinkLightService.Instance().getMode() !=8) {
                    autoConnect();
                } else {
                    refreshNotify();
                }
            }
        }, 1000);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * 设置默认显示的Tab
     */
    private void setCurrPage() {
        // The adapter gets a list with a single DeviceListFragment, so page 0 is the only page. It
        // is selected without animation.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        mDeviceListFragment = new DeviceListFragment();
        mFragmentList.add(mDeviceListFragment);

        mAdapter = new HomePagerAdapter(supportFragmentManager, mFragmentList);
        mFragViewPage.setAdapter(mAdapter);
        mFragViewPage.setCurrentItem(0,false);
    }

    private void addListener() {
        // Registers for the event names below. performed dispatches them, and EVENT_LE_SCAN
        // matches no case there, so it is ignored.
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.GET_DEVICE_TYPE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_OFFLINE", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_ERROR", this);
        mMeshLampApplication.addEventListener("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
    }

    @Override
    public void performed(Event<String> event) {
        // Each matching case casts the event to the class its handler expects. An event of another
        // class under one of these names would throw ClassCastException.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                this.onOnlineStatusNotify((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                this.onDeviceStatusChanged((DeviceStatusEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                this.onMeshOffline();
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                this.onMeshError((MeshErrorEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                this.onServiceConnected((ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                this.onServiceDisconnected((ServiceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_GET_FIRMWARE":
                this.onDeviceFirmware((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.GET_DEVICE_TYPE":
                break;
            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                break;
        }
    }

    private void onDeviceFirmware(LightEvent ev) {
        NotificationInfo notificationInfo = ev.getArgs();
        int meshAddress = notificationInfo.src;
        byte[] vendor = notificationInfo.params;
    }

    /**
     * 自动连接
     */
    public void autoConnect() {
        if (TelinkLightService.Instance() != null) {
            if(MeshState.blueMeshInstance!=null){
                MeshState.blueMeshInstance.unRegisterMeshDevListener();
                MeshState.blueMeshInstance.registerMeshDevListener(MeshDeviceSync.getInstance());
            }
            if (!MeshState.connecting) {
                if (TelinkLightService.Instance().getMode() !=8) {
                    ConnectParameters connectParams = ParameterFactory.createAutoConnectParameters();
                    //登录
                    connectParams.setMeshName(MeshState.getInstance().getMesh().localName);
                    connectParams.setPassword(MeshState.getInstance().getMesh().password);
                    connectParams.setTimeoutSeconds(7);
                    connectParams.setAutoEnableNotification(true);
                    TelinkLightService.Instance().autoConnect(connectParams);
                }
                refreshNotify();
            }
        }
    }

    /**
     * 自动刷新数据
     */
    public void refreshNotify() {
        Log.i("neu_data","自动刷新模式");
        // Asks the service to repeat the refresh twice, with an interval of 2000.
        RefreshNotifyParameters refreshNotifyParams = ParameterFactory.createAutoRefreshParameters();
        refreshNotifyParams.setRefreshRepeatCount(2);
        refreshNotifyParams.setRefreshInterval(2000);
        TelinkLightService.Instance().autoRefreshNotify(refreshNotifyParams);
    }

    /**
     * 状态改变
     *
     * @param event
     */
    private void onDeviceStatusChanged(DeviceStatusEvent event) {
        // Status 0 shows the progress bar. Status 3 sends a status request to address 0xffff and
        // hides the bar. Status 4 marks every device offline through onMeshOffline. Any other
        // value is ignored.
        DeviceInfo deviceInfo = (DeviceInfo) event.getDeviceInfo();
        int status = deviceInfo.status;
        // Events are dropped while connecting is set. onResume clears it.
        if(MeshState.connecting) {
            return;
        }
        switch (status) {
            case 0:
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case 3:
                MeshCommands.sendStatusRequest(0xffff);
                mProgressBar.setVisibility(View.INVISIBLE);
                break;
            case 4:
                onMeshOffline();
                break;
        }
    }

    private void checkNetworkSwitch() {
        // A mesh switch made elsewhere is detected by comparing net ids with the mMesh snapshot.
        // Both meshes must be non-null. A switch replaces MeshState.blueMeshInstance with a new instance
        // for the new net id.
        if (!MeshState.getInstance().getMesh().netId.equals(mMesh.netId)) {
            mMesh = MeshState.getInstance().getMesh();
            mProgressBar.setVisibility(View.GONE);
            MeshState.blueMeshInstance = TuyaBlueMesh.newBlueMeshInstance(MeshState.getInstance().getMesh().netId);
            // Group data is refreshed before the device grid is fully redrawn for the new mesh.
            mDeviceListFragment.refreshGroup();
            mDeviceListFragment.notifyDataSetChanged();
        }
    }

    /**
     * 获取设备类型时
     *
     * @param event
     */
    private  void onDeviceType(LightEvent event) {
        // Updates the grid cell of the parsed device if parsing gave a result. Then it requests
        // status from the first cached device whose type is 0xA0FF, if one exists.
        synchronized (this) {
            synchronized (this) {
                MeshDevice light = NotificationParser.handleNotification(event.getArgs());
                if (light != null) {
                    mDeviceListFragment.notifyDataSetChanged(light, DeviceGridAdapter.UPDATE_DEV);
                }
                int meshAddress = findDeviceOfDefaultType();
                if (meshAddress != -1) {
                    MeshCommands.sendStatusRequest(meshAddress);
                }
            }
        }
    }
    /**
     * Scans devices in index order and returns the mesh address of the first device whose type is
     * 0xA0FF. It returns -1 when none matches, including when devices is empty.
     */
    private int findDeviceOfDefaultType() {
        for (int i = 0; i < MeshState.devices.size(); i++) {
            if (MeshState.devices.valueAt(i).type == 0xA0FF) {
                return MeshState.devices.valueAt(i).meshAddress;
            }
        }
        return -1;
    }
    /**
     * 查询灯的开关状态
     *
     * @param event
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {
        // Unchecked cast: the event arguments must be a list of StatusItem for this loop to work.
        for (StatusNotification.StatusItem item : (List<StatusNotification.StatusItem>) event.getArgs()) {
            int address = item.meshAddress;
            int level = item.status;
            ConnectionStatus status = item.connectionStatus;
            MeshDevice light = MeshState.devices.get(address);
            if (light != null) {
                Log.i("neu_data","meshAddress="+address);
                // A level of 0 marks the device offline whatever status it reports. Otherwise the
                // reported status and brightness are copied onto the cached device. Addresses missing
                // from devices are skipped.
                if (level !=0) {
                    light.connectionStatus = status;
                    light.brightness = item.brightness;
                    MeshState.devices.get(address).connectionStatus = status;
                    // 41215 is 0xA0FF written in decimal, the same type that
                    // findDeviceOfDefaultType matches. Those devices get an extra status request.
                    if (light.type == 41215) {
                        MeshCommands.sendStatusRequest(address);
                    }
                    light.refresh();
                    if (mDeviceListFragment != null) {
                        mDeviceListFragment.notifyDataSetChanged(light, DeviceGridAdapter.UPDATE_DEV);
                    }
                } else {
                    MeshState.devices.get(address).connectionStatus = ConnectionStatus.OFFLINE;
                    light.refresh();
                    if (mDeviceListFragment != null) {
                        mDeviceListFragment.notifyDataSetChanged(light, DeviceGridAdapter.UPDATE_DEV);
                    }
                }
            }
        }
    }


    /**
     * A connected service event starts autoConnect. It still does nothing while connecting is
     * true.
     */
    private void onServiceConnected(ServiceEvent event) {
        autoConnect();

    }
    private void onServiceDisconnected(ServiceEvent event) {

    }
    /**
     * Mesh 断开后 状态设为离线
     */
    private void onMeshOffline() {
        // Used both for EVENT_OFFLINE and for device status 4. Every cached device is set offline
        // and the whole list is redrawn.
        for (int i = 0; i < MeshState.devices.size(); i++) {
            MeshState.devices.valueAt(i).connectionStatus = ConnectionStatus.OFFLINE;
        }
        mDeviceListFragment.notifyDataSetChanged();
    }

    private void onMeshError(MeshErrorEvent event) {

    }

    /**
     * 销毁绑定的监听
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The saved net id is what LauncherActivity.initMeshData tries first on the next start.
        // getMesh must still be non-null here.
        AppPrefs.saveLastNetId(MeshState.getInstance().getMesh().netId);
        unregisterReceiver(mReceiver);
        if (MeshState.blueMeshInstance != null) {
            MeshState.blueMeshInstance.unRegisterMeshDevListener();
        }
        AppStateManager.getInstance().close();
        // Stops the automatic status refresh that refreshNotify started.
        TelinkLightService.Instance().autoRefreshNotify(false, null);
        mMeshLampApplication.removeEventListener(this);
        MeshState.unregisterActivity(MainActivity.class.getSimpleName());
    }

    /**
     * Does nothing while the service is logged in or before blueMeshInstance exists. Otherwise
     * every device is marked offline and sub-devices are loaded again. It is called on resume and
     * two seconds after Bluetooth turns off.
     */
    public void initNetData() {
        if(TelinkLightService.Instance()!=null&&TelinkLightService.Instance().isLogin()) {
            return;
        }
        if(MeshState.blueMeshInstance==null) {
            return;
        }
        Log.i("neu_data","meshId=="+mMesh.netId);
        MeshDeviceSync.getInstance().markAllOffline();
        MeshDeviceSync.getInstance().loadSubDevices();
    }

    @Override
    public void refreshData() {
        // When logged in, it starts another notify refresh. Otherwise it can only redraw the list
        // from cached state.
        if(TelinkLightService.Instance().isLogin()) {
            refreshNotify();
        }else {
            if(mDeviceListFragment!=null){
                mDeviceListFragment.notifyDataSetChanged();
            }
        }
    }

    public void refreshError(String text) {
        showToast(text);
    }

    @Override
    public void refreshData(MeshDevice light) {
        if (mDeviceListFragment != null) {
            mDeviceListFragment.notifyDataSetChanged(light, DeviceGridAdapter.UPDATE_DEV);
        }
    }

    @Override
    public void refreshGroup() {
        if (mDeviceListFragment != null) {
            mDeviceListFragment.refreshGroup();
        }
    }

    @Override
    public void dismissRefreshText() {
        // Re-reads the preference and either shows or hides the reminder.
        if( AppPrefs.isRefreshData()){
            mTvRefreshData.setVisibility(View.VISIBLE);
        }else {
            mTvRefreshData.setVisibility(View.GONE);
        }
    }

    @Override
    public void versionCheck(boolean needUpdate, final String description, final String cVer, final String url) {
        // A dialog is shown only when an update is needed and cVer differs from the stored last
        // version. For example, last "1.2" and cVer "1.3" shows it. Either button then stores
        // "1.3", so a later check reporting "1.3" stays silent. runOnUiThread lets this callback
        // arrive on any thread. getLastVersion must not return null.
        AppPrefs.saveNeedUpdate(needUpdate);
        Log.i("SMARTMESH","解析的参数 需要更新 "+needUpdate+" 描述 -> "+description+" 当前版本号 -> "+cVer+" 升级地址 -> "+url);
        if(needUpdate){
            String lastVersion=AppPrefs.getLastVersion();
            if(!lastVersion.equals(cVer)){
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popVersionUpdateDialog(description,cVer,url);
                    }
                });
            }
        }else {
            AppPrefs.setLastVersion(cVer);
        }
    }

    @Override
    public void checkError(int errorCode) {
        Log.i("SMARTMESH","Code=="+errorCode);
    }

    private void popVersionUpdateDialog(String des, final String ver, final String url) {
        // The dialog is shown first, and then its window content is replaced with the custom
        // layout. Buttons are wired only when the window is non-null.
        final AlertDialog dialog = new AlertDialog.Builder(this,R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if(window!=null){
            window.setContentView(R.layout.dialog_version_check);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
            Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
            tvContent.setText(getString(R.string.fix_bug));
            // The title joins the found-new-version string with the version, for example
            // "…(v1.3)".
            tvTitle.setText(String.format("%s(v%s)", SmartMeshApplication.getApp().getString(R.string.find_new_version), ver));

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the update url with ACTION_VIEW and records ver as seen, the same as
                    // Cancel does.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                    AppPrefs.setLastVersion(ver);
                    dialog.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPrefs.setLastVersion(ver);
                    dialog.dismiss();
                }
            });
        }

    }
}
