/*
 * Hosts a single fragment from FragmentFactory's "more" set, chosen by the page_type extra, and
 * registers with MeshState while alive. A mesh_address of 0x8000 or above together with page type
 * 0 switches to page type 6. Activity results are forwarded to the hosted fragment.
 */
package com.braralor.smartmesh.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import unnamed.FragmentFactory;
import unnamed.MeshState;
import unnamed.StatusBarUtil;

public class ThirdContentActivity extends BaseActivity {
    private BaseFragment mCurrFragment;
    private FragmentTransaction mFragmentTransaction;
    private int mPageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        StatusBarUtil.setStatusBarColor(this,getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // If no mesh is selected, the app relaunches LauncherActivity in a new task and kills its
        // own process.
        if (MeshState.getInstance().getSelectedIndex() == -1) {
            Intent intent = new Intent(SmartMeshApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SmartMeshApplication.getApp().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        MeshState.registerActivity(ThirdContentActivity.this, ThirdContentActivity.class.getSimpleName());
        mPageType = this.getIntent().getIntExtra("page_type", 0);
        int meshAddress = this.getIntent().getIntExtra("mesh_address", 1);
        // Example: mesh_address 0x8001 with no page_type extra gives page type 0, which becomes 6.
        // A missing mesh_address defaults to 1 and keeps the page type at 0.
        if (meshAddress >= 0x08000 && mPageType == 0) {
            mPageType = 6;
        }
        setFragment();

    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    //加载fragment
    private void setFragment(){
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mCurrFragment = FragmentFactory.newInstance().getMoreFragment(mPageType);
        mFragmentTransaction.replace(R.id.activity_third_content,mCurrFragment);
        mFragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the unregister call because the shared activities collection is static and may be
        // null.
        if (MeshState.activities != null) {
            MeshState.unregisterActivity(ThirdContentActivity.class.getSimpleName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result straight to the hosted fragment, since that fragment is what starts
        // the requests.
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }
}
