/*
 * Lets the user create or edit one alarm on a mesh device, chosen by an activity intent that
 * supplies the mesh address, alarm id, time, weekday data and event index. A time picker, four
 * repeat-mode icons with a weekday dialog, and an event dialog fill mCurrHours/mCurrMinutes,
 * mWeekData and mPosition, and every later step reads these fields. Save builds an AlarmBean,
 * stores it in the device's alarm map and hands it to the AlarmDataManager singleton, with this
 * fragment registered as its listener. On the save or status callbacks, saveAlarm sends a time
 * sync, then a delayed 0xE5 mesh command, writes the list through DeviceDao and closes the
 * activity. The failure callbacks put the map back as it was before Save.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.ReQuestAlarmDataListener;
import com.braralor.smartmesh.views.DividerGridItemDecoration;

import java.util.Calendar;

import unnamed.AlarmBean;
import unnamed.AlarmDataManager;
import unnamed.AppUtils;
import unnamed.DeviceDao;
import unnamed.MeshCommands;
import unnamed.MeshDevice;
import unnamed.MeshState;

public class DeviceTimeEditFragment extends BaseFragment implements ReQuestAlarmDataListener{

    private static final String TAG = "DeviceTimeEditFragment";
    private ImageView mIvNeverRepeat;
    private ImageView mIvEveryday;
    private ImageView mIvWorkday;
    private ImageView mIvCustomData;
    private TextView mTvDetailedData;
    private TextView mAlarmEventName;
    private RelativeLayout mChangeEventName;
    private TimePicker mTimePicker;
    private TextView mSaveTime;
    /**
     * Set from the intent, then kept equal to the picker by its change listener; the delayed mesh
     * command reads these fields rather than the bean.
     */
    private int mCurrHours, mCurrMinutes;
    /**
     * One 0x00/0x01 flag per day, turned into an int by AppUtils.fromBits. It stays null until the
     * intent has a "D" extra or a repeat option is tapped, and Save refuses to run while it is
     * null.
     */
    private int[] mWeekData;
    /**
     * Index into the alarm_event_data array, or -1 when no event is chosen. It also becomes
     * AlarmBean.mode, picks the command type, and values above 1 feed AppUtils.getKeyByte.
     */
    private int mPosition;
    private String[] mListEventsData;
    private String[] mListWeekData;
    private int mAlarmId;
    /** The alarm the Save click replaced in device.alarms, put back if the save fails. */
    private AlarmBean mReplacedAlarm;
    private int mMeshAddress;
    private StringBuilder mStringBuilder;
    /**
     * Replaced in onCreateView by the device's type. A value whose bits above the low eight equal
     * 164, 165 or 166 gets the short event dialog with two choices.
     */
    private int mDevType = 160;
    private RelativeLayout mBackView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_edit_edit, container, false);
        initView(view);
        initData();
        initListener();
        setRepeatMode();
        setEventName();
        // Set after the listeners are attached, which is enough because only the event dialog
        // reads it, and only on click. A mesh address missing from MeshState.devices would throw
        // here.
        mDevType = MeshState.devices.get(mMeshAddress).type;
        return view;
    }

    /**
     * Derives the icon state from mWeekData, so it works for intent data and for dialog results
     * alike. A mask of 0x7f selects every day, 0x3e workdays and 0x00 never-repeat, and -1 selects
     * no icon. Any other mask selects custom and lists the days.
     */
    private void setRepeatMode() {
        //Set repetition mode
        if (mWeekData == null) return;
        //每天
        if (AppUtils.fromBits(mWeekData) == 0x7f) {
            mIvEveryday.setImageResource(R.drawable.icon_single_selected);
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        }
        //工作日
        else if (AppUtils.fromBits(mWeekData) == 0x3e) {
            mIvWorkday.setImageResource(R.drawable.icon_single_selected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        }
        //不重复
        else if (AppUtils.fromBits(mWeekData) == 0x00) {
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_selected);
            mTvDetailedData.setText("");
        }
        else if (AppUtils.fromBits(mWeekData) == -1) {
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        }
        //其他
        else {
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_selected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            if (mStringBuilder == null) {
                mStringBuilder = new StringBuilder();
            }
            mStringBuilder.delete(0, mStringBuilder.length());
            if (mListWeekData == null) {
                mListWeekData = SmartMeshApplication.getApp().getResources().getStringArray(R.array.week_data);
            }
            // Appends the week_data name for every entry equal to 0x01. With entries 1 and 3 set,
            // the label becomes "(" + name1 + " " + name3 + " )". The loop assumes week_data has
            // at least as many names as mWeekData has entries.
            for (int i = 0; i < mWeekData.length; i++) {
                if (mWeekData[i] == 0x01) {
                    mStringBuilder.append(mListWeekData[i]).append(" ");
                }
            }
            mTvDetailedData.setText("("+mStringBuilder+")");
        }
    }

    private void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Registers with the AlarmDataManager singleton so that the save callbacks below reach
        // this fragment.
        AlarmDataManager.getInstance().setListener(this);
        //闹钟事件选择  选项
        mChangeEventName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventsDialog();
            }
        });
        //不重复选项
        mIvNeverRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each repeat option creates the seven-entry array on first use, so a new alarm
                // can be saved after a single tap.
                if (mWeekData == null) {
                    mWeekData = new int[7];
                }

                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_selected);

                // All entries cleared gives a mask of 0, which Save treats as a one-shot alarm
                // with a computed date.
                for (int i = 0; i < mWeekData.length; i++) {
                    mWeekData[i] = 0x00;
                }

                mTvDetailedData.setText("");

            }
        });
        //每天选项
        mIvEveryday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeekData == null) {
                    mWeekData = new int[7];
                }

                mIvEveryday.setImageResource(R.drawable.icon_single_selected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);

                // All seven entries set gives the mask that setRepeatMode shows as every day.
                for (int i = 0; i < mWeekData.length; i++) {
                    mWeekData[i] = 0x01;
                }

                mTvDetailedData.setText("");
            }
        });
        //自定义选项
        mIvCustomData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeekData == null) {
                    mWeekData = new int[7];
                }

                mIvCustomData.setImageResource(R.drawable.icon_single_selected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);

                // The icon switches to custom right away, but mWeekData changes only if the dialog
                // is confirmed.
                showWeekDialog();
            }
        });
        //工作日
        mIvWorkday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeekData == null) {
                    mWeekData = new int[7];
                }
                mIvWorkday.setImageResource(R.drawable.icon_single_selected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < mWeekData.length; i++) {
                    mWeekData[i] = 0x01;
                }

                // Clears the first and last entries and leaves the middle five set.
                mWeekData[0] = 0x00;
                mWeekData[6] = 0x00;

                mTvDetailedData.setText("");
            }
        });
        //保存时间
        mSaveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: device offline, no weekday data, then no event.
                // Each one shows its own toast and stops before any state changes.
                if(MeshState.devices.get(mMeshAddress).connectionStatus==ConnectionStatus.OFFLINE){
                    showToast(R.string.alarm_online_reminder);
                    return;
                }

                if (mWeekData == null) {
                    showToast(R.string.choose_week_reminder);
                    return;
                }

                if (mPosition == -1) {
                    showToast(R.string.choose_event_reminder);
                    return;
                }

                // Shows the progress dialog. The failure and status callbacks dismiss it.
                showDialog(getActivity());
                MeshDevice device = MeshState.devices.get(mMeshAddress);
                AlarmBean alarm = new AlarmBean();
                alarm.hours = mCurrHours;
                alarm.minutes = mCurrMinutes;
                alarm.id = mAlarmId;
                alarm.type = AppUtils.fromBits(mWeekData);
                alarm.mode = mPosition;
                alarm.desc = "";
                alarm.enabled = true;
                alarm.groupId = mMeshAddress;
                // A one-shot alarm gets today's date at the chosen time, with seconds zeroed.
                // saveAlarm moves it forward if that moment has already passed.
                if (alarm.type == 0x00) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, alarm.hours);
                    calendar.set(Calendar.MINUTE, alarm.minutes);
                    calendar.set(Calendar.SECOND, 0);
                    alarm.utcMillis = calendar.getTimeInMillis();
                }
                // The alarm must be in device.alarms before saveAlarms runs, because onSaveSuccess
                // looks it up there by id and the failure callbacks put back the alarm it replaced
                // (or remove it).
                mReplacedAlarm = device.alarms.get(mAlarmId);
                device.alarms.put(mAlarmId, alarm);
                // The result comes back asynchronously through onSaveSuccess or onFail.
                AlarmDataManager.getInstance().saveAlarms(false, mMeshAddress, null, alarm.id);
            }
        });
    }

    /**
     * Runs only from the success callbacks. It computes the date fields for one-shot alarms, picks
     * the command type and schedules the mesh command. It then persists the device's whole alarm
     * list and finishes the activity on success.
     */
    private void saveAlarm(AlarmBean alarm, MeshDevice device) {
        //保存修改 同步时间
        MeshCommands.sendTimeSync();
        int commandType;
        if (AppUtils.fromBits(mWeekData) == 0x00) {
            Calendar calendar = Calendar.getInstance();
            //如果不重复闹钟点  小于当前系统时间，将月份、日期 设置为下一次触发时间的月份、日期
            if (System.currentTimeMillis() > alarm.utcMillis) {
                long late = System.currentTimeMillis() - alarm.utcMillis;
                // Whole days late plus one. Example: now 10:00 and alarm 08:00 today gives late =
                // 7,200,000 ms, day = 0 + 1 = 1, so utcMillis moves 86,400,000 ms ahead to 08:00
                // tomorrow. Month is stored 1-based.
                long day = (late / (24 * 3600 * 1000L)) + 1;
                alarm.utcMillis = alarm.utcMillis + day * (24 * 3600 * 1000);
                calendar.setTimeInMillis(alarm.utcMillis);
                alarm.month = calendar.get(Calendar.MONTH) + 1;
                alarm.day = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                calendar.setTimeInMillis(alarm.utcMillis);
                alarm.month = calendar.get(Calendar.MONTH) + 1;
                alarm.day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            // One-shot alarms use 0x80, 0x81 or 0x82 and repeating ones 0x90, 0x91 or 0x92, by
            // mode 0, 1 or anything higher. Every mode above 1 shares 0x82/0x92 and is told apart
            // by the key byte.
            commandType = alarm.mode == 0 ? 0x80 : alarm.mode == 1 ? 0x81 : 0x82;
        } else {
            commandType = alarm.mode == 0 ? 0x90 : alarm.mode == 1 ? 0x91 : 0x92;
        }

        // Sent 300 ms after the time sync. The payload is 0x02, id, command type, month (0 when
        // repeating), day (or the weekday mask when repeating), hours, minutes, 0x00 and a key
        // byte. Example: id 3, mode 1, mask 0x3e, 07:30 gives {0x02, 3, 0x91, 0, 0x3e, 7, 30, 0,
        // getKeyByte(-1)}. The fields are read when the Runnable runs, not when it is posted.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                MeshCommands.sendMeshCommand(mMeshAddress, (byte) 0xE5, new byte[]{0x02,
                        (byte) mAlarmId, (byte) commandType, (byte) (AppUtils.fromBits(mWeekData) != 0x00 ? 0x00 : alarm.month), (byte) (AppUtils.fromBits(mWeekData) != 0x00 ? AppUtils.fromBits(mWeekData) : alarm.day),
                        (byte) mCurrHours, (byte) mCurrMinutes, 0x00, AppUtils.getKeyByte(mPosition > 1 ? mPosition - 2 : -1)});
            }
        }, 300);

        // Runs at once, without waiting for the delayed command, and writes every alarm the device
        // holds in memory.
        long result = DeviceDao.getInstance().updateAlarmList(device);
        // A result of -1 counts as failure. The alarm is dropped from memory (an edited alarm gets
        // its old entry back) and the screen stays open.
        if (result == -1) {
            showToast(getString(R.string.fail));
            restoreReplacedAlarm(device);
            return;
        }else showToast(getString(R.string.success));

        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    /**
     * Intent extras and their defaults: "mesh_address" and "I" default to 0x0001, "H"/"Mi" to the
     * current time, and "D" and "M" to -1, meaning no weekday data and no event.
     */
    private void initData() {
        // Twelve-hour display only; the listener still reports hours from 0 to 23.
        mTimePicker.setIs24HourView(false);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        mMeshAddress = intent.getIntExtra("mesh_address",0x0001);
        mAlarmId = intent.getIntExtra("I", 0x0001);
        int hours = intent.getIntExtra("H", calendar.get(Calendar.HOUR_OF_DAY));
        int minutes = intent.getIntExtra("Mi", calendar.get(Calendar.MINUTE));
        int selectWeek = intent.getIntExtra("D", -1);
        mPosition = intent.getIntExtra("M", -1);

        Log.i(TAG, "mMessAddress==" + mMeshAddress + ",mAlaId" + mAlarmId + ",hours==" + hours + ",minutes=" + minutes);
        mCurrHours = hours;
        mCurrMinutes = minutes;
        mTimePicker.setCurrentHour(hours);
        mTimePicker.setCurrentMinute(minutes);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                mCurrHours = hour;
                mCurrMinutes = minute;
            }
        });

        // Leaving mWeekData null when "D" is absent makes Save demand a repeat choice.
        if (selectWeek != -1) {
            mWeekData = AppUtils.toBits(selectWeek);
        }
    }

    private void initView(View view) {
        mIvNeverRepeat = (ImageView) view.findViewById(R.id.choose_never_repeat);
        mBackView = (RelativeLayout) view.findViewById(R.id.ll_back_view);
        mChangeEventName = (RelativeLayout) view.findViewById(R.id.chose_alarm_task); //闹钟任务重命名活动
        mAlarmEventName = (TextView) view.findViewById(R.id.show_alarm_event_name);
        mSaveTime = (TextView) view.findViewById(R.id.save_alarm);
        mTimePicker = (TimePicker) view.findViewById(R.id.custom_alarm_dialog_time_picker);

        mIvEveryday = (ImageView) view.findViewById(R.id.choose_everyday);
        mIvWorkday = (ImageView) view.findViewById(R.id.choose_work_day);
        mIvCustomData = (ImageView) view.findViewById(R.id.choose_custom);
        mTvDetailedData = (TextView) view.findViewById(R.id.custom_detailed_data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads the event names on every call. A position outside the array would throw here.
     */
    private void setEventName() {
        mListEventsData = getActivity().getResources().getStringArray(R.array.alarm_event_data);
        if (mPosition == -1) {
            mAlarmEventName.setText("");
        } else {
            mAlarmEventName.setText(mListEventsData[mPosition]);
        }
    }

    /**
     * Edit buffer for the weekday dialog, reused and refilled from mWeekData each time the dialog
     * opens.
     */
    int[] dialogWeekData = new int[7];

    private void showWeekDialog() {
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the default alert view.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        // dialogWeekData is an edit buffer, so toggles in the dialog leave mWeekData untouched
        // until confirm. mWeekData is assumed to have at most seven entries, or arraycopy throws.
        System.arraycopy(mWeekData, 0, dialogWeekData, 0, mWeekData.length);
        Window window = dialog.getWindow();
        if (mListWeekData == null) {
            mListWeekData = SmartMeshApplication.getApp().getResources().getStringArray(R.array.week_data);
        }
        if (window != null) {
            window.setContentView(R.layout.dialog_recycler_style_view);
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView listContent = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmWeekAdapter alarmWeekAdapter = new AlarmWeekAdapter();
            listContent.setLayoutManager(new LinearLayoutManager(getActivity()));
            listContent.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppUtils.dpToPx(0.5), 0x99999999));
            listContent.setAdapter(alarmWeekAdapter);
            Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the buffer back and lets setRepeatMode choose the icon from the
                    // result, so confirming all seven days shows as every day, not custom.
                    System.arraycopy(dialogWeekData, 0, mWeekData, 0, dialogWeekData.length);
                    setRepeatMode();
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Same staging pattern as the weekday dialog: choosePosition holds the pick until confirm, and
     * cancel leaves mPosition unchanged.
     */
    private void showEventsDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        choosePosition = mPosition;
        if (mListEventsData == null) {
            mListEventsData = SmartMeshApplication.getApp().getResources().getStringArray(R.array.alarm_event_data);
        }
        if (window != null) {
            // The device types tested here get the shorter layout, matching the two-row count in
            // AlarmEventAdapter.
            if (mDevType >> 8 == 166 || mDevType >> 8 == 165 || mDevType >> 8 == 164) {
                window.setContentView(R.layout.dialog_short_fixed_height_dialog_view);
            } else {
                window.setContentView(R.layout.dialog_fixed_height_view);
            }
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView listContent = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmEventAdapter alarmEventAdapter = new AlarmEventAdapter();
            listContent.setLayoutManager(new LinearLayoutManager(getActivity()));
            listContent.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppUtils.dpToPx(0.5), 0x99999999));
            listContent.setAdapter(alarmEventAdapter);
            Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = choosePosition;
                    setEventName();
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Staged event selection, copied from mPosition when the event dialog opens and back on
     * confirm.
     */
    int choosePosition = 0;


    /**
     * RecyclerView 适配器的定义
     */
    class AlarmWeekAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.adapter_alarm_event_item, null);
            return new AlarmEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AlarmEventViewHolder viewHolder = (AlarmEventViewHolder) holder;
            viewHolder.mAlarmEventName.setText(mListWeekData[position]);
            viewHolder.mAlarmEventSelectedStatus.setImageResource(dialogWeekData[position] == 1 ? R.drawable.device_set_group_selected : R.drawable.icon_single_unselected);
            viewHolder.mAlarmEventSelectedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips one entry and redraws every row. Other rows' icons never
                    // change, but redrawing keeps them matched to the buffer.
                    if (dialogWeekData[position] == 1) {
                        dialogWeekData[position] = 0;
                    } else {
                        dialogWeekData[position] = 1;
                    }
                    AlarmWeekAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            if (mListWeekData == null) return 0;
            return mListWeekData.length;
        }
    }

    /**
     * Row holder shared by both dialog adapters, since both inflate the same item layout.
     */
    class AlarmEventViewHolder extends RecyclerView.ViewHolder {
        TextView mAlarmEventName;
        ImageView mAlarmEventSelectedStatus;

        AlarmEventViewHolder(View itemView) {
            super(itemView);
            mAlarmEventName = (TextView) itemView.findViewById(R.id.alarm_event_name);
            mAlarmEventSelectedStatus = (ImageView) itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }

    /**
     * Single-choice event rows. Tapping a row sets choosePosition and redraws all rows so that
     * only that row shows as selected.
     */
    class AlarmEventAdapter extends RecyclerView.Adapter {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.adapter_alarm_event_item, null);
            return new AlarmEventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AlarmEventViewHolder viewHolder = (AlarmEventViewHolder) holder;
            viewHolder.mAlarmEventSelectedStatus.setImageResource(choosePosition == position ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected);
            viewHolder.mAlarmEventSelectedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePosition = position;
                    AlarmEventAdapter.this.notifyDataSetChanged();
                }
            });
            viewHolder.mAlarmEventName.setText(mListEventsData[position]);
        }

        @Override
        public int getItemCount() {
            if (mListEventsData == null) return 0;
            // For these device types only the first two event names can be chosen.
            if (mDevType >> 8 == 166 || mDevType >> 8 == 165 || mDevType >> 8 == 164) {
                return 2;
            }
            return mListEventsData.length;
        }
    }

    /**
     * Undoes the put made by the save click (an edited alarm gets its old entry back) and rewrites
     * the stored list.
     */
    @Override
    public void onFail(String message) {
        // Dismisses the progress dialog shown by the Save click.
        dismiss();
        restoreReplacedAlarm(MeshState.devices.get(mMeshAddress));
        // Writes the restored in-memory list to storage, so the stored list matches it.
        DeviceDao.getInstance().updateAlarmList(MeshState.devices.get(mMeshAddress));
        showToast(message);
    }

    @Override
    public void onSuccess(SparseArray<AlarmBean> alarms) {

    }

    @Override
    public void onSaveSuccess(int id) {
        MeshDevice device = MeshState.devices.get(mMeshAddress);
        saveAlarm(device.alarms.get(id), device);
    }


    @Override
    public void onChangeAlarmStatusSuccess(AlarmBean alarm) {
        dismiss();
        MeshDevice device = MeshState.devices.get(mMeshAddress);
        saveAlarm(alarm, device);
    }

    @Override
    public void onChangeAlarmStatusFail(AlarmBean alarm, String err) {
        dismiss();
        restoreReplacedAlarm(MeshState.devices.get(mMeshAddress));
        DeviceDao.getInstance().updateAlarmList(MeshState.devices.get(mMeshAddress));
        showToast(err);
    }

    /**
     * A null mReplacedAlarm means the id had no earlier alarm, so the new entry is removed instead
     * of being replaced.
     */
    private void restoreReplacedAlarm(MeshDevice device) {
        if (mReplacedAlarm != null) device.alarms.put(mAlarmId, mReplacedAlarm);
        else device.alarms.remove(mAlarmId);
    }
}
