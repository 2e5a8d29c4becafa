/*
 * Edits one alarm for a mesh address: it reads the alarm's id, time, repeat days and event from
 * the launching intent, lets the user change them, and on Save hands a new AlarmBean to
 * AlarmDataManager. mWeekData holds seven 0/1 day slots shared by the four repeat-option clicks,
 * the custom-day dialog and setRepeatMode, and mPosition holds the chosen event index shared by
 * the event dialog and setEventName. Save caches the bean in the mesh's alarm SparseArray before
 * asking AlarmDataManager to change the status. This fragment is registered as that manager's
 * listener, so its success callbacks call saveNewAlarm, which sends the mesh command and persists
 * the mesh, while the failure callback restores the cache. Both dialogs edit scratch state
 * (dialogWeekData, choosePosition) that only their Confirm button copies back.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.tuya.smart.android.common.utils.NetworkUtil;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.ReQuestAlarmDataListener;
import com.braralor.smartmesh.views.DividerGridItemDecoration;

import java.util.Calendar;

import unnamed.NetworkDao;
import unnamed.AlarmDataManager;
import unnamed.AlarmBean;
import unnamed.MeshState;
import unnamed.DeviceTypes;
import unnamed.AppUtils;
import unnamed.MeshCommands;

/**
 * Implements ReQuestAlarmDataListener so AlarmDataManager can report the result of the change
 * started by Save; initListener registers this instance.
 */
