/*
 * Picks the first screen at startup. onCreate sets MeshState's selected index to 2, which
 * MainActivity checks to tell a normal start from one that skipped this screen. It then creates
 * the light service and app state if needed, loads the meshes, and on first run stores a language
 * chosen from the device locale. onResume sends the user to login, to mesh creation or to
 * MainActivity. Each route calls finish, so this screen leaves the back stack.
 */
package com.braralor.smartmesh.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.umeng.analytics.MobclickAgent;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.activity.account.GetStartActivity;
import com.braralor.smartmesh.ui.activity.account.LoginActivity;

import java.util.Locale;

import unnamed.AppPrefs;
import unnamed.AppStateManager;
import unnamed.AppUtils;
import unnamed.MeshState;
import unnamed.PrefKeys;
import unnamed.StatusBarUtil;

public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the index is no longer -1. MainActivity.onCreate treats -1
        // as a start that bypassed this screen and relaunches through it.
        MeshState.getInstance().setSelectedIndex(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // doInit runs only when no service instance exists yet. MainActivity.onCreate repeats the
        // same guard.
        if (TelinkLightService.Instance() == null) {
            SmartMeshApplication.getApp().doInit();
        }
        //初始化应用状态
        AppStateManager.init(MeshState.getLocalStore(getApplicationContext()));
        MeshState.getInstance();

        MeshState.getInstance().loadMeshes();
        /**
         * 语言初始化,系统本地语言是中文中国就显示中文，港台地区就显示繁体字，荷兰语显示荷兰语，其他的地区全显示英文。
         * */
        if (AppUtils.getIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey) == -1) {
            //获取当前手机的语言
            String languageCode = Locale.getDefault().toString();
            if (languageCode.contains("zh_CN")) {
                AppUtils.putIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey, 2);
                AppPrefs.setLanguage("chinese");
            } else if (languageCode.contains("zh_TW") || languageCode.contains("zh_HK")) {
                AppUtils.putIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey, 3);
                AppPrefs.setLanguage("hongkong");
            }else if (languageCode.contains("nl")) {
                AppUtils.putIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey, 4);
                AppPrefs.setLanguage("nederland");
            } else if (languageCode.contains("en")) {
                AppUtils.putIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey, 1);
                AppPrefs.setLanguage("english");
            } else {
                // Tests run in order, so zh_TW and zh_HK are matched before nl or en. Any locale
                // that matches none of them gets the same value and language as en, so English is
                // the fallback.
                AppUtils.putIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey, 1);
                AppPrefs.setLanguage("english");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void enterMainPage() {
        startActivity(new Intent(this, MainActivity.class));
        // Because finish is called, Back from MainActivity does not return to the launcher. The
        // other two enter methods do the same.
        finish();
    }

    /**
     * 未登录或到第一步
     */
    private void enterLoginPage() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void enterCreateNewMesh() {
        Intent intent = new Intent(this, GetStartActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session covers the time
        // this screen is visible.
        MobclickAgent.onResume(this);
        // The shared Handler is created only once. Lifecycle callbacks run on the main thread, so
        // it binds to the main looper.
        if(MeshState.mainHandler == null){
            MeshState.mainHandler = new Handler();
        }
        // Routing rules. With no stored user, or a user while the Tuya user is not logged in, go to
        // login. If logged in with a current mesh, go straight to the main page. If logged in
        // without one, choose a mesh first.
        if (TextUtils.isEmpty(AppPrefs.loadUserInfo().meshName)) {
            //去到登录页面
            enterLoginPage();
        } else {
            //判断是否已登录
            if (TuyaUser.getUserInstance().isLogin()) {
                if (MeshState.getInstance().getMesh() != null) {   //建议怕意外情况出现，放一个空处理
                    enterMainPage();
                } else {
                    initMeshData();     //只有初始化用户完成，才可以初始化Mesh数据
                }
            } else {
                enterLoginPage();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化Meshid序列
     */
    private void initMeshData() {
        Log.i("braralor", "initMeshData");
        // A null map and an empty map are treated alike. Both mean no mesh exists, so the user
        // goes to the mesh-creation screen instead.
        if (MeshState.meshes == null || MeshState.meshes.size() == 0) {
            Log.i("braralor", "CoreData.mMeshMap==null");
            enterCreateNewMesh();
        } else {
            // The last saved net id (written by MainActivity.onDestroy) is tried first. If it is
            // empty or not in meshes, the first mesh in the Tuya mesh list is used instead.
            String meshId = AppPrefs.getLastNetId();
            Mesh newMesh;
            if (TextUtils.isEmpty(meshId)) {
                // Needs the Tuya mesh list to have at least one entry. For example, a saved id "A"
                // that is missing from meshes falls through to the first listed mesh id.
                meshId = ((BlueMeshBean) TuyaBlueMesh.getMeshInstance().getBlueMeshList().get(0)).getMeshId();
                newMesh = MeshState.meshes.get(meshId);

            } else {
                newMesh = MeshState.meshes.get(meshId);
                if(newMesh==null){
                    meshId = ((BlueMeshBean) TuyaBlueMesh.getMeshInstance().getBlueMeshList().get(0)).getMeshId();
                    newMesh = MeshState.meshes.get(meshId);
                }
            }
            // The current mesh is committed before the delayed jump, because MainActivity reads
            // getMesh() in onCreate and dereferences it in several places.
            MeshState.getInstance().setMesh(newMesh);
            MeshState.getInstance().initBlueMesh();
            // This Handler is also bound to the main thread. MainActivity opens 1500 ms after
            // initBlueMesh is called, and only then does the launcher finish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterMainPage();
                }
            }, 1500);
        }
    }
}
