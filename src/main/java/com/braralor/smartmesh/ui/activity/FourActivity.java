/*
 * Picks one of six edit or device pages by the intent's page_type and shows it in page_content,
 * keeping it in mCurrFragment. The activity registers with MeshState under its simple class name
 * on create and unregisters with that same name on destroy, so the two calls must stay paired.
 * Results delivered to the activity are passed on to the page shown.
 */
package com.braralor.smartmesh.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.fragment.devicemanage.ChangeInfoFragment;
import com.braralor.smartmesh.ui.fragment.devicemanage.GatewayInfoFragment;
import com.braralor.smartmesh.ui.fragment.devicemanage.ScanAddDeviceFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.DayAndNightEditFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.DeviceTimeEditFragment;
import com.braralor.smartmesh.ui.fragment.morefunction.GroupTimeEditFragment;

import unnamed.MeshState;

/**
 * Shows the edit and device pages named by the intent's page_type.
 */
public class FourActivity extends BaseActivity {

    private BaseFragment mCurrFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_content);
        MeshState.registerActivity(this, FourActivity.class.getSimpleName());
        // The extra defaults to 0, the group timer page; types outside 0..5 fall to a plain
        // BaseFragment.
        mCurrFragment = getPage(getIntent().getIntExtra("page_type", 0));
        getSupportFragmentManager().beginTransaction().replace(R.id.page_content, mCurrFragment).commit();
    }

    private BaseFragment getPage(int pageType) {
        switch (pageType) {
            case 0:
                return new GroupTimeEditFragment();
            case 1:
                return new DeviceTimeEditFragment();
            case 2:
                return new ChangeInfoFragment();
            case 3:
                return new GatewayInfoFragment();
            case 4:
                return new ScanAddDeviceFragment();
            case 5:
                return new DayAndNightEditFragment();
            default:
                return new BaseFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshState.unregisterActivity(FourActivity.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mCurrFragment is set in onCreate, so it is non-null whenever a result arrives; the page
        // gets every result after the base handling.
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }
}
