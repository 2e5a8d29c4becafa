/*
 * Shows the alarms stored on the current mesh as a list sorted by time, lets the user add, edit,
 * switch and delete them, and sends the resulting changes to the devices as mesh commands. The
 * shared state is the mesh's mAlarmBeanSparseArray in MeshState, and mAlarmBeanList is a sorted
 * view of it that reFreshData rebuilds. onResume shows the local copy first and then asks
 * AlarmDataManager for the remote one. The fragment is that manager's listener, so its callbacks
 * replace or edit the sparse array, send the matching command, persist the mesh through NetworkDao
 * and refresh. onDestroy removes the listener again.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import unnamed.MeshCommands;
import unnamed.MeshGroup;
import unnamed.MeshState;
import unnamed.NetworkDao;

/**
 * Alarm list screen for one group address, or for all devices when the address is 0xffff; it
 * receives AlarmDataManager's load, save and status results through ReQuestAlarmDataListener.
 */
public class GroupAlarmFragment extends BaseFragment implements ReQuestAlarmDataListener {

    public View mRootView;

    private ListView mListView;
    /**
     * Created in onResume, so it is null until then; the adapter's getCount guards against that
     * null.
     */
    private List<AlarmBean> mAlarmBeanList;
    private AlarmAdapter mAlarmDataAdapter;


    private ImageView mAddNewAlarm;
    /**
     * Defaults to 0xffff when the starting intent has no "mesh_address" extra, which the rest of
     * the code treats as not tied to one group.
     */
    public int mCurrMeshAddress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        mListView = (ListView) view.findViewById(R.id.alarm_data_list_view);
        mRootView = view;

