/*
 * Shows the control screen for one mesh device or group, chosen by the page_type, mesh_address and
 * is_virtual extras. Page type 1 uses a header with a colour tab and a breath tab, and each tab
 * swaps in its own fragment. Any other page type shows the factory's control fragment for that
 * type with the header hidden. The activity registers itself with MeshState while alive, and it
 * sends analytics resume and pause events to MobclickAgent.
 */
package com.braralor.smartmesh.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.fragment.devicedetails.MoreFragment;

import unnamed.DeviceTypes;
import unnamed.FragmentFactory;
import unnamed.MeshState;
import unnamed.StatusBarUtil;

public class SecondActivity extends BaseActivity {
    /**
     * Starts as the page_type extra, but the tab handlers overwrite it with the type of the
     * fragment they show, which is then passed to FragmentFactory.
     */
    int mPageType;//页面类型
    private RelativeLayout mBackView;//返回
    private ImageView mIvEditor;//编辑
    private BaseFragment mCurrFragment;
    private TextView mTvCtrlColor, mTvCtrlBreath;
    /**
     * Tracks which tab is active so a second click on the same tab returns early instead of
     * rebuilding the fragment.
     */
    boolean mIsShowColor = false;//是否显示颜色模式 默认不显示
    //是否是模拟的
    private boolean isVirtual;
    //设备mesh地址
    private int deviceAddress;
    private int mDevType;
    private View mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_cotent);
        StatusBarUtil.setStatusBarColor(this,getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // If no mesh is selected, the app relaunches LauncherActivity in a new task and kills its
        // own process, because this screen needs a selected mesh.
        if (MeshState.getInstance().getSelectedIndex() == -1) {
            Intent intent = new Intent(SmartMeshApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SmartMeshApplication.getApp().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        MeshState.registerActivity(SecondActivity.this, SecondActivity.class.getSimpleName());
        isVirtual = this.getIntent().getBooleanExtra("is_virtual", false);
        // If the extra is missing, the address defaults to 1, which takes the branch below 32768
        // and reads device 1 from MeshState.
        deviceAddress = this.getIntent().getIntExtra("mesh_address", 1);
        mPageType = this.getIntent().getIntExtra("page_type", 0);
        mTvCtrlColor = (TextView) findViewById(R.id.tv_dev_ctrl_color);//颜色温度调节按钮
        mTvCtrlBreath = (TextView) findViewById(R.id.tv_dev_ctrl_breath);//呼吸模式按钮
        mIvEditor = (ImageView) findViewById(R.id.iv_device_info_change);
        mBackView = (RelativeLayout) findViewById(R.id.ll_back_view);
       mHeaderView= findViewById(R.id.header_title);
        // In tab mode the device type is looked up only for addresses from 0 to 32767. Negative
        // addresses and addresses of 32768 or more get the fixed type 41215 instead.
        if (mPageType == 1) {
            if (deviceAddress < 0) {
                mDevType = 41215;
            } else if (deviceAddress < 32768) {
                mIvEditor.setVisibility(View.VISIBLE);
                mDevType = MeshState.getInstance().devices.get(deviceAddress).type;
            } else {
                mIvEditor.setVisibility(View.GONE);
                mDevType = 41215;
            }
            mHeaderView.setVisibility(View.VISIBLE);
            initListener();
        } else {
            mHeaderView.setVisibility(View.GONE);
            showPage();
        }
        /************** 隐藏更多设置按钮 ********************/
        if (isVirtual || deviceAddress > 32768) {
            mIvEditor.setVisibility(View.GONE);
        } else {
            mIvEditor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces whatever fills the second_content container with the factory's control fragment for
     * the current mPageType, and keeps it in mCurrFragment for the tab handlers.
     */
    private void showPage() {
        //根据页面类型去展示
        mCurrFragment = FragmentFactory.newInstance().getControlFragment(mPageType);
        getSupportFragmentManager().beginTransaction().replace(R.id.second_content, mCurrFragment).commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MeshState.unregisterActivity(SecondActivity.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        /********** 初次加载时刷新UI **********/
        if (mPageType == 1) {
            mTvCtrlColor.performClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Wires the header buttons. Only tab mode calls this, so in other page types the editor, back
     * and tab views get no listeners here.
     */
    private void initListener() {

        mIvEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Addresses of 0 or below get a reminder toast. Positive addresses open
                // FourActivity with page type 2 for that address.
                if (SecondActivity.this.deviceAddress <= 0) {
                    showToast(getString(R.string.login_remind));
                    return;
                } else {
                    Intent intent = new Intent(SecondActivity.this, FourActivity.class);
                    intent.putExtra("mesh_address", SecondActivity.this.deviceAddress);
                    intent.putExtra("page_type", 2);
                    startActivity(intent);
                }
            }
        });
        //后退
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mTvCtrlColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when the colour tab is already active. Otherwise it swaps the tab
                // backgrounds and text colours, removes the current fragment, and loads the colour
                // page.
                if (mIsShowColor) {
                    return;
                }
                mIsShowColor = true;
                mTvCtrlColor.setBackgroundResource(R.drawable.ctrl_device_color_tab_background);
                mTvCtrlBreath.setBackgroundResource(R.drawable.ctrl_dev_breath_background);
                mTvCtrlColor.setTextColor(0xff999999);
                mTvCtrlBreath.setTextColor(0xffffffff);
                if (mCurrFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(mCurrFragment).commit();
                }
                showColorTabPage();
            }
        });

        mTvCtrlBreath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when the breath tab is already active. This relies on mIsShowColor being
                // true, which the first resume's colour click ensures.
                if (!mIsShowColor) {
                    return;
                }
                mIsShowColor = false;
                mTvCtrlBreath.setTextColor(0xff999999);
                mTvCtrlColor.setTextColor(0xffffffff);
                if (mCurrFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(mCurrFragment).commit();
                }
                mTvCtrlColor.setBackgroundResource(R.drawable.ctrl_dev_color_background);
                mTvCtrlBreath.setBackgroundResource(R.drawable.ctrl_device_breath_tab_background);
                // Page type 16 is the breath page. The cast below requires the factory's fragment
                // for type 16 to be a MoreFragment, which then receives the virtual flag.
                mPageType = 16;
                //显示
                showPage();
                ((MoreFragment) mCurrFragment).setMode(isVirtual);

            }
        });
    }

    private void showColorTabPage() {
        // The colour page's type is derived from the address, the device type found in onCreate
        // and the virtual flag, so the same tab can show different fragments for different
        // devices.
        mPageType = DeviceTypes.resolveDeviceType(deviceAddress, mDevType, isVirtual);
        Log.i("PidData", "Activity--PAGE==" + mPageType);
        mHeaderView.setVisibility(View.VISIBLE);
        showPage();
    }
}