public class GroupTimeEditFragment extends BaseFragment implements ReQuestAlarmDataListener {
    private static final String TAG = "GroupTimeEditFragment";
    private RelativeLayout mBackView;
    private RelativeLayout mChangeEventName;
    private TextView mAlarmEventName;
    private TextView mSaveTime;
    private TimePicker mTimePicker;
    private int mMeshAddress;   //蓝牙地址
    /**
     * Index of the chosen event in alarm_event_data; -1 means none, which setEventName shows as
     * empty text and Save rejects with a toast.
     */
    private int mPosition = -1;
    private String[] mListEventsData;  //事件集合数据
    private String[] mListWeekData;   //星期集合数据
    private int[] mWeekData;  //提醒模式数据
    private ImageView mIvEveryday;
    private ImageView mIvWorkday;
    private ImageView mIvCustomData;
    private ImageView mIvNeverRepeat;
    private TextView mTvDetailedData;
    private StringBuilder mStringBuilder;
    /**
     * Alarm id from the intent; it is the key of the cached bean and is sent as the second payload
     * byte.
     */
    private int mAlarmId;
    /**
     * Hour (0 to 23) and minute last chosen, seeded from the intent and updated on every picker
     * change; Save and the payload use these rather than reading the picker.
     */
    private int mCurrHours;
    private int mCurrMinutes;
    /**
     * Replaced in onCreateView by the upper byte of the device type; values 164, 165 and 166 (0xA4
     * to 0xA6) shorten the event dialog to two entries.
     */
    private int mGroupType = 160;
    /** The alarm the Save click replaced in the cache, put back if the change fails. */
    private AlarmBean mReplacedAlarm;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_edit_edit, container, false);
        initView(view);
        // initData must run before setRepeatMode and setEventName, because it fills mWeekData and
        // mPosition, which they draw.
        initData();
        initListener();
        setRepeatMode();
        setEventName();
        // Shifting right by 8 keeps the upper byte, so a device type of 0xA512 gives 0xA5, which
        // is 165. Only the event dialog and its adapter read this, and they run on later clicks.
        mGroupType = DeviceTypes.getDeviceTypeByAddress(mMeshAddress) >> 8;
        return view;
    }

    /**
     * 根据报警数据的不同状态来加载不同的重复模式数据
     */
    private void setRepeatMode() {
        // With no repeat data from the intent, no option is marked and the label keeps its layout
        // text.
        if (mWeekData == null) {
            return;
        }
        // The everyday click sets all seven slots and this branch matches 0x7f (binary 1111111);
        // the workday click clears slots 0 and 6 and the next branch matches 0x3e (binary
        // 0111110).
        if (AppUtils.fromBits(mWeekData) == 0x7f) {
            mIvEveryday.setImageResource(R.drawable.icon_single_selected);
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        } else if (AppUtils.fromBits(mWeekData) == 0x3e) {
            mIvWorkday.setImageResource(R.drawable.icon_single_selected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        } else if (AppUtils.fromBits(mWeekData) == 0) {
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_selected);
            mTvDetailedData.setText("");
        } else if (AppUtils.fromBits(mWeekData) == -1) {
            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            mTvDetailedData.setText("");
        } else {

            mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
            mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
            mIvCustomData.setImageResource(R.drawable.icon_single_selected);
            mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
            if (mStringBuilder == null) {
                mStringBuilder = new StringBuilder();
            }
            // The builder is kept between calls, so it is emptied before each new label.
            mStringBuilder.delete(0, mStringBuilder.length());
            // Loaded lazily; showWeekDialog may already have loaded it.
            if (mListWeekData == null) {
                mListWeekData = SmartMeshApplication.getApp().getResources().getStringArray(R.array.week_data);
            }
            // Slot i is named by week_data[i], so that array needs at least as many entries as
            // mWeekData has slots.
            for (int i = 0; i < mWeekData.length; i++) {
                if (mWeekData[i] == 1) {
                    mStringBuilder.append(mListWeekData[i]).append(" ");
                }
            }
            mTvDetailedData.setText("(" + mStringBuilder + ")");
        }
    }

    private void initListener() {

        // Registering this fragment routes the results of changeAlarmStatus back to
        // onChangeAlarmStatusSuccess, onChangeAlarmStatusFail and the other callbacks below.
        AlarmDataManager.getInstance().setEnabled(true);
        AlarmDataManager.getInstance().setListener(this);
        //返回上一级
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        //改变事件
        mChangeEventName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventsDialog();
            }
        });
        //永不
        mIvNeverRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each repeat click creates the seven-slot array on first use, since the intent
                // may have carried no repeat data.
                if (mWeekData == null) {
                    mWeekData = new int[7];
                }
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_selected);
                // All slots at zero is the never-repeat pattern that Save turns into a one-shot
                // alarm with a date.
                for (int i = 0; i < mWeekData.length; i++) {
                    mWeekData[i] = 0;
                }
                mTvDetailedData.setText("");
            }
        });
        //每天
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
                for (int i = 0; i < mWeekData.length; i++) {
                    mWeekData[i] = 1;
                }
                mTvDetailedData.setText("");
            }
        });
        //自定义
        mIvCustomData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom dialog copies mWeekData into its scratch array as it opens, so the
                // array has to exist first.
                if (mWeekData == null) {
                    mWeekData = new int[7];
                }
                mIvCustomData.setImageResource(R.drawable.icon_single_selected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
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
                    mWeekData[i] = 1;
                }
                // Clearing the first and last slot leaves slots 1 to 5 set.
                mWeekData[0] = 0;
                mWeekData[6] = 0;
                mTvDetailedData.setText("");
            }
        });
        //保存
        mSaveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order (network, repeat days, event); each failure shows a
                // toast and returns before anything is cached or sent.
                boolean isNetworkConnected = NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp());
                if (!isNetworkConnected) {
                    showToast(getString(R.string.ty_network_error));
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

                // The progress dialog opened here is closed by saveNewAlarm, onFail or
                // onChangeAlarmStatusFail.
                showDialog(getActivity());
                AlarmBean alarmBean = new AlarmBean();
                alarmBean.hours = mCurrHours;
                alarmBean.minutes = mCurrMinutes;
                alarmBean.id = mAlarmId;
                // type holds the packed week value; 0 means the alarm does not repeat, which the
                // branch below tests.
                alarmBean.type = AppUtils.fromBits(mWeekData);
                // The event index becomes the mode, which saveNewAlarm turns into the low digit of
                // the instruction type.
                alarmBean.mode = mPosition;
                alarmBean.desc = "";
                alarmBean.enabled = true;
                alarmBean.groupId = mMeshAddress;
                // Only a non-repeating alarm gets an absolute time, which is today at the chosen
                // hour and minute. saveNewAlarm later shifts it forward if that time has already
                // passed. Repeating alarms leave utcMillis unset.
                if (alarmBean.type == 0) {

                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, alarmBean.hours);
                    c.set(Calendar.MINUTE, alarmBean.minutes);
                    // Seconds are zeroed so the time falls on the minute; milliseconds keep
                    // whatever the current time had.
                    c.set(Calendar.SECOND, 0);
                    alarmBean.utcMillis = c.getTimeInMillis();
                }

                // The bean is cached before the status change is requested.
                // onChangeAlarmStatusFail puts back the alarm it replaced (or removes it), and the
                // success callbacks read it back through saveNewAlarm.
                mReplacedAlarm = MeshState.getInstance().getMesh().mAlarmBeanSparseArray.get(alarmBean.id);
                MeshState.getInstance().getMesh().mAlarmBeanSparseArray.append(alarmBean.id, alarmBean);
                // Nothing else happens here; the result comes back later through this fragment's
                // listener callbacks.
                AlarmDataManager.getInstance().changeAlarmStatus(true, 0, null, alarmBean);
            }
        });
    }

    /**
     * 保存闹钟数据，返回上一个界面
     */
    private void saveNewAlarm(AlarmBean alarmBean) {
        // Requires the entry the Save click cached under this id; it is marked enabled before the
        // mesh is written out below.
        MeshState.getInstance().getMesh().mAlarmBeanSparseArray.get(alarmBean.id).enabled = true;
        // The instruction type is 0x80 plus the mode for one-shot alarms and 0x90 plus the mode
        // for repeating ones, with any mode above 1 sent as 2; a repeating alarm with mode 1 gives
        // 0x91.
        int instructionType = 0x80;
        if (AppUtils.fromBits(mWeekData) == 0) {
            if (alarmBean.mode == 0) {
                instructionType = 0x80;
            } else if (alarmBean.mode == 1) {
                instructionType = 0x81;
            } else {
                instructionType = 0x82;
            }
            Calendar c = Calendar.getInstance();
            // When the chosen time today has passed, whole days are added to reach the next
            // occurrence. Example: alarm at 08:00, now 10:30, the gap of 2.5 hours divides to 0
            // days, plus 1 gives 1, so the alarm moves to 08:00 tomorrow.
            if (System.currentTimeMillis() > alarmBean.utcMillis) {
                long days = (System.currentTimeMillis() - alarmBean.utcMillis) / (86400000L) + 1;//计算时间断后面第一次闹钟
                alarmBean.utcMillis = alarmBean.utcMillis + days * 86400000L;
                c.setTimeInMillis(alarmBean.utcMillis);
                // Calendar months are zero-based, so 1 is added to give 1 to 12.
                alarmBean.month = c.get(Calendar.MONTH) + 1;
                alarmBean.day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                c.setTimeInMillis(alarmBean.utcMillis);
                alarmBean.month = c.get(Calendar.MONTH) + 1;
                alarmBean.day = c.get(Calendar.DAY_OF_MONTH);
            }

        } else {
            if (alarmBean.mode == 0) {
                instructionType = 0x90;
            } else if (alarmBean.mode == 1) {
                instructionType = 0x91;
            } else {
                instructionType = 0x92;
            }
        }

        // Payload order: a leading 0x02, the alarm id, the instruction type, the month (0 when
        // repeating), the day or, when repeating, the packed week value, then hour, minute, a zero
        // byte and a key byte. Events 0 and 1 pass -1 to getKeyByte, and event n above 1 passes n
        // - 2.
        MeshCommands.sendMeshCommand(mMeshAddress, (byte) 0xE5, new byte[]{0x02, (byte)  mAlarmId, (byte) instructionType, (byte) ((AppUtils.fromBits(mWeekData) != 0) ? 0 : alarmBean.month), (byte) ((AppUtils.fromBits(mWeekData) != 0) ? AppUtils.fromBits(mWeekData) : alarmBean.day), (byte) mCurrHours, (byte) mCurrMinutes, 0, AppUtils.getKeyByte(mPosition > 1 ? mPosition - 2 : -1)});

        // The whole mesh, including its alarm cache, is written; a result of -1 counts as failure
        // and the screen stays open.
        long result = NetworkDao.getInstance().updateAlarmData(MeshState.getInstance().getMesh());
        dismiss();
        if (result == -1) {
            showToast(getString(R.string.fail));
        } else {
            showToast(getString(R.string.success));
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The user may have left the screen already.
                    if (getActivity() != null) getActivity().finish();
                }
            }, 500);
        }
    }

    private void initData() {
        // The picker shows a 12-hour face, but onTimeChanged still reports hourOfDay from 0 to 23,
        // which is what the bean and payload get.
        mTimePicker.setIs24HourView(false);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        int hours;
        int minutes;
        int dataWeek;
        // Missing extras fall back to mesh address 1, alarm id 1, and the current hour and minute.
        mMeshAddress = intent.getIntExtra("mesh_address", 1);
        mAlarmId = intent.getIntExtra("I", 1);
        hours = intent.getIntExtra("H", calendar.get(Calendar.HOUR_OF_DAY));
        minutes = intent.getIntExtra("Mi", calendar.get(Calendar.MINUTE));
        // -1 for the repeat data or the event means none was given; mWeekData then stays null and
        // mPosition stays -1, and Save refuses until the user picks both.
        dataWeek = intent.getIntExtra("D", -1);
        mPosition = intent.getIntExtra("M", -1);
        mCurrHours = hours;
        mCurrMinutes = minutes;
        mTimePicker.setCurrentHour(hours);
        mTimePicker.setCurrentMinute(minutes);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mCurrHours = hourOfDay;
                mCurrMinutes = minute;
            }
        });

        // Seeds the event dialog's pending selection; showEventsDialog resets it from mPosition
        // each time it opens.
        choosePosition = mPosition;
        if (dataWeek != -1) {
            mWeekData = AppUtils.toBits(dataWeek);
        }
    }


    private void initView(View view) {
        mBackView = (RelativeLayout) view.findViewById(R.id.ll_back_view);
        mChangeEventName = (RelativeLayout) view.findViewById(R.id.chose_alarm_task);
        mAlarmEventName = (TextView) view.findViewById(R.id.show_alarm_event_name);
        mTimePicker = (TimePicker) view.findViewById(R.id.custom_alarm_dialog_time_picker);
        mBackView = (RelativeLayout) view.findViewById(R.id.ll_back_view);
        mChangeEventName = (RelativeLayout) view.findViewById(R.id.chose_alarm_task);
        mAlarmEventName = (TextView) view.findViewById(R.id.show_alarm_event_name);
        mSaveTime = (TextView) view.findViewById(R.id.save_alarm);
        mTimePicker = (TimePicker) view.findViewById(R.id.custom_alarm_dialog_time_picker);
        mIvEveryday = (ImageView) view.findViewById(R.id.choose_everyday);
        mIvWorkday = (ImageView) view.findViewById(R.id.choose_work_day);
        mIvCustomData = (ImageView) view.findViewById(R.id.choose_custom);
        mTvDetailedData = (TextView) view.findViewById(R.id.custom_detailed_data);
        mIvNeverRepeat = (ImageView) view.findViewById(R.id.choose_never_repeat);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 设置事件数据
     */
    private void setEventName() {

        // The event adapter also reads this array, so it must be loaded before that dialog opens,
        // which onCreateView ensures.
        mListEventsData = getActivity().getResources().getStringArray(R.array.alarm_event_data);

        if (mPosition == -1) {
            mAlarmEventName.setText("");
        } else {
            mAlarmEventName.setText(mListEventsData[mPosition]);
        }
    }

    /**
     * Scratch copy of the seven day slots, edited by the custom-day dialog and its adapter.
     */
    int[] dialogWeekData = new int[7];

    /**
     * 自定义模式
     */
    private void showWeekDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.CustomDialog).create();
        dialog.show();
        // Edits go to dialogWeekData so that Cancel discards them. Only Confirm copies
        // dialogWeekData back into mWeekData. dialogWeekData has 7 slots, so mWeekData must not
        // be longer than that.
        System.arraycopy(mWeekData, 0, dialogWeekData, 0, mWeekData.length);
        Window window = dialog.getWindow();
        if (mListWeekData == null) {
            mListWeekData = SmartMeshApplication.getApp().getResources().getStringArray(R.array.week_data);
        }
        if (window != null) {
            window.setContentView(R.layout.dialog_recycler_style_view);
            // Clearing these window flags lets the dialog take focus and input.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView list_content = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmWeekAdapter adapter = new AlarmWeekAdapter();
            list_content.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Rows are separated by a half-dp divider.
            list_content.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppUtils.dpToPx(0.5), 0X99999999));
            list_content.setAdapter(adapter);
            Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm copies the scratch slots back, and setRepeatMode then picks the
                    // matching option; for example, all slots cleared here marks never-repeat
                    // rather than custom.
                    System.arraycopy(dialogWeekData, 0, mWeekData, 0, dialogWeekData.length);
                    setRepeatMode();
                    dialog.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Pending event index while the event dialog is open; only Confirm copies it into mPosition.
     */
    int choosePosition = 0;

    /**
     * 修改 事件名称
     */
    private void showEventsDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.CustomDialog).create();
        dialog.show();
        choosePosition = mPosition;
        Window window = dialog.getWindow();
        if (window != null) {
            // The shorter layout is used for upper type bytes 164, 165 and 166, the same types for
            // which AlarmEventAdapter returns two rows.
            if (mGroupType == 166 ||
                    mGroupType == 165 ||
                    mGroupType == 164) {
                window.setContentView(R.layout.dialog_short_fixed_height_dialog_view);

            } else {
                window.setContentView(R.layout.dialog_fixed_height_view);
            }
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView list_content = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmEventAdapter adapter = new AlarmEventAdapter();
            list_content.setLayoutManager(new LinearLayoutManager(getActivity()));
            list_content.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppUtils.dpToPx(0.5), 0X99999999));
            list_content.setAdapter(adapter);
            Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = choosePosition;
                    setEventName();
                    dialog.dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Row holder shared by the event list and the day list; both adapters inflate
     * adapter_alarm_event_item into it.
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

    class AlarmEventAdapter extends RecyclerView.Adapter {

        private AlarmEventAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(getActivity(), R.layout.adapter_alarm_event_item, null);
            return new AlarmEventViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AlarmEventViewHolder alarmEventViewHolder = (AlarmEventViewHolder) holder;
            // A row is marked only when its position equals choosePosition, so at most one row
            // shows as selected.
            alarmEventViewHolder.mAlarmEventSelectedStatus.setImageResource(choosePosition == position ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected);
            alarmEventViewHolder.mAlarmEventSelectedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePosition = position;
                    // Rebinding every row moves the single mark to the tapped row.
                    notifyDataSetChanged();
                }
            });

            alarmEventViewHolder.mAlarmEventName.setText(mListEventsData[position]);
        }

        @Override
        public int getItemCount() {
            if (mListEventsData == null) {
                return 0;
            }
            if (mGroupType == 166 ||
                    mGroupType == 165 ||
                    mGroupType == 164) {
                // Only the first two events are offered to these device types.
                return 2;
            }
            return mListEventsData.length;
        }
    }

    class AlarmWeekAdapter extends RecyclerView.Adapter {

        private AlarmWeekAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(getActivity(), R.layout.adapter_alarm_event_item, null);
            return new AlarmEventViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AlarmEventViewHolder alarmEventViewHolder = (AlarmEventViewHolder) holder;
            // Row positions index both week_data and dialogWeekData, so row i edits day slot i.
            alarmEventViewHolder.mAlarmEventName.setText(mListWeekData[position]);
            // Positions index dialogWeekData directly, so week_data must not have more than 7 entries.
            alarmEventViewHolder.mAlarmEventSelectedStatus.setImageResource(dialogWeekData[position] == 1 ? R.drawable.device_set_group_selected : R.drawable.icon_single_unselected);
            alarmEventViewHolder.mAlarmEventSelectedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap flips the slot between 0 and 1; nothing reaches mWeekData until
                    // Confirm.
                    if (dialogWeekData[position] == 1) {
                        dialogWeekData[position] = 0;
                    } else {
                        dialogWeekData[position] = 1;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            if (mListWeekData == null) {
                return 0;
            }
            return mListWeekData.length;
        }
    }


    @Override
    public void onSuccess(SparseArray<AlarmBean> sparseArray) {
    }

    @Override
    public void onFail(String message) {
        // Shows the manager's message and closes the progress dialog opened by Save.
        showToast(message);
        dismiss();
    }

    @Override
    public void onSaveSuccess(int alarmId) {
        // Reads the bean that Save cached under this id and completes the save with it.
        AlarmBean alarmBean = MeshState.getInstance().getMesh().mAlarmBeanSparseArray.get(alarmId);
        saveNewAlarm(alarmBean);
    }

    @Override
    public void onChangeAlarmStatusSuccess(AlarmBean alarmBean) {
        // Both success callbacks end in saveNewAlarm, which sends the command, persists the mesh
        // and closes the progress dialog.
        saveNewAlarm(alarmBean);
    }

    @Override
    public void onChangeAlarmStatusFail(AlarmBean alarmBean, String error) {
        // This takes out the bean the Save click cached, so a failed change leaves no unconfirmed
        // alarm behind: an edited alarm gets its old entry back. It also closes the progress dialog.
        if (mReplacedAlarm != null) MeshState.getInstance().getMesh().mAlarmBeanSparseArray.put(alarmBean.id, mReplacedAlarm);
        else MeshState.getInstance().getMesh().mAlarmBeanSparseArray.remove(alarmBean.id);
        showToast(error);
        dismiss();
    }

}
