/*
 * Shows and drives a three-channel mesh switch picked by the "mesh_address" intent extra, with
 * per-channel icons and names, a whole-device off/on button and a countdown label with a cancel
 * control. Tapping a channel icon reads that channel's cached byte in channelState and sends the
 * opposite state through MeshCommands. The off/on button sends a whole-device switch and flips
 * mIsOpen. EVENT_GET_COLOR and EVENT_ONLINE_STATUS events are registered in setListener and
 * removed in onDestroy; they refresh channelState, mIsOpen and the icons through
 * MeshState.mainHandler. Channel names are checked in a dialog, set on the MeshDevice and written
 * through DeviceDao before the label changes, while mHandler counts mMins down one tick per
 * minute.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.views.CustomNumberPicker;

import java.util.List;

import unnamed.DeviceDao;
import unnamed.LightEvent;
import unnamed.MeshCommands;
import unnamed.MeshState;
import unnamed.MeshDevice;
import unnamed.StateBits;
import unnamed.StatusNotification;

/**
 * Implements EventListener<String> so performed receives the two events registered in setListener;
 * their icon updates are posted through MeshState.mainHandler.
 */
public class ControlSwitchThreeFragment extends BaseFragment implements EventListener<String> {
    /**
     * Whole-device on/off as this screen last knew it; flipped after each off/on button send and
     * overwritten by setStatus from online-status events.
     */
    private boolean mIsOpen;
    private LinearLayout mLlSwitchName;
    private LinearLayout mLlSwitchName2;
    private LinearLayout mLlSwitchName3;
    private LinearLayout mLlOffOn;
    private LinearLayout mLlTiming;
    private LinearLayout mLlCountDown;
    private ImageView mImgSwitchBtn;
    private ImageView mImgTimingBtn;
    private ImageView mImgCountDownBtn;
    private TextView mTvSwitchName;
    private TextView mTvSwitchName2;
    private TextView mTvSwitchName3;
    private TextView mTvCountDown;
    private TextView mTvCancelCountDown;
    private ImageView mImgSwitch;
    private ImageView mImgSwitch2;
    private ImageView mImgSwitch3;

