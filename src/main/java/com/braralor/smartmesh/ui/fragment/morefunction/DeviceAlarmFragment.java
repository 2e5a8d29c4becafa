/*
 * Shows and edits the alarms stored on one mesh device, chosen by the "mesh_address" intent extra.
 * Each resume copies the device's alarms from MeshState.devices into a list sorted by time. It
 * then asks AlarmDataManager for the remote set, whose onSuccess callback replaces the device's
 * alarm map, stores it through DeviceDao and redraws the list. A row's switch or delete button
 * goes to AlarmDataManager first, and only its success callbacks send the mesh command and change
 * the local map; a failed toggle flips the flag back. New and edited alarms are opened in
 * FourActivity.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.ui.activity.FourActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.ReQuestAlarmDataListener;
import com.braralor.smartmesh.views.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AlarmBean;
import unnamed.AlarmDataManager;
import unnamed.AppUtils;
import unnamed.DeviceDao;
import unnamed.MeshCommands;
import unnamed.MeshDevice;
import unnamed.MeshState;

/**
 * Becomes AlarmDataManager's listener in getRemoteData and stops being one in onDestroy. In this
 * class, alarm mesh commands are sent only from its callbacks.
 */
public class DeviceAlarmFragment extends BaseFragment implements ReQuestAlarmDataListener {
    private MeshDevice mCurrDevice;
    private ListView mListView;
    public View mRootView;
    private ImageView mAddNewAlarm;
    private AlarmAdapter mAlarmDataAdapter;
    /**
     * Null until the first onResume with a known device. After that, onResume and reFreshData
     * reuse it, clearing and refilling it, and the adapter reads from it.
     */
    private List<AlarmBean> mAlarmBeanList;
    private int mMeshAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        mListView = (ListView) view.findViewById(R.id.alarm_data_list_view);
        mRootView = view;
        mAddNewAlarm = (ImageView) view.findViewById(R.id.add_new_device_alarm);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Falls back to address 0x01 when the intent has no "mesh_address" extra.
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0x01);
        mAlarmDataAdapter = new AlarmAdapter();
        mListView.setAdapter(mAlarmDataAdapter);
        // This is null when the address has no entry in MeshState.devices; onResume then skips
        // loading and shows an empty list, and add-alarm does nothing.
        mCurrDevice = MeshState.devices.get(mMeshAddress);
        mAddNewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                    showToast(getString(R.string.ty_network_error));
                    return;
                }
                if (mCurrDevice == null) return;
                // Picks the lowest free alarm id from 1 to 4; with ids 1 and 2 in use, id becomes
                // 3. If all four are taken, the loop ends with id still 0 and the limit toast is
                // shown.
                int id = 0;
                for (int i = 1; i < 5; i++) {
                    if (mCurrDevice.alarms.get(i) == null) {
                        id = i;
                        break;
                    }
                }
                if (id >= 5 || id == 0) {
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                    return;
                }
                Intent intent = new Intent(getActivity(), FourActivity.class);
                intent.putExtra("page_type", 1);
                intent.putExtra("I", id);
                intent.putExtra("mesh_address", mMeshAddress);
                // A new alarm is opened with T set to 0 and no time extras, unlike the edit
                // button, which passes the alarm's current fields.
                intent.putExtra("T", 0);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enabled one-time alarms (type 0) that have expired are switched off in place, on the
        // same bean objects the device's map holds.
        if (mCurrDevice != null) {
            if (null == mAlarmBeanList) {
                mAlarmBeanList = new ArrayList<>();
            } else {
                mAlarmBeanList.clear();
            }
            for (int i = 0; i < mCurrDevice.alarms.size(); i++) {
                AlarmBean alarmBean = mCurrDevice.alarms.valueAt(i);
                if (alarmBean.type == 0 && alarmBean.enabled) {
                    alarmBean.enabled = !AppUtils.isExpired(alarmBean);
                }
                mAlarmBeanList.add(alarmBean);
            }
            // Rows are ordered by ascending totalMinutes.
            Collections.sort(mAlarmBeanList, new Comparator<AlarmBean>() {
                @Override
                public int compare(AlarmBean o1, AlarmBean o2) {
                    return (o1).totalMinutes - (o2).totalMinutes;
                }
            });
            // The local list is shown first; the remote request answers later through onSuccess or
            // onFail.
            getRemoteData();
        }
        // Also runs when there is no device, and then getCount returns 0 for the null list.
        mAlarmDataAdapter.notifyDataSetChanged();
    }

    private void getRemoteData() {
        AlarmDataManager.getInstance().setListener(this);
        AlarmDataManager.getInstance().requestAlarms(false, mMeshAddress);
    }

    @Override
    public void onSuccess(SparseArray<AlarmBean> sparseArray) {
        reFreshData(sparseArray);
    }

    /**
     * Makes the given array the device's alarm map and rebuilds the sorted list from it, using the
     * same expiry check as onResume. It then saves the device through DeviceDao and redraws.
     * onSuccess calls it, and so does every local change, each passing mCurrDevice.alarms back in.
     */
    private void reFreshData(SparseArray<AlarmBean> sparseArray) {
        MeshState.devices.get(mMeshAddress).alarms = sparseArray;
        mAlarmBeanList.clear();
        for (int j = 0; j < sparseArray.size(); j++) {
            if (sparseArray.valueAt(j).type == 0 && sparseArray.valueAt(j).enabled) {
                sparseArray.valueAt(j).enabled = !AppUtils.isExpired(sparseArray.valueAt(j));
            }
            Log.i("Alarm_Data", "id=" + sparseArray.valueAt(j).id + "isOpen==" + sparseArray.valueAt(j).enabled);
            mAlarmBeanList.add(sparseArray.valueAt(j));
        }
        Collections.sort(mAlarmBeanList, new Comparator<AlarmBean>() {
            @Override
            public int compare(AlarmBean o1, AlarmBean o2) {
                return (o1).totalMinutes - (o2).totalMinutes;
            }
        });
        DeviceDao.getInstance().updateAlarmList(MeshState.devices.get(mMeshAddress));
        // The adapter is notified through runOnUiThread, so it happens on the UI thread whichever
        // thread delivered the data.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAlarmDataAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFail(String errorInfo) {
        showToast(errorInfo);
    }

    @Override
    public void onSaveSuccess(int id) {
        // The alarm is dropped from the device map and the list, and the delete command is sent,
        // only after the save succeeds.
        deleteAlarm(id);
        showToast(getString(R.string.success));
    }

    @Override
    public void onChangeAlarmStatusSuccess(AlarmBean bean) {
        // bean.enabled already holds the new state, because the switch listener set it before
        // making the request.
        if (bean.enabled) {
            changeAlarmStatusOn(bean);
        } else {
            changeAlarmStatusOff(bean);
        }
    }

    @Override
    public void onChangeAlarmStatusFail(AlarmBean bean, String errorInfo) {
        showToast(errorInfo);
        // Restores the state from before the toggle and redraws, so the switch shows the old state
        // again.
        bean.enabled = !bean.enabled;
        mCurrDevice.alarms.put(bean.id, bean);
        reFreshData(mCurrDevice.alarms);
    }

    private void changeAlarmStatusOff(AlarmBean bean) {
        // Marks the stored alarm off and sends the off payload: 0x01, the id, then six zero bytes.
        // It then saves and redraws at once; unlike the on path, nothing is delayed.
        mCurrDevice.alarms.get(bean.id).enabled = false;
        MeshCommands.sendMeshCommand(mMeshAddress, (byte) 0xe5, new byte[]{0x01, (byte) bean.id,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
        DeviceDao.getInstance().updateAlarmList(mCurrDevice);
        reFreshData(mCurrDevice.alarms);
    }

    /**
     * Sends a time sync, marks the alarm on and refreshes a one-time alarm's month and day, then
     * picks a command byte from type and mode. The alarm payload is posted 320 ms later on
     * MeshState.mainHandler. The local save and redraw happen at once, before the posted command
     * runs.
     */
    private void changeAlarmStatusOn(final AlarmBean alarm) {
        MeshCommands.sendTimeSync();
        MeshState.devices.get(mMeshAddress).alarms.get(alarm.id).enabled = true;
        final int commandType;
        int command;
        if (alarm.type == 0) {//一次性
            Calendar time = Calendar.getInstance();
            if (System.currentTimeMillis() > alarm.utcMillis) {
                // move the one-time alarm forward by whole days until it lies in the future
                long daysPast = (System.currentTimeMillis() - alarm.utcMillis) / (24 * 60 * 60 * 1000);
                // For example, an alarm 2.5 days in the past gives daysPast = 2 and moves forward 3
                // days, landing half a day ahead at the same time of day.
                alarm.utcMillis += (daysPast + 1) * (24 * 60 * 60 * 1000);
                time.setTimeInMillis(alarm.utcMillis);
                // Calendar.MONTH is zero-based (January is 0), so 1 is added to send months 1 to 12
                // as the editor does.
                alarm.month = time.get(Calendar.MONTH) + 1;
                alarm.day = time.get(Calendar.DATE);
            } else {
                time.setTimeInMillis(alarm.utcMillis);
                alarm.month = time.get(Calendar.MONTH) + 1;
                alarm.day = time.get(Calendar.DATE);
            }
            // Mode 0, mode 1 and any higher mode give 0x80, 0x81 and 0x82 for one-time alarms;
            // weekly alarms get 0x90, 0x91 and 0x92 below.
            if (alarm.mode == 0) {
                command = 0x80;
            } else if (alarm.mode == 1) {
                command = 0x81;
            } else {
                command = 0x82;
            }
            commandType = command;
        } else {
            if (alarm.mode == 0) {
                command = 0x90;
            } else if (alarm.mode == 1) {
                command = 0x91;
            } else {
                command = 0x92;
            }
            commandType = command;
        }

        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Weekly alarms send 0 and their type (the weekday bits) where one-time alarms
                // send month and day. For example, a weekly alarm with type 5 and mode 1 at 7:30
                // sends 0x02, id, 0x91, 0, 5, 7, 30, 0 and getKeyByte(-1). Modes above 1 pass mode
                // - 2 to getKeyByte instead.
                MeshCommands.sendMeshCommand(mMeshAddress, (byte) 0xe5,
                        new byte[]
                                {
                                        (byte) 0x02,
                                        (byte) alarm.id,
                                        (byte) commandType,
                                        (byte) (alarm.type != 0 ? 0x00 : alarm.month),
                                        (byte) (alarm.type != 0 ? alarm.type : alarm.day),
                                        (byte) alarm.hours,
                                        (byte) alarm.minutes,
                                        0x00,
                                        AppUtils.getKeyByte(alarm.mode > 1 ? alarm.mode - 2 : -1)
                                }
                );
            }
        }, 320);
        DeviceDao.getInstance().updateAlarmList(mCurrDevice);
        reFreshData(mCurrDevice.alarms);
    }

    /**
     * Called only from onSaveSuccess, after the shortened list has been saved. Removes the alarm
     * locally, sends 0x01 with the id, then saves and redraws.
     */
    private void deleteAlarm(int id) {
        MeshState.devices.get(mMeshAddress).alarms.remove(id);
        MeshCommands.sendMeshCommand(mMeshAddress, (byte) 0xe5, new byte[]{0x01, (byte) id});
        DeviceDao.getInstance().updateAlarmList(mCurrDevice);
        reFreshData(mCurrDevice.alarms);
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip findViewById.
     */
    static class AlarmViewHolder {
        TextView timeText, weekText, eventText, editButton, deleteButton;
        SwitchCompat statusSwitch;
        SwipeMenuLayout swipeMenu;
    }

    class AlarmAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getAlarmBean(position);
        }

        @Override
        public int getCount() {
            // Returns zero before the first load, so the list can be attached in onCreateView
            // before any data exists.
            return mAlarmBeanList != null ? mAlarmBeanList.size() : 0;
        }

        public AlarmBean getAlarmBean(int p) {
            return mAlarmBeanList.get(p);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AlarmViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.adapter_device_alarm_item, null);
                holder = new AlarmViewHolder();
                holder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenu);
                holder.statusSwitch = (SwitchCompat) convertView.findViewById(R.id.alarm_status);
                holder.timeText = (TextView) convertView.findViewById(R.id.alarm_time_data);
                holder.weekText = (TextView) convertView.findViewById(R.id.alarm_week_data);
                holder.eventText = (TextView) convertView.findViewById(R.id.alarm_event);
                holder.editButton = (TextView) convertView.findViewById(R.id.edit_alarm);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(holder);
            } else {
                holder = (AlarmViewHolder) convertView.getTag();
            }
            final AlarmBean alarm = mAlarmBeanList.get(position);
            if (null == alarm) {
                return convertView;
            }

            // The old listener is removed before setChecked. Otherwise a recycled row would fire
            // it with this row's state and send a status change for the wrong alarm.
            holder.statusSwitch.setOnCheckedChangeListener(null);

            holder.statusSwitch.setChecked(alarm.enabled);
            if (alarm.type != 0) {//每周
                StringBuffer sb = new StringBuffer();
                // Each nonzero entry of toBits(type) adds the weekday name at the same index of
                // week_data.
                int[] week = AppUtils.toBits(alarm.type);
                for (int i = 0; i < week.length; i++) {
                    if (week[i] != 0) {
                        sb.append(getActivity().getResources().getStringArray(R.array.week_data)[i]).append(" ");
                    }
                }
                sb.append(",  ");
                // alarm.mode is used directly as an index into alarm_event_data, so it must lie
                // within that array.
                sb.append(getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]);
                holder.weekText.setText(sb);
            } else {//一次
                String str = getString(R.string.never_repeat) +
                        ", " +
                        getResources().getStringArray(R.array.alarm_event_data)[alarm.mode];
                holder.weekText.setText(str);
            }
            holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                        showToast(getString(R.string.ty_network_error));
                        return;
                    }
                    if (mCurrDevice.connectionStatus == ConnectionStatus.OFFLINE) {
                        showToast(getString(R.string.alarm_online_reminder));
                        return;
                    }
                    // The flag is set before the request, and onChangeAlarmStatusFail reverts it
                    // if the manager reports failure.
                    alarm.enabled = isChecked;
                    // Stops for a row whose id is no longer in the device's map.
                    if (MeshState.devices.get(mMeshAddress).alarms.get(alarm.id) == null) {
                        return;
                    }
                    AlarmDataManager.getInstance().changeAlarmStatus(false, mMeshAddress, mAlarmBeanList, alarm);
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the swipe menu before any check, so it is closed even when the
                    // network check stops the edit.
                    holder.swipeMenu.quickClose();
                    if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                        showToast(getString(R.string.ty_network_error));
                        return;
                    }
                    Intent intent = new Intent(getActivity(), FourActivity.class);
                    intent.putExtra("page_type", 1);
                    intent.putExtra("I", alarm.id);
                    intent.putExtra("H", alarm.hours);
                    intent.putExtra("D", alarm.type);
                    intent.putExtra("Mi", alarm.minutes);
                    intent.putExtra("M", alarm.mode);
                    intent.putExtra("mesh_address", mMeshAddress);
                    startActivity(intent);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenu.quickClose();
                    if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                        showToast(getString(R.string.ty_network_error));
                        return;
                    }
                    // Deleting needs both network and an online device, the same checks the switch
                    // makes.
                    if (mCurrDevice.connectionStatus == ConnectionStatus.OFFLINE) {
                        showToast(R.string.device_offline_not_set);
                        return;
                    }
                    // A copy without this alarm is saved; onSaveSuccess then clears it from the
                    // device and the list.
                    List<AlarmBean> rest = new ArrayList<>(mAlarmBeanList);
                    rest.remove(alarm);
                    AlarmDataManager.getInstance().saveAlarms(false, mMeshAddress, rest, alarm.id);
                }
            });
            holder.timeText.setText(AppUtils.formatTime(alarm.hours, alarm.minutes));
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener set in getRemoteData, so later callbacks no longer reach this
        // destroyed fragment.
        AlarmDataManager.getInstance().setListener(null);
    }
}
