/*
 * Reads page_type from the starting intent and puts the matching page into page_content, replacing
 * whatever is there.
 */
package com.braralor.smartmesh.ui.activity;

import android.os.Bundle;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.fragment.setting.WifiOTAFragment;

/**
 * Shows the firmware-update page (page_type 0).
 */
public class FifthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_content);
        BaseFragment page;
        // A missing extra reads as 0, so the firmware-update page is the default; any other value
        // gives a plain BaseFragment.
        switch (getIntent().getIntExtra("page_type", 0)) {
            case 0:
                page = new WifiOTAFragment();
                break;
            default:
                page = new BaseFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.page_content, page).commit();
    }
}
