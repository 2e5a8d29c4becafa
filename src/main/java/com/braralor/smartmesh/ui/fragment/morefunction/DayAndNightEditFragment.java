/*
 * Edits one day or night schedule (start hour, start minute and a duration in minutes) for the
 * whole mesh, a group or a device, chosen by the mesh_address extra, and saves it through
 * DayNightDataManager. onCreateView reads the extras, registers as the manager's listener, loads
 * the stored DeviceStatus from MeshState into mHours, mMinutes and mDuration, and fills the
 * labels. The two dialogs change only those three fields; saveChange copies them into the bean and
 * starts the save, and saveDataSuccess or saveDataFail finishes it. A day schedule is kept in
 * brightness, temperature, saturation and powerOn of DeviceStatus, a night one in mode, speed,
 * scene and online.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.DayAndNightDataListener;

import java.util.Calendar;

import unnamed.AppUtils;
import unnamed.DayNightDataManager;
import unnamed.DeviceDao;
import unnamed.DeviceStatus;
import unnamed.GroupDao;
import unnamed.MeshCommands;
import unnamed.MeshState;
import unnamed.NetworkDao;

public class DayAndNightEditFragment extends BaseFragment implements DayAndNightDataListener {


    /**
     * Clickable rows that open the start-time and duration dialogs; the mTv fields are the labels
     * that show the chosen values.
     */
    private View mStartTime, mDurTime;
    TextView mTvStartTime, mTvDurTime, mTvTitle;
    /**
     * Hour, minute and duration use -1 to mean "not set yet"; saveChange refuses to save while any
     * of them is -1.
     */
    int mHours, mMinutes;
    int mDuration;
    /**
     * 0xffff, which is also the default when the extra is missing, selects the mesh-wide schedule;
     * values above 0x8000 and below 0xffff are looked up in MeshState.groups, and any other value
     * in MeshState.devices.
     */
    int mMeshAddress;
    /**
     * Decides which four DeviceStatus fields are read and written, which title is shown and which
     * mesh command follows a successful save.
     */
    boolean isDay;
    /**
     * Schedule being edited; it stays null when nothing is stored, until saveChange creates one.
     */
    private DeviceStatus mDayNightBean;
    private View mCancel, mSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_and_night_edit, container, false);
        getActivity().setTheme(R.style.Theme_Design_Light_NoActionBar);

        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        isDay = getActivity().getIntent().getBooleanExtra("isDay", false);
        // Registered before any save can start, so that saveDataSuccess and saveDataFail reach
        // this fragment.
        DayNightDataManager.getInstance().setListener(this);
        // initView must come before initListener, which attaches clicks to the views it finds, and
        // initData must come before loadView, which shows the values initData sets.
        initView(view);
        initListener();
        mTvTitle.setText(getString(isDay ? R.string.edit_day : R.string.edit_night));
        initData();
        loadView();
        return view;
    }


    private void initListener() {
        //设置开始时间
        mStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartDialog(getString(R.string.day_start_time));
            }
        });
        //设置持续时间
        mDurTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDurTimeDialog(getString(R.string.day_durtime_time));
            }
        });
        //保存当前设置
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveChange();
            }
        });
        //取消
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSave();
            }
        });
    }

    private void initView(View view) {
        mTvStartTime = (TextView) view.findViewById(R.id.start_time);
        mTvDurTime = (TextView) view.findViewById(R.id.dur_time);
        mTvTitle = (TextView) view.findViewById(R.id.frag_title);
        mStartTime = view.findViewById(R.id.view_set_start_time);
        mDurTime = view.findViewById(R.id.view_set_dur_time);
        mCancel = view.findViewById(R.id.cancel_day_night_change);
        mSave = view.findViewById(R.id.save_day_night_save);
    }

    //取消当前界面操作
    void cancelSave() {
        getActivity().finish();
    }

    //保存当前界面设置
    void saveChange() {
        // All three values must be set; a duration still at -1 means the duration dialog was never
        // confirmed for an empty schedule. The progress dialog shows only once they are.
        if (mHours == -1 || mDuration == -1 || mMinutes == -1) {
            showToast(getResources().getString(R.string.please_input_reasonable));
            return;
        }
        // The progress dialog opened here is closed by dismiss in saveDataSuccess or saveDataFail.
        showDialog(getActivity());
        // A new bean is made only when nothing was stored; otherwise the object taken from
        // MeshState in initData is changed in place, before the save result is known.
        if (mDayNightBean == null) mDayNightBean = new DeviceStatus();
        if (isDay) {
            mDayNightBean.brightness = mHours == -1 ? 0 : mHours;
            mDayNightBean.temperature = mMinutes != -1 ? mMinutes : 0;
            mDayNightBean.saturation = mDuration;
            // saveChange sets the enabled flag on every save, so saveDataSuccess then sends the
            // timer command.
            mDayNightBean.powerOn = true;
        } else {
            mDayNightBean.mode = mHours == -1 ? 0 : mHours;
            mDayNightBean.speed = mMinutes != -1 ? mMinutes : 0;
            mDayNightBean.scene = mDuration;
            mDayNightBean.online = true;
        }
        String netId = "";
        // Day/night data is keyed by netId: empty for the whole network, the group's numeric groupId
        // as text, or the device's devId string.
        if (mMeshAddress == 0xffff) {
            netId = "";
        } else if (mMeshAddress > 0x8000 && mMeshAddress < 0xffff) {
            netId = Long.toString(MeshState.groups.get(mMeshAddress).groupId);
        } else {
            netId = MeshState.devices.get(mMeshAddress).devId;
        }
        // The outcome is handled in saveDataSuccess or saveDataFail.
        DayNightDataManager.getInstance().saveSunrise(netId, mDayNightBean, isDay);

    }

    /**
     * Takes the stored bean by reference from MeshState, using the same address ranges as
     * saveChange. When none exists, all three values become -1, so the labels stay empty and
     * saveChange refuses until the dialogs have set them.
     */
    private void initData() {
        if (mMeshAddress == 0xffff) {

            mDayNightBean = MeshState.getInstance().getMesh().mDayNightBean;

        } else if (mMeshAddress < 0xffff && mMeshAddress > 0x8000) {
            mDayNightBean = MeshState.getInstance().groups.get(mMeshAddress).statusInfo;
        } else {
            mDayNightBean = MeshState.getInstance().devices.get(mMeshAddress).dayNightBean;
        }
        if (mDayNightBean == null) {
            mHours = -1;
            mMinutes = -1;
            mDuration = -1;
            return;
        }
        if (isDay) {
            mHours = mDayNightBean.brightness;
            mMinutes = mDayNightBean.temperature;
            mDuration = mDayNightBean.saturation;
        } else {
            mHours = mDayNightBean.mode;
            mMinutes = mDayNightBean.speed;
            mDuration = mDayNightBean.scene;
        }
    }

    /**
     * An hour of -1 leaves the start label empty; otherwise AppUtils.formatTime builds it from
     * hour and minute. A duration of 7 is shown as 7 followed by the minute string.
     */
    private void loadView() {
        if (mDayNightBean == null) {
            return;
        }
        mTvStartTime.setText(mHours == -1 ? "" : AppUtils.formatTime(mHours, mMinutes));
        mTvDurTime.setText(mDuration == -1 ? "" : mDuration + getString(R.string.minute));
    }

    //修改开始时间
    public void showStartDialog(String msg) {
        // The current time is read once when the dialog opens and is used both as the picker
        // default and as the fallback on Save.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        // The stored values are reloaded on each open, so reopening the dialog before saveChange
        // shows the stored time rather than one picked earlier. The day branch tests brightness,
        // the night branch tests speed.
        if (mDayNightBean != null) {
            if (isDay) {
                if (mDayNightBean.brightness == -1) {
                } else {
                    mHours = mDayNightBean.brightness;
                    mMinutes = mDayNightBean.temperature;
                }
            } else {
                if (mDayNightBean.speed == -1) {
                } else {
                    mHours = mDayNightBean.mode;
                    mMinutes = mDayNightBean.speed;
                }
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // Showing first lets the AlertDialog set up its own window content, which setContentView
        // then replaces with the custom layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_day_night_start_time_view);
        // Clearing these flags lets views in the custom layout take focus and receive
        // soft-keyboard input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //修改时间
        TimePicker timePicker = (TimePicker) window.findViewById(R.id.day_night_start_time);
        TextView tvName = (TextView) window.findViewById(R.id.tv_day_night_name);
        tvName.setText(msg);
        timePicker.setCurrentHour(mHours == -1 ? hour : mHours);
        timePicker.setCurrentMinute(mMinutes == -1 ? minute : mMinutes);
        //取消
        Button cancel = (Button) window.findViewById(R.id.cancel_day_night_change);
        //保存
        Button save = (Button) window.findViewById(R.id.save_day_night_change);
        timePicker.setIs24HourView(true);
        // This fires only when the user moves the picker, so without a change mHours and mMinutes
        // keep their -1 or stored values.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHours = hourOfDay;
                mMinutes = minute;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches do the same thing. For example, opened at 07:45 with nothing set
                // and saved without touching the picker, mHours becomes 7 and mMinutes 45.
                if (isDay) {
                    if (mHours == -1 || mMinutes == -1) {
                        mHours = hour;
                        mMinutes = minute;
                    }
                } else {
                    if (mHours == -1 || mMinutes == -1) {
                        mHours = hour;
                        mMinutes = minute;
                    }
                }
                loadView();
                dialog.dismiss();
            }
        });
    }

    //设置持续时间
    public void showDurTimeDialog(String msg) {

        // Duration dialog: a NumberPicker from 1 to 30, seeded with the stored saturation (day) or
        // scene (night), or with 1 when there is no bean.
        int storedDuration = 1;
        if (mDayNightBean != null) {
            if (isDay) {
                storedDuration = mDayNightBean.saturation;
            } else {
                storedDuration = mDayNightBean.scene;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_day_night_dur_time_view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView tvName = (TextView) window.findViewById(R.id.tv_day_night_name);
        tvName.setText(msg);
        //持续时间
        NumberPicker durTime = (NumberPicker) window.findViewById(R.id.day_night_dur_time);
        durTime.setMinValue(1);
        durTime.setMaxValue(30);
        // A stored 0 or -1 is shown as 1, the lowest value the picker allows.
        durTime.setValue(storedDuration == 0 || storedDuration == -1 ? 1 : storedDuration);
        // mDuration takes the stored value even if it is 0 or -1. Only Save maps those to 1, so a
        // cancelled dialog can leave it at -1.
        mDuration = storedDuration;
        //取消
        Button cancel = (Button) window.findViewById(R.id.cancel_day_night_change);
        //保存
        Button save = (Button) window.findViewById(R.id.save_day_night_change);
        durTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // This fires only on a change, so a picker left alone leaves Save with the value
                // stored when the dialog opened.
                mDuration = newVal;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: stored -1, picker untouched, Save gives mDuration 1, which matches the
                // 1 the picker showed.
                mDuration = mDuration == 0 || mDuration == -1 ? 1 : mDuration;
                loadView();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void saveDataSuccess(boolean isDay) {
        if (mMeshAddress == 0xffff) {
            MeshState.getInstance().getMesh().mDayNightBean = mDayNightBean;
            NetworkDao.getInstance().updateDayNightData(MeshState.getInstance().getMesh());

        } else if (mMeshAddress < 0xffff && mMeshAddress > 0x8000) {
            MeshState.getInstance().groups.get(mMeshAddress).statusInfo = mDayNightBean;
            GroupDao.getInstance().updateGroupScene(MeshState.getInstance().groups.get(mMeshAddress));
        } else {
            MeshState.getInstance().devices.get(mMeshAddress).dayNightBean = mDayNightBean;
            DeviceDao.getInstance().updateDayNight(MeshState.getInstance().devices.get(mMeshAddress));
        }
        if (isDay) {
            if (mDayNightBean.powerOn) {
                MeshCommands.sendTimerOff(mDayNightBean.brightness, mDayNightBean.temperature, mDayNightBean.saturation, mMeshAddress);
            }
        } else {
            if (mDayNightBean.online) {
                MeshCommands.sendTimerOn(mDayNightBean.mode, mDayNightBean.speed, mDayNightBean.scene, mMeshAddress);
            }
        }
        dismiss();
        showToast(R.string.success);
        getActivity().finish();
    }

    @Override
    public void saveDataFail(String msg, boolean isDay) {
        // Closes the progress dialog and shows the message; the screen stays open and the edited
        // values remain for another try.
        dismiss();
        showToast(msg);
    }

    @Override
    public void getDataSuccess(DeviceStatus deviceStatusBean) {
    }

    @Override
    public void getDataFail(String msg) {
    }

}