        mAddNewAlarm = (ImageView) view.findViewById(R.id.add_new_device_alarm);
        mCurrMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);

        Log.i("Alarm_Data", "meshAddress==" + mCurrMeshAddress);


        // Registered here so that results of requests made while the view lives come back to this
        // fragment.
        AlarmDataManager.getInstance().setListener(this);


        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mAlarmDataAdapter = new AlarmAdapter();

        mListView.setAdapter(mAlarmDataAdapter);

        mAddNewAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adding needs the network, because the new alarm is saved through the edit page.
                if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                    showToast(getString(R.string.ty_network_error));
                    return;
                }

                // first free alarm slot in 5..14, 0 when all are taken
                int newId = 0;
                // Only ids 5 to 14 are handed out, so at most ten alarms are created here; for
                // example, with 5 and 6 taken the loop picks 7.
                for (int i = 5; i < 15; i++) {
                    if (MeshState.getInstance().getMesh().mAlarmBeanSparseArray.get(i) == null) {
                        newId = i;
                        break;
                    }
                }


                // newId stays 0 when every slot from 5 to 14 is taken, and the range test turns
                // that into the limit message.
                if (newId > 14 || newId < 5) {
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                } else {
                    Intent intent = new Intent(getActivity(), FourActivity.class);
                    intent.putExtra("page_type", 0);
                    intent.putExtra("I", newId);
                    intent.putExtra("mesh_address", mCurrMeshAddress);
                    startActivity(intent);
                }
            }
        });
        return view;
    }



    /**
     * Rebuilds mAlarmBeanList from the sparse array. An enabled one-time alarm (type 0) that
     * AppUtils.isExpired reports is switched off on the shared bean itself, but this method does
     * not persist that change. Callers must first have created mAlarmBeanList, as onResume does.
     * When the sparse array is null, the list stays empty and the adapter is not notified.
     */
    private void reFreshData() {
        mAlarmBeanList.clear();
        if (MeshState.getInstance().getMesh().mAlarmBeanSparseArray != null) {
            for (int i = 0; i < MeshState.getInstance().getMesh().mAlarmBeanSparseArray.size(); i++) {
                AlarmBean bean = MeshState.getInstance().getMesh().mAlarmBeanSparseArray.valueAt(i);
                if (bean.type == 0 && bean.enabled)
                    bean.enabled = !AppUtils.isExpired(bean);
                mAlarmBeanList.add(bean);
            }
            // Ascending by totalMinutes, so a bean with 450 comes before one with 1320.
            // Collections.sort is stable, so equal values keep the order they had in the sparse
            // array.
            Collections.sort(mAlarmBeanList, new Comparator<AlarmBean>() {
                @Override
                public int compare(AlarmBean lhs, AlarmBean rhs) {
                    return (lhs.totalMinutes - rhs.totalMinutes);
                }
            });

            // Posted with runOnUiThread so that notifyDataSetChanged runs on the main thread,
            // whichever thread called reFreshData.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mAlarmDataAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Without a network this does nothing and the screen keeps the local data. With a network it
     * always requests with 0xffff, whatever mCurrMeshAddress holds.
     */
    private void getRemoteData() {
        AlarmDataManager.getInstance().setListener(this);
        if (NetworkUtil.isNetworkAvailable(getActivity()))
            AlarmDataManager.getInstance().requestAlarms(true, 0xffff);
    }

    @Override
    public void onResume() {
        super.onResume();

        int meshAddress = mCurrMeshAddress;

        // If a specific group was passed but is no longer in MeshState.groups, the screen closes.
        // Otherwise local alarms are shown at once and the remote request follows.
        if (meshAddress != 0xffff&&MeshState.groups.get(meshAddress)==null) {
            getActivity().finish();
        }else {
            if (mAlarmBeanList == null)
                mAlarmBeanList = new ArrayList<>();
            else mAlarmBeanList.clear();
            reFreshData();

            getRemoteData();
        }

    }

    /**
     * The remote result replaces the whole sparse array, so local alarms missing from it are
     * dropped before the mesh is persisted.
     */
    @Override
    public void onSuccess(SparseArray<AlarmBean> alarms) {
        Log.i("Alarm_Data", "AlarmData==" + JSON.toJSONString(alarms));
        MeshState.getInstance().getMesh().mAlarmBeanSparseArray = alarms;
        NetworkDao.getInstance().updateAlarmData(MeshState.getInstance().getMesh());
        mAlarmBeanList.clear();
        reFreshData();
    }

    @Override
    public void onFail(String errorInfo) {
        showToast(errorInfo);
    }


    /**
     * Reached after the delete button's saveAlarms call, whose last argument is the alarm id; that
     * id then removes the alarm locally and on the devices.
     */
    @Override
    public void onSaveSuccess(int index) {

        deleteLocalAlarmData(index);

    }

    /**
     * Stores the confirmed bean under its id, then sends the on or off command that matches its
     * enabled flag, persists and refreshes.
     */
    @Override
    public void onChangeAlarmStatusSuccess(AlarmBean alarmBean) {
        MeshState.getInstance().getMesh().mAlarmBeanSparseArray.put(alarmBean.id, alarmBean);


        if (alarmBean.enabled) {
            changeSwitchStatusOn(alarmBean);

        } else {
            changeAlarmStatusOff(alarmBean);

        }

        NetworkDao.getInstance().updateAlarmData(MeshState.getInstance().getMesh());
        reFreshData();
    }

    /**
     * The switch click flipped enabled before the request, so flipping it again restores the
     * earlier state; the refresh redraws the switch to match.
     */
    @Override
    public void onChangeAlarmStatusFail(AlarmBean alarmBean, String errorInfo) {
        alarmBean.enabled = !alarmBean.enabled;
        NetworkDao.getInstance().updateAlarmData(MeshState.getInstance().getMesh());
        reFreshData();
    }


    /**
     * Marks the stored alarm off, persists, then sends an eight-byte payload to the alarm's group
     * that carries only the alarm id after the leading 1.
     */
    private void changeAlarmStatusOff(AlarmBean clearAlarm) {
        MeshState.getInstance().getMesh().mAlarmBeanSparseArray.get(clearAlarm.id).enabled = false;
        NetworkDao.getInstance().updateAlarmData(MeshState.getInstance().getMesh());

        MeshCommands.sendMeshCommand(clearAlarm.groupId, (byte) 0xE5, new byte[]{1, (byte) clearAlarm.id, 0, 0, 0, 0, 0, 0});
        reFreshData();
    }

    /**
     * A time sync goes out before the alarm command. The stored bean is marked on, but its data is
     * persisted only after the command has been sent.
     */
    private void changeSwitchStatusOn(AlarmBean alarmBean) {


        MeshState.getInstance().getMesh().mAlarmBeanSparseArray.get(alarmBean.id).enabled = true;

        MeshCommands.sendTimeSync();

        // alarm type byte: 0x8x for one-time alarms, 0x9x for repeating ones
        int commandType = 0;
        if (alarmBean.type == 0) {
            Calendar calendar = Calendar.getInstance();
            long now = System.currentTimeMillis();

            // A one-time alarm already in the past moves forward by whole days until it lies
            // ahead. For example, 30 hours late gives timeAdd = 108,000,000 ms, 108,000,000 /
            // 86,400,000 = 1, plus 1 gives 2 days, so the alarm lands 18 hours ahead. The month
            // and day sent come from this shifted time.
            if (now > alarmBean.utcMillis) {
                long timeAdd = now - alarmBean.utcMillis;
                int day = (int) (timeAdd / 86400000L) + 1;
                alarmBean.utcMillis += day * 86400000L;
                calendar.setTimeInMillis(alarmBean.utcMillis);
                // Calendar.MONTH is zero-based, so 1 is added to send months 1 to 12.
                alarmBean.month = calendar.get(Calendar.MONTH) + 1;
                alarmBean.day = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                calendar.setTimeInMillis(alarmBean.utcMillis);
                alarmBean.month = calendar.get(Calendar.MONTH) + 1;
                alarmBean.day = calendar.get(Calendar.DAY_OF_MONTH);
            }

            // Modes 0 and 1 get their own codes, and any mode of 2 or more shares the third code.
            if (alarmBean.mode == 0) {
                commandType = 0x80;
            } else if (alarmBean.mode == 1) {
                commandType = 0x81;
            } else {
                commandType = 0x82;
            }

        } else {

            if (alarmBean.mode == 0) {
                commandType = 0x90;
            } else if (alarmBean.mode == 1) {
                commandType = 0x91;
            } else {
                commandType = 0x92;
            }

        }


        // Byte 0 is 2 here and 1 in the clear and delete commands. For repeating alarms, byte 3 is
        // 0 and byte 4 is the repeat mask. For one-time alarms, bytes 3 and 4 hold month and day.
        // The last byte comes from getKeyByte(event - 2) for events above 1, else from
        // getKeyByte(-1).
        MeshCommands.sendMeshCommand(alarmBean.groupId, (byte) 0xE5, new byte[]{2, (byte) alarmBean.id, (byte) commandType,
                        alarmBean.type != 0 ? 0 : (byte) alarmBean.month, alarmBean.type != 0 ? (byte) alarmBean.type : (byte) alarmBean.day,
                        (byte) (alarmBean.hours), (byte) (alarmBean.minutes), 0, AppUtils.getKeyByte(alarmBean.mode > 1 ? alarmBean.mode - 2 : -1)}
        );

        // A result of -1 from updateAlarmData counts as failure. The method returns before
        // refreshing, but the command has already been sent.
        long res = NetworkDao.getInstance().updateAlarmData(MeshState.getInstance().getMesh());
        if (res == -1) {
            showToast(getString(R.string.fail));
            return;
        }

        showToast(getString(R.string.success));
        reFreshData();
    }

    /**
     * The group id is read from the sparse array before remove, so the command must go out first.
     * index must be present in the array.
     */
    private void deleteLocalAlarmData(int index) {

        MeshCommands.sendMeshCommand(MeshState.getInstance().getMesh().mAlarmBeanSparseArray.get(index).groupId, (byte) 0xE5, new byte[]{1, (byte) index});

        MeshState.getInstance().getMesh().mAlarmBeanSparseArray.remove(index);
        NetworkDao.getInstance().updateAlarmData(MeshState.getInstance().getMesh());
        reFreshData();
    }

    /**
     * Reads mAlarmBeanList directly and uses the row position as the item id.
     */
    class AlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlarmBeanList != null ? mAlarmBeanList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getAlarmBean(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public AlarmBean getAlarmBean(int position) {
            return mAlarmBeanList.get(position);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. Its views are looked up
            // once and kept in the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.adapter_group_alarm_item, null);


                holder = new ViewHolder();
                holder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenu);
                holder.statusSwitch = (SwitchCompat) convertView.findViewById(R.id.alarm_status);
                holder.timeText = (TextView) convertView.findViewById(R.id.alarm_time_data);
                holder.weekText = (TextView) convertView.findViewById(R.id.alarm_week_data);
                holder.eventText = (TextView) convertView.findViewById(R.id.alarm_event);
                holder.groupNameText = (TextView) convertView.findViewById(R.id.group_name);
                holder.editButton = (TextView) convertView.findViewById(R.id.edit_alarm);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AlarmBean alarmBean = mAlarmBeanList.get(position);

            if (alarmBean == null) return convertView;

            // With a groupId of 0 the name text is left as it was. A group deleted since the alarm
            // was set shows an empty name.
            if (alarmBean.groupId!=0) {
                if (alarmBean.groupId == 0xffff) {
                    holder.groupNameText.setText(getString(R.string.all_device));
                } else {
                    MeshGroup group = MeshState.groups.get(alarmBean.groupId);
                    // A group deleted since the alarm was set shows no name.
                    holder.groupNameText.setText(group != null ? group.name : "");
                }
            }


            if (alarmBean.type != 0) {
                holder.statusSwitch.setChecked(alarmBean.enabled);



                StringBuffer buffer = new StringBuffer();
                // Each non-zero entry i of the flags that AppUtils.toBits derives from type adds
                // the weekday name at index i of week_data.
                int[] week = AppUtils.toBits(alarmBean.type);
                for (int i = 0; i < week.length; i++) {
                    if (week[i] != 0) {
                        String[] weekData = getActivity().getResources().getStringArray(R.array.week_data);
                        buffer.append(weekData[i]).append(" ");
                    }

                }
                // mode indexes alarm_event_data, so it must lie within that array's range.
                buffer.append(",  ").append(getResources().getStringArray(R.array.alarm_event_data)[alarmBean.mode]);
                holder.weekText.setText(buffer);
            } else {

                holder.weekText.setText(getString(R.string.never_repeat) + ", " + getResources().getStringArray(R.array.alarm_event_data)[alarmBean.mode]);
                holder.statusSwitch.setChecked(alarmBean.enabled);
            }





            // The flag is flipped before the request. onChangeAlarmStatusSuccess sends the command
            // for the new state, and onChangeAlarmStatusFail flips it back.
            holder.statusSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    alarmBean.enabled = !alarmBean.enabled;                                          //并设置开关状态

                    // The whole list goes along with the changed bean, whose flag has already been
                    // changed inside that list.
                    AlarmDataManager.getInstance().changeAlarmStatus(true, 0, mAlarmBeanList, alarmBean);

                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenu.quickClose();

                    if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                        showToast(getString(R.string.ty_network_error));
                        return;
                    }

                    // The existing id goes in "I" so the edit page works on the same slot.
                    // "mesh_address" carries the alarm's own groupId rather than mCurrMeshAddress.
                    Intent intent = new Intent(getActivity(), FourActivity.class);
                    intent.putExtra("page_type", 0);
                    intent.putExtra("I", alarmBean.id);
                    intent.putExtra("H", alarmBean.hours);
                    intent.putExtra("D", alarmBean.type);
                    intent.putExtra("Mi", alarmBean.minutes);
                    intent.putExtra("M", alarmBean.mode);
                    intent.putExtra("mesh_address", alarmBean.groupId);
                    startActivity(intent);


                }
            });

            // Needs the network. Nothing is removed locally until the save reports success.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenu.quickClose();

                    if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                        showToast(getString(R.string.ty_network_error));
                        return;
                    }

                    // A copy without the bean is saved; the row leaves the list only when
                    // onSaveSuccess deletes the alarm and refreshes.
                    List<AlarmBean> rest = new ArrayList<>(mAlarmBeanList);
                    rest.remove(alarmBean);
                    AlarmDataManager.getInstance().saveAlarms(true, 0, rest, alarmBean.id);
                }
            });
            holder.timeText.setText(AppUtils.formatTime(alarmBean.hours, alarmBean.minutes));
            return convertView;
        }
    }

    /**
     * Clears the singleton manager's listener so that later results do not reach a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmDataManager.getInstance().setListener(null);
    }

    /**
     * Holds the row views that getView finds once per inflated row and reuses for recycled rows.
     */
    static class ViewHolder {
        SwipeMenuLayout swipeMenu;
        SwitchCompat statusSwitch;
        TextView timeText;
        TextView weekText;
        TextView eventText;
        TextView editButton;
        TextView deleteButton;
        TextView  groupNameText;

    }


}
