/*
 * Sets up process-wide state at start-up: onCreate initialises the SDKs, analytics and crash
 * reporting, applies the locale from AppUtils to the app resources, stores itself for getApp and
 * shows a toast when the Bluetooth check returns false. doInit and doDestroy override base-class
 * hooks: doInit hands the application context to AppUtils and starts TelinkLightService, and
 * doDestroy releases MeshLibConfig before the base teardown.
 */
package com.braralor.smartmesh.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.telink.TelinkApplication;
import com.telink.bluetooth.LeBluetooth;
import com.telink.bluetooth.light.AdvanceStrategy;
import com.tencent.bugly.crashreport.CrashReport;
import com.tuya.smart.sdk.TuyaSdk;
import com.umeng.analytics.MobclickAgent;
import com.braralor.smartmesh.service.TelinkLightService;

import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.MeshAdvanceStrategy;
import unnamed.MeshLibConfig;
import unnamed.MeshState;
import unnamed.SpeechConfig;
import unnamed.UmengConfig;

public class SmartMeshApplication extends TelinkApplication {

    public static final String TAG = SmartMeshApplication.class.getSimpleName();

    private static SmartMeshApplication meshLampApplication;

    public final static String UMENG_KEY = "YOUR_UMENG_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        TuyaSdk.init(this);
        SpeechConfig.setEnabled(getApplicationContext(),true);
        // AppUtils and AppPrefs are built here, ahead of initResource, which reads
        // AppUtils.getCurrentLocale.
        new AppUtils(this);
        new AppPrefs(this);

        //友盟统计
        MobclickAgent.a(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        UmengConfig.init(getApplicationContext(), UMENG_KEY, "smart_mesh", 1, "");
        initResource();
        // Until this assignment runs, getApp returns null.
        meshLampApplication = this;
        AdvanceStrategy.a(new MeshAdvanceStrategy());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        if (!LeBluetooth.a().a(this)) {
            Toast.makeText(this, "您的设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
        }

        MeshState.getInstance().setSelectedIndex(-1);

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex.install here makes classes in
        // secondary dex files loadable before any SDK init in onCreate.
        MultiDex.install(this);

    }

    private void initResource() {
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = AppUtils.getCurrentLocale();
        Log.i(TAG, config.locale.toString());
        // updateConfiguration pushes the changed locale into these Resources, so strings looked up
        // afterwards come from that locale.
        resources.updateConfiguration(config, dm);
        MeshLibConfig.enabled = true;
        TuyaSdk.setDebugMode(true);

    }

    @Override
    public void doInit() {
        super.doInit(this);
        Log.i(TAG, "onDoit");

        AppUtils.setContext(getApplicationContext());
        startLightService(TelinkLightService.class);

    }


    @Override
    public void doDestroy() {
        MeshLibConfig.release();
        super.doDestroy();
    }

    public static SmartMeshApplication getApp() {
        return meshLampApplication;
    }

}
