/*
 * Shows the day and night schedules of the mesh, a group or a device (picked by the mesh_address
 * extra), lets the user switch each one on or off, and opens the edit screen for either. onResume
 * first shows the copy cached in MeshState, then asks DayNightDataManager for the stored copy by
 * netId; getDataSuccess replaces the bean, writes it back to MeshState and the matching DAO, and
 * redraws. A switch tap flips powerOn or online and saves through the manager; the success
 * callback sends the matching mesh command, and the fail callback flips the flag back. Day values
 * are kept in brightness, temperature, saturation and powerOn, night values in mode, speed, scene
 * and online.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.FourActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.DayAndNightDataListener;

import unnamed.AppUtils;
import unnamed.DayNightDataManager;
import unnamed.DeviceDao;
import unnamed.DeviceStatus;
import unnamed.GroupDao;
import unnamed.MeshCommands;
import unnamed.MeshState;
import unnamed.NetworkDao;

public class DayAndNightFragment extends BaseFragment implements DayAndNightDataListener {

    public static final String TAG = "DayAndNightFragment";
    int mMeshAddress;
    DeviceStatus mDayNightBean;
    TextView mTvDayStartTime, mTvNightStartTime, mTvDayDurTime, mTvNightDurTime;
    ImageView mIvDaySwitch, mIvNightSwitch;
    /**
     * Key for DayNightDataManager calls: empty for the mesh, the group's groupId as text, or the
     * device's devId. It is set in onResume, which runs before the switches can be tapped.
     */
    private String mNetId;
    View mViewDayDurtime, mViewNightDurtime;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_day_and_night, container, false);

        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);

        initView(view);
        // A time sync is sent here and again on each onResume.
        MeshCommands.sendTimeSync();
        DayNightDataManager.getInstance().setListener(this);
        return view;
    }

    View mDaySet, mNightSet;

    private void initView(View view) {

        mTvDayStartTime = (TextView) view.findViewById(R.id.day_start_time);
        mTvDayDurTime = (TextView) view.findViewById(R.id.day_dur_time);

        mIvDaySwitch = (ImageView) view.findViewById(R.id.day_switch);
        mIvNightSwitch = (ImageView) view.findViewById(R.id.night_switch);

        mTvNightDurTime = (TextView) view.findViewById(R.id.night_dur_time);

        mTvNightStartTime = (TextView) view.findViewById(R.id.night_start_time);
        mViewDayDurtime = view.findViewById(R.id.view_day_durtime);
        mViewNightDurtime = view.findViewById(R.id.view_night_durtime);

        mDaySet = view.findViewById(R.id.view_day);
        mNightSet = view.findViewById(R.id.view_night);

        mDaySet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSetDay();
            }
        });

        mNightSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSetNight();
            }
        });
        //同步白天开关状态
        mIvDaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDaySwitchStatus();
            }
        });
        //同步夜晚开关状态
        mIvNightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeNightSwitchStatus();
            }
        });
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    private void loadView() {
        // Nothing is drawn until a bean exists, so an empty schedule leaves the layout as
        // inflated.
        if (mDayNightBean == null) return;
        mIvDaySwitch.setImageResource(mDayNightBean.powerOn ? R.drawable.icon_day_switch_open : R.drawable.icon_day_switch_close);
        mIvNightSwitch.setImageResource(mDayNightBean.online ? R.drawable.icon_night_switch_open : R.drawable.icon_night_switch_close);
        // An hour field of -1 blanks the start label, while a duration of -1 hides its whole row
        // instead.
        mTvDayStartTime.setText(mDayNightBean.brightness == -1 ? "" : AppUtils.formatTime(mDayNightBean.brightness, mDayNightBean.temperature));
        mTvNightStartTime.setText((mDayNightBean.mode == -1) ? "" : (AppUtils.formatTime(mDayNightBean.mode, mDayNightBean.speed)));
        if (mDayNightBean.saturation == -1) {
            mViewDayDurtime.setVisibility(View.GONE);
        } else {
            mViewDayDurtime.setVisibility(View.VISIBLE);
            mTvDayDurTime.setText(Integer.toString(mDayNightBean.saturation));
        }
        if (mDayNightBean.scene == -1) {
            mViewNightDurtime.setVisibility(View.GONE);
        } else {
            mViewNightDurtime.setVisibility(View.VISIBLE);
            mTvNightDurTime.setText(Integer.toString(mDayNightBean.scene));
        }
    }

    //设置日出
    void startSetDay() {
        // Opens the editor with the mesh_address and isDay extras that DayAndNightEditFragment
        // reads; coming back here runs onResume, which reloads the edited values.
        Intent intent = new Intent(getActivity(), FourActivity.class);
        intent.putExtra("page_type", 5);
        intent.putExtra("mesh_address", mMeshAddress);
        intent.putExtra("isDay", true);
        getActivity().startActivity(intent);
    }

    //设置日落
    void startSetNight() {
        Intent intent = new Intent(getActivity(), FourActivity.class);
        intent.putExtra("page_type", 5);
        intent.putExtra("mesh_address", mMeshAddress);
        intent.putExtra("isDay", false);
        getActivity().startActivity(intent);
    }

    /**
     * Reads the cached bean by reference from MeshState: 0xffff for the mesh, above 0x8000 and
     * below 0xffff for groups, and any other value for devices.
     */
    private void initData() {
        if (mMeshAddress == 0xffff) {

            mDayNightBean = MeshState.getInstance().getMesh().mDayNightBean;

        } else if (mMeshAddress < 0xffff && mMeshAddress > 0x8000) {
            mDayNightBean = MeshState.getInstance().groups.get(mMeshAddress).statusInfo;
        } else {
            mDayNightBean = MeshState.getInstance().devices.get(mMeshAddress).dayNightBean;
        }
    }

    /**
     * A day schedule can be toggled only once its start hour and minute are set.
     */
    private void changeDaySwitchStatus() {
        if (mDayNightBean == null || mDayNightBean.temperature == -1 || mDayNightBean.brightness == -1) {
            showToast(getResources().getString(R.string.please_input_reasonable));
            return;
        }
        // The flag is flipped before the save starts; saveDataFail flips it back, so after either
        // callback the icon matches the saved state.
        mDayNightBean.powerOn = !mDayNightBean.powerOn;
        showDialog(getActivity());
        DayNightDataManager.getInstance().saveSunrise(mNetId, mDayNightBean, true);
    }

    private void changeNightSwitchStatus() {
        if (mDayNightBean == null || mDayNightBean.speed == -1 || mDayNightBean.mode == -1) {
            showToast(getResources().getString(R.string.please_input_reasonable));
            return;
        }
        mDayNightBean.online = !mDayNightBean.online;
        showDialog(getActivity());
        DayNightDataManager.getInstance().saveSunrise(mNetId, mDayNightBean, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        initData();
        loadView();
        if (mMeshAddress == 0xffff) {
            mNetId = "";
        } else if (mMeshAddress > 0x8000 && mMeshAddress < 0xffff) {
            mNetId = Long.toString(MeshState.groups.get(mMeshAddress).groupId);
        } else {
            mNetId = MeshState.devices.get(mMeshAddress).devId;
        }
        // Registers again on every resume, because the edit screen registers itself with the same
        // manager while it is open.
        DayNightDataManager.getInstance().setListener(this);
        // The reply arrives in getDataSuccess, which overwrites the cached bean and its local
        // copy.
        DayNightDataManager.getInstance().requestSunrise(mNetId);
        MeshCommands.sendTimeSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void saveDataSuccess(boolean isDay) {
        if (isDay) {
            if (mDayNightBean.powerOn) {
                MeshCommands.sendTimerOff(mDayNightBean.brightness, mDayNightBean.temperature, mDayNightBean.saturation, mMeshAddress);
            } else {
                MeshCommands.sendTimerListRequest(mMeshAddress);
            }
        } else {
            if (mDayNightBean.online) {
                MeshCommands.sendTimerOn(mDayNightBean.mode, mDayNightBean.speed, mDayNightBean.scene, mMeshAddress);
            } else {
                MeshCommands.sendTimerQuery(mMeshAddress);
            }
        }
        dismiss();
        reFreshData(mDayNightBean);
    }


    @Override
    public void saveDataFail(String msg, boolean isDay) {
        if (isDay) {
            mDayNightBean.powerOn = !mDayNightBean.powerOn;
        } else {
            mDayNightBean.online = !mDayNightBean.online;
        }
        dismiss();
        reFreshData(mDayNightBean);
    }

    @Override
    public void getDataSuccess(DeviceStatus deviceStatusBean) {
        reFreshData(deviceStatusBean);
        dismiss();
    }

    @Override
    public void getDataFail(String msg) {
        showToast(msg);
        dismiss();
    }

    /**
     * Replaces the bean, writes it into the MeshState slot chosen by mMeshAddress, persists it
     * with NetworkDao, GroupDao or DeviceDao, and redraws. For example, address 0x8003 updates
     * groups entry 0x8003 and calls GroupDao.updateGroupScene.
     */
    private void reFreshData(DeviceStatus deviceStatusBean) {
        mDayNightBean = deviceStatusBean;
        if (mMeshAddress == 0xffff) {
            MeshState.getInstance().getMesh().mDayNightBean = mDayNightBean;
            NetworkDao.getInstance().updateDayNightData(MeshState.getInstance().getMesh());

        } else if (mMeshAddress < 0xffff && mMeshAddress > 0x8000) {
            MeshState.groups.get(mMeshAddress).statusInfo = mDayNightBean;
            GroupDao.getInstance().updateGroupScene(MeshState.groups.get(mMeshAddress));
        } else {
            MeshState.devices.get(mMeshAddress).dayNightBean = mDayNightBean;
            DeviceDao.getInstance().updateDayNight(MeshState.devices.get(mMeshAddress));
        }
        loadView();
    }
}