    private MeshDevice mDevice;
    /**
     * One byte per channel in reverse order: index 2 is channel 1, index 1 is channel 2, index 0
     * is channel 3, and 1 means on. It starts all zero, so every channel first reads as off.
     */
    private byte[] channelState = new byte[3];
    private int mMeshAddress;
    /**
     * Minutes for countdown picker positions 0 to 6; the picker's max value of 6 must stay equal
     * to the last index here.
     */
    private int[] mMinsArray = {1, 3, 10, 30, 60, 90, 120};
    /**
     * Minutes left on the running countdown, decremented once per mHandler tick.
     */
    private int mMins;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_cancel_count_down:
                    cancelCountDown();
                    mTvCountDown.setText("");
                    mTvCancelCountDown.setVisibility(View.INVISIBLE);
                    break;
                case R.id.ll_switch_name:
                    popNameEditDialog(1);
                    break;
                case R.id.ll_switch_name_2:
                    popNameEditDialog(2);
                    break;
                case R.id.ll_switch_name_3:
                    popNameEditDialog(3);
                    break;
                case R.id.img_switch: {
                    toggleChannel(1);
                    break;
                }
                case R.id.img_switch_2: {
                    toggleChannel(2);
                    break;
                }
                case R.id.img_switch_3: {
                    toggleChannel(3);
                    break;
                }

            }
        }

        private void toggleChannel(int channel) {
            // Channel 1 reads channelState[2] and channel 3 reads channelState[0]. If that byte is
            // 1 the channel is switched off, any other value switches it on. The cache itself is
            // not changed here; it changes only when onCurrColorValue reports new states.
            switchDevice(channelState[2 - (channel - 1)] != 1, channel);
        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning true consumes the whole gesture, so these layouts get no click callbacks:
            // ACTION_DOWN sets the pressed image and ACTION_UP acts. The final else branches serve
            // ll_count_down, the only other view given this listener.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (view.getId() == R.id.ll_off_on) {
                        mImgSwitchBtn.setImageResource(R.drawable.but_switch_press);
                    } else if (view.getId() == R.id.ll_timing) {
                        mImgTimingBtn.setImageResource(R.drawable.but_timing_press);
                    } else {
                        mImgCountDownBtn.setImageResource(R.drawable.but_delay_press);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (view.getId() == R.id.ll_off_on) {
                        mImgSwitchBtn.setImageResource(R.drawable.but_switch_def);
                        // The flipped value is sent before mIsOpen is updated, so each tap sends
                        // the opposite of the previous one.
                        switchDevice(!mIsOpen);
                        mIsOpen = !mIsOpen;
                    } else if (view.getId() == R.id.ll_timing) {
                        mImgTimingBtn.setImageResource(R.drawable.but_timing_def);
                    } else {
                        mImgCountDownBtn.setImageResource(R.drawable.but_delay_def);
                        popSetCountDownDialog();
                    }
                    break;
            }
            return true;
        }
    };
    /**
     * -1 means no countdown event. countDownFinish treats 1 as turned on and any other value, -1
     * included, as turned off.
     */
    private int mCountDownEvent = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch_three, null);
        // getData must run before initView, which reads the channel names from mDevice.
        getData();
        super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        setListener();
        return view;
    }

    private void getData() {
        // Falls back to 0xffff when the extra is missing, and the device lookup then uses that
        // address.
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        mDevice = MeshState.devices.get(mMeshAddress);
    }

    protected void initView(View view) {
        mImgSwitchBtn = view.findViewById(R.id.img_switch_btn);
        mImgTimingBtn = view.findViewById(R.id.img_timing);
        mImgCountDownBtn = view.findViewById(R.id.img_count_down_btn);
        mImgSwitch = view.findViewById(R.id.img_switch);
        mImgSwitch2 = view.findViewById(R.id.img_switch_2);
        mImgSwitch3 = view.findViewById(R.id.img_switch_3);
        mLlSwitchName = view.findViewById(R.id.ll_switch_name);
        mLlSwitchName2 = view.findViewById(R.id.ll_switch_name_2);
        mLlSwitchName3 = view.findViewById(R.id.ll_switch_name_3);
        mLlOffOn = view.findViewById(R.id.ll_off_on);
        mLlTiming = view.findViewById(R.id.ll_timing);
        mLlCountDown = view.findViewById(R.id.ll_count_down);
        mTvSwitchName = view.findViewById(R.id.tv_switch_name);
        mTvSwitchName2 = view.findViewById(R.id.tv_switch_name_2);
        mTvSwitchName3 = view.findViewById(R.id.tv_switch_name_3);
        mTvCountDown = view.findViewById(R.id.tv_count_down);
        mTvCancelCountDown = view.findViewById(R.id.tv_cancel_count_down);
        // Channel names are kept in channelOne, channelTwo and channelThree for channels 1–3. An
        // empty field shows the default label.
        mTvSwitchName.setText(TextUtils.isEmpty(mDevice.channelOne) ? "开关1" : mDevice.channelOne);
        mTvSwitchName2.setText(TextUtils.isEmpty(mDevice.channelTwo) ? "开关2" : mDevice.channelTwo);
        mTvSwitchName3.setText(TextUtils.isEmpty(mDevice.channelThree) ? "开关3" : mDevice.channelThree);
    }

    protected void setListener() {
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        mImgSwitch.setOnClickListener(mOnClickListener);
        mImgSwitch2.setOnClickListener(mOnClickListener);
        mImgSwitch3.setOnClickListener(mOnClickListener);
        mLlSwitchName.setOnClickListener(mOnClickListener);
        mLlSwitchName2.setOnClickListener(mOnClickListener);
        mLlSwitchName3.setOnClickListener(mOnClickListener);
        mTvCountDown.setOnClickListener(mOnClickListener);
        mTvCancelCountDown.setOnClickListener(mOnClickListener);
        mLlOffOn.setOnTouchListener(mOnTouchListener);
        mLlTiming.setOnTouchListener(mOnTouchListener);
        mLlCountDown.setOnTouchListener(mOnTouchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    private void popSetCountDownDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // show() runs before getWindow and setContentView so the custom layout replaces the
        // content of the window the dialog has created.
        dialog.show();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_set_count_down_view);
            // Clearing these flags lets the soft keyboard appear for input views inside the custom
            // dialog layout.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            final CustomNumberPicker numberPicker = window.findViewById(R.id.number_picker);
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(6);
            // The labels come from the device_delay array, which needs one entry for each position
            // 0 to 6.
            numberPicker.setDisplayedValues(getResources().getStringArray(R.array.device_delay));
            numberPicker.setValue(0);
            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            Button btnCancel = window.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, position 3 gives mMinsArray[3] = 30 minutes. The second
                    // argument picks the open or close wording from whether the device is
                    // currently ON.
                    setCountDown(mMinsArray[numberPicker.getValue()], mDevice.connectionStatus == ConnectionStatus.ON);
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void popNameEditDialog(final int channel) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_name_view);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            final EditText input = window.findViewById(R.id.edt_change_name_input);
            TextView tvDialogChangeName = window.findViewById(R.id.tv_dialog_change_name);
            tvDialogChangeName.setText(R.string.input_name);
            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            // Focus and the keyboard toggle are delayed by 100 ms so they run after the dialog's
            // content has been set and shown.
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    input.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            Button btnCancel = window.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = input.getText().toString().trim();
                    // Checks run in order: reserved phrases, then empty after trimming, then byte
                    // length. The first failing check shows its toast and leaves the dialog open.
                    if (name.contains("全部设备") || name.contains("所有设备") | name.contains("全部灯") | name.contains("所有灯")) {
                        showToast(R.string.all_device_name_reminder);
                        return;
                    }
                    if (TextUtils.isEmpty(name)) {
                        showToast(R.string.name_can_not_null);
                        return;
                    }
                    // The limit counts bytes of the default charset, not characters. With UTF-8,
                    // four Chinese characters take 12 bytes and pass, five take 15 and are
                    // rejected, and twelve ASCII letters pass.
                    if (name.getBytes().length > 12) {
                        showToast(R.string.name_too_long);
                        return;
                    }
                    // The name is set on mDevice before the database update, so it stays on the
                    // object even when updateChannelNames returns -1. Only the label refresh and
                    // success toast depend on that result.
                    saveSwitchName(mDevice, channel, name);
                    saveChannel(channel, DeviceDao.getInstance().updateChannelNames(mDevice) != -1);
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    public void setBrightness(int brightness) {
        // Replaces the whole array with states derived from the brightness value; setChannelState
        // then reads indexes 0 to 2 of it.
        this.channelState = StateBits.toChannelStates(brightness, 3);
        setChannelState();
    }

    private void setChannelState() {
        // Posted to MeshState.mainHandler so the image changes run on that handler's thread rather
        // than on the caller's, which may be an event callback.
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mImgSwitch.setImageResource(channelState[2] == 1 ?
                        R.drawable.img_switch_oneway_on : R.drawable.img_switch_oneway_off);
                mImgSwitch2.setImageResource(channelState[1] == 1 ?
                        R.drawable.img_switch_oneway_on : R.drawable.img_switch_oneway_off);
                mImgSwitch3.setImageResource(channelState[0] == 1 ?
                        R.drawable.img_switch_oneway_on : R.drawable.img_switch_oneway_off);
            }
        });
    }

    public void setStatus(final boolean open) {
        // mIsOpen is set at once on the calling thread, so the next off/on tap sends the opposite
        // of this reported state. All three icons show the same state.
        mIsOpen = open;
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int res = open ? R.drawable.img_switch_oneway_on : R.drawable.img_switch_oneway_off;
                mImgSwitch.setImageResource(res);
                mImgSwitch2.setImageResource(res);
                mImgSwitch3.setImageResource(res);
            }
        });

    }

    public void setCountDown(final int mins, final boolean open) {
        MeshState.mainHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // getString needs the fragment to be attached, so the label is only written while
                // isAdded is true.
                if (isAdded()) {
                    mTvCountDown.setText(getString(R.string.will_turn_off_on)
                            + (mins == 1 ? "<1" : mins) + getString(R.string.mins_later) + (open ? getString(R.string.open) : getString(R.string.close)));
                    mTvCancelCountDown.setVisibility(View.VISIBLE);
                }
            }
        });
        mTvCancelCountDown.setVisibility(View.VISIBLE);
    }

    public void setOffline() {
        showToast(R.string.device_offline);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Starting from mMins = 3, the first tick leaves 2 and shows 2, the next leaves 1 and
            // shows <1, and the third reaches 0 and finishes. Each tick that does not finish
            // schedules the next one 60 seconds later.
            mMins--;
            if (mMins > 0) {
                // Reads key 0 of indexes. SparseArray.get returns null for a missing key, so
                // key 0 must be present while ticks are running.
                setCountDown(mMins, mDevice.indexes.get(0).index == 1);
                mHandler.sendEmptyMessageDelayed(0, 60_000);
            } else {
                // At zero the device's indexes are replaced with an empty SparseArray and the
                // finish text is shown for mCountDownEvent. The event is then reset to -1, so a
                // later finish without a new event reads as turned off.
                mDevice.indexes = new SparseArray<>();
                countDownFinish(mCountDownEvent);
                mCountDownEvent = -1;
            }
        }
    };

    public void countDownFinish(int event) {
        // Only 1 selects the open text.
        if (event == 1)
            mTvCountDown.setText(R.string.device_is_open);
        else
            mTvCountDown.setText(R.string.device_is_close);
        // The finish text is cleared after 2 seconds. The cancel control is hidden with GONE,
        // unlike the INVISIBLE used by the cancel click, so it also gives up its layout space.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvCountDown.setText("");
            }
        }, 2000);
        mTvCancelCountDown.setVisibility(View.GONE);
    }

    public void saveChannel(final int channel, final boolean saved) {
        // When saved is false nothing is shown.
        if (saved) {
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (channel) {
                        case 1:
                            mTvSwitchName.setText(mDevice.channelOne);
                            break;
                        case 2:
                            mTvSwitchName2.setText(mDevice.channelTwo);
                            break;
                        case 3:
                            mTvSwitchName3.setText(mDevice.channelThree);
                            break;
                    }
                    showToast(R.string.save_success);
                }
            });
        }
    }

    private void cancelCountDown() {
        // Removes every pending tick, since mHandler only sends what 0, then sends timer mode 1 to
        // the device.
        mHandler.removeMessages(0);
        MeshCommands.sendTimerMode(mMeshAddress, 1);
        // Uses the application context for the toast, so the toast does not depend on the fragment
        // being attached.
        Toast.makeText(SmartMeshApplication.getApp().getApplicationContext(), R.string.count_down_cancel, Toast.LENGTH_SHORT).show();
    }

    private void switchDevice(boolean state) {
        // Whole-device switch used by the off/on button; channel taps use the overload that takes
        // a channel.
        MeshCommands.sendSwitch(mMeshAddress, state);
    }

    private void switchDevice(boolean state, int channel) {
        // 16 + channel turns the channel on, 32 + channel turns it off
        int command = (state ? 16 : 32) + channel;
        // Worked values: channel 2 on sends 18 and channel 3 off sends 35. The per-channel command
        // travels through sendChannelSwitch, not through sendSwitch.
        MeshCommands.sendChannelSwitch(mMeshAddress, command);
    }

    /**
     * 保存灯名称
     *
     * @param device device to be changed name
     * @param name   name to be given
     */
    public void saveSwitchName(MeshDevice device, int channel, String name) {
        // Channels other than 1 to 3 leave the device unchanged.
        switch (channel) {
            case 1:
                device.channelOne = name;
                break;
            case 2:
                device.channelTwo = name;
                break;
            case 3:
                device.channelThree = name;
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        // The two cases match the strings registered in setListener; any other value is ignored.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                this.onCurrColorValue((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                this.onOnlineStatusNotify((LightEvent) event);
                break;
        }
    }

    /**
     * synchronized makes status events that arrive together run one at a time on this fragment. A
     * null or empty list does nothing, items for other addresses are skipped, and repeated items
     * for this address apply in list order.
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {
        List<StatusNotification.StatusItem> list = event.getArgs();

        if (null != list && list.size() > 0) {
            for (StatusNotification.StatusItem item : list) {
                int meshAddress = item.meshAddress;
                int status = item.status;

                if (mMeshAddress == meshAddress) {
                    // A status of 0 is reported as offline. Otherwise the on/off icons follow
                    // item.connectionStatus.
                    if (status != 0) {
                        setStatus(item.connectionStatus == ConnectionStatus.ON);
                    } else {
                        setOffline();
                    }
                }
            }
        }
    }

    private void onCurrColorValue(LightEvent event) {
        NotificationInfo info = event.getArgs();
        // Only the low byte of src is kept. A mesh address above 255, such as the 0xffff fallback,
        // therefore never matches, and every color event is ignored.
        int meshAddress = 0xff & info.src;
        byte[] value = info.params;
        if (meshAddress != mMeshAddress)
            return;
        // params must hold at least seven bytes, since byte 6 carries the brightness that becomes
        // the channel states.
        if (value != null) {
            int r = value[0] & 0xFF;
            int g = value[1] & 0xFF;
            int b = value[2] & 0xFF;
            int brightness = value[6] & 0xFF;

            // Events whose red, green and blue are all 0 or all 255 are dropped. For example,
            // (255,255,255) returns here, while (10,10,10) goes on to setBrightness.
            if (r == g && r == b) {
                if (r == 0xff || r == 0x00) {
                    return;
                }
            }
            setBrightness(brightness);
        }
    }
}
