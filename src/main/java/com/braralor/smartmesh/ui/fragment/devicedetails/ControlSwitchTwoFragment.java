/*
 * Drives the detail screen of a two-channel mesh switch. Taps send per-channel or whole-device
 * switch commands through MeshCommands, and channel names are edited in a dialog, stored on the
 * MeshDevice and persisted through DeviceDao. Device state comes back as events from the
 * application: colour notifications for this mesh address become the two-entry channelState that
 * picks the switch images, and online-status notifications update both images or show an offline
 * toast. A count-down dialog shows a label of minutes left, and mHandler lowers mMins once a
 * minute until it reaches zero. onCreateView must load the device before building views, and the
 * listener registered in setListener is removed in onDestroy.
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
import unnamed.MeshDevice;
import unnamed.MeshState;
import unnamed.StateBits;
import unnamed.StatusNotification;

/**
 * Control page for a two-channel switch: it switches each channel, renames them and shows a
 * count-down.
 */

public class ControlSwitchTwoFragment extends BaseFragment implements EventListener<String> {

    /**
     * Minutes left in the count-down; each message handled by mHandler lowers it by one.
     */
    private int mMins;
    private MeshDevice mDevice;
    private int mMeshAddress;
    /**
     * Whole-device on state: set by setStatus from online notifications and flipped after each tap
     * on the off/on button.
     */
    private boolean mIsOpen;
    /**
     * Two channel states, 1 meaning on; index 1 drives the first switch image and index 0 the
     * second, the reverse of channel numbering.
     */
    private byte[] channelState = new byte[2];

    private ImageView mImgSwitchBtn;
    private LinearLayout mLlOffOn;
    private ImageView mImgTimingBtn;
    private LinearLayout mLlTiming;
    private ImageView mImgCountDownBtn;
    private LinearLayout mLlCountDown;
    private LinearLayout mLlSwitchName;
    private TextView mTvCountDown;
    private ImageView mImgSwitch;
    private ImageView mImgSwitch2;
    private TextView mTvSwitchName;
    private TextView mTvSwitchName2;
    private TextView mTvCancelCountDown;

    private LinearLayout mLlSwitchName2;
    /**
     * Count-down lengths in minutes, indexed by the picker value 0 to 6 in popSetCountDownDialog;
     * picker value 3 gives 30 minutes.
     */
    private int[] mMinsArray = new int[]{1, 3, 10, 30, 60, 90, 120,};

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_switch:
                    toggleChannel(1);
                    break;
                case R.id.img_switch_2:
                    toggleChannel(2);
                    break;
                case R.id.ll_switch_name:
                    popNameEditDialog(1);
                    break;
                case R.id.ll_switch_name_2:
                    popNameEditDialog(2);
                    break;
                // Cancelling stops the minute chain and sends the timer command, then empties the
                // label and hides the cancel link while keeping its layout space.
                case R.id.tv_cancel_count_down:
                    cancelCountDown();
                    mTvCountDown.setText("");
                    mTvCancelCountDown.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        private void toggleChannel(int channel) {
            // Channel 1 is kept in channelState[1] and channel 2 in channelState[0], so channel 1
            // reads index 1 and channel 2 reads index 0; any state other than 1 counts as off and is
            // switched on.
            switchDevice(channelState[1 - (channel - 1)] != 1, channel);
        }
    };

    /**
     * Returning true consumes ACTION_DOWN, so the matching ACTION_UP also reaches this listener;
     * the pressed image is set on down and the default one restored on up.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.ll_off_on) {
                        mImgSwitchBtn.setImageResource(R.drawable.but_switch_press);
                    } else if (v.getId() == R.id.ll_timing) {
                        mImgTimingBtn.setImageResource(R.drawable.but_timing_press);
                    } else {
                        mImgCountDownBtn.setImageResource(R.drawable.but_delay_press);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.ll_off_on) {
                        mImgSwitchBtn.setImageResource(R.drawable.but_switch_def);
                        // The command uses the value before it is flipped: with mIsOpen false, an
                        // on command is sent and mIsOpen becomes true.
                        switchDevice(!mIsOpen);
                        mIsOpen = !mIsOpen;
                    } else if (v.getId() == R.id.ll_timing) {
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
     * Event passed to countDownFinish when the count-down ends; -1 means no pending event and is
     * restored after each finish.
     */
    private int mCountDownEvent = -1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mMins--;
            if (mMins > 0) {
                // The label's on/off word comes from whether the device's index entry at key 0 has
                // index 1.
                setCountDown(mMins, mDevice.indexes.get(0).index == 1);
                mHandler.sendEmptyMessageDelayed(0, 60000);
            } else {
                mDevice.indexes = new SparseArray<>();
                countDownFinish(mCountDownEvent);
                mCountDownEvent = -1;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch_two, null);
        // getData runs before initView because initView reads the channel names from mDevice.
        getData();
        super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        setListener();
        return view;
    }

    private void getData() {
        // Without the extra, the address defaults to 65535, which is then used as the key into
        // MeshState.devices.
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 65535);
        mDevice = MeshState.devices.get(mMeshAddress);
    }

    protected void initView(View view) {

        mImgSwitchBtn = view.findViewById(R.id.img_switch_btn);
        mImgTimingBtn = view.findViewById(R.id.img_timing);
        mImgCountDownBtn = view.findViewById(R.id.img_count_down_btn);
        mImgSwitch = view.findViewById(R.id.img_switch);
        mImgSwitch2 = view.findViewById(R.id.img_switch_2);
        mLlSwitchName = view.findViewById(R.id.ll_switch_name);
        mLlSwitchName2 = view.findViewById(R.id.ll_switch_name_2);
        mLlOffOn = view.findViewById(R.id.ll_off_on);
        mLlTiming = view.findViewById(R.id.ll_timing);
        mLlCountDown = view.findViewById(R.id.ll_count_down);

        mTvSwitchName = view.findViewById(R.id.tv_switch_name);
        mTvSwitchName2 = view.findViewById(R.id.tv_switch_name_2);
        mTvCountDown = view.findViewById(R.id.tv_count_down);
        mTvCancelCountDown = view.findViewById(R.id.tv_cancel_count_down);

        // An empty stored name falls back to a built-in default label for that channel.
        mTvSwitchName.setText(TextUtils.isEmpty(mDevice.channelOne) ? "开关1" : mDevice.channelOne);
        mTvSwitchName2.setText(TextUtils.isEmpty(mDevice.channelTwo) ? "开关2" : mDevice.channelTwo);
    }

    /**
     * Subscribes to colour and online-status events on the application; both arrive in performed
     * and stay registered until onDestroy removes this listener.
     */
    protected void setListener() {
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        mImgSwitch.setOnClickListener(mOnClickListener);
        mImgSwitch2.setOnClickListener(mOnClickListener);
        mLlSwitchName.setOnClickListener(mOnClickListener);

        //插座第二路
        mLlSwitchName2.setOnClickListener(mOnClickListener);

        mTvCountDown.setOnClickListener(mOnClickListener);
        mTvCancelCountDown.setOnClickListener(mOnClickListener);
        mLlOffOn.setOnTouchListener(mOnTouchListener);
        mLlTiming.setOnTouchListener(mOnTouchListener);
        mLlCountDown.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Unregisters this listener from the application so events stop reaching this fragment after
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    private void popSetCountDownDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // The dialog is shown before its window content is set, since AlertDialog installs its own
        // layout on show and a later setContentView replaces it.
        dialog.show();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_set_count_down_view);
            // Clearing these flags lets views in the custom layout take focus and the soft
            // keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final CustomNumberPicker picker = window.findViewById(R.id.number_picker);
            // The range 0 to 6 matches the seven entries of mMinsArray, so getValue always indexes
            // it in range.
            picker.setMinValue(0);
            picker.setMaxValue(6);
            picker.setDisplayedValues(getResources().getStringArray(R.array.device_delay));
            picker.setValue(0);

            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            Button btnCancel = window.findViewById(R.id.btn_cancel);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming only updates the label; its on/off word follows whether the
                    // device is currently connected with status ON.
                    setCountDown(mMinsArray[picker.getValue()], mDevice.connectionStatus == ConnectionStatus.ON);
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
     * channel is 1 or 2 from the click listener and picks which name field and which label the
     * confirm button changes.
     */
    private void popNameEditDialog(final int channel) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_name_view);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final EditText input = window.findViewById(R.id.edt_change_name_input);
            TextView textView = window.findViewById(R.id.tv_dialog_change_name);
            textView.setText(R.string.input_name);
            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            // Focus and the keyboard toggle are deferred 100 ms on mainHandler, after show has
            // returned and the layout is set.
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    input.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);

            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            Button btnCancel = window.findViewById(R.id.btn_cancel);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = input.getText().toString().trim();
                    // Checks run in order: the reserved all-devices phrases first, then empty,
                    // then length. The | operators evaluate every contains call but give the same
                    // result as ||.
                    if (name.contains("全部设备") || name.contains("所有设备") | (name.contains("全部灯")
                            | name.contains("所有灯"))) {
                        showToast(R.string.all_device_name_reminder);
                    } else if (TextUtils.isEmpty(name)) {
                        showToast(R.string.name_can_not_null);
                    } else if (name.getBytes().length > 12) {
                        showToast(R.string.name_too_long);
                    } else {
                        // The name is written to mDevice before persisting; saveChannel updates
                        // the label only when updateChannelNames does not return -1.
                        saveSwitchName(mDevice, channel, name);
                        saveChannel(channel, DeviceDao.getInstance().updateChannelNames(mDevice) != -1);
                        dialog.dismiss();
                    }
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


    public void setBrightness(final int status) {
        // StateBits.toChannelStates turns the status value into a two-entry array that replaces
        // channelState, and the images are then redrawn from it.
        channelState = StateBits.toChannelStates(status, 2);
        setChannelState();
    }

    private void setChannelState() {
        // View updates are posted to MeshState.mainHandler, so callers on the event path need not
        // be on that handler's thread.
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mImgSwitch.setImageResource(channelState[1] == 1 ? R.drawable.img_switch_oneway_on : R.drawable.img_switch_oneway_off);
                mImgSwitch2.setImageResource(channelState[0] == 1 ? R.drawable.img_switch_oneway_on : R.drawable.img_switch_oneway_off);
            }
        });
    }

    public void setStatus(final boolean isOpen) {
        // mIsOpen changes at once, while both images follow later on mainHandler with the same
        // on/off picture.
        mIsOpen = isOpen;
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mImgSwitch.setImageResource(isOpen ? R.drawable.img_switch_oneway_on : R.drawable.img_switch_oneway_off);
                mImgSwitch2.setImageResource(isOpen ? R.drawable.img_switch_oneway_on : R.drawable.img_switch_oneway_off);
            }
        });
    }

    public void setCountDown(final int time, final boolean isOpen) {
        MeshState.mainHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // The runnable can run after the fragment is detached, and getString would then
                // throw IllegalStateException, so the text is set only while the fragment is
                // added.
                if (isAdded()) {
                    // A time of 1 shows as "<1", so the last minute reads as under one minute;
                    // other values print as the number.
                    mTvCountDown.setText(getString(R.string.will_turn_off_on)
                            + (time == 1 ? "<1" : time)
                            + getString(R.string.mins_later)
                            + (isOpen ? getString(R.string.open) : getString(R.string.close)));
                    mTvCancelCountDown.setVisibility(View.VISIBLE);
                }
            }
        });
        // This direct call shows the cancel link at once on the calling thread, before the posted
        // runnable runs.
        mTvCancelCountDown.setVisibility(View.VISIBLE);
    }

    public void setOffline() {
        showToast(R.string.device_offline);
    }

    public void countDownFinish(int event) {
        // Event 1 reports that the device turned on; every other value, including -1, reports that
        // it turned off.
        if (event == 1) {
            mTvCountDown.setText(R.string.device_is_open);
        } else {
            mTvCountDown.setText(R.string.device_is_close);
        }
        // The finish message stays for 2000 ms and is then cleared; the cancel link is removed
        // from layout with GONE.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvCountDown.setText("");
            }
        }, 2000);

        mTvCancelCountDown.setVisibility(View.GONE);
    }

    public void saveChannel(final int channel,final boolean saved){
        // The labels change and the success toast shows only when saved is true.
        if(saved){
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (channel==1){
                        mTvSwitchName.setText(mDevice.channelOne);

                    }else
                        mTvSwitchName2.setText(mDevice.channelTwo);
                    showToast(R.string.save_success);

                }
            });
        }
    }
    private void cancelCountDown() {
        // Removing messages of what 0 ends the minute chain in mHandler, so mMins stops falling
        // and countDownFinish is not reached.
        mHandler.removeMessages(0);
        MeshCommands.sendTimerMode(mMeshAddress, 0x01);
        // The toast uses the application context, so it does not depend on the fragment's
        // activity.
        Toast.makeText(SmartMeshApplication.getApp().getApplicationContext(),
                R.string.count_down_cancel, Toast.LENGTH_SHORT).show();
    }

    private void switchDevice(boolean open) {
        // Whole-device switch used by the off/on button, unlike the per-channel command below.
        MeshCommands.sendSwitch(mMeshAddress, open);
    }

    /**
     * 开关单路
     * channel：1,2
     * 0x10 + channel: open  channel
     * 0x20 + channel: close channel
     */
    private void switchDevice( boolean open,int channel){
        //对应位余码
        int command=open?0x10:0x20;
        // Example: closing channel 1 gives 0x20 + 1 = 0x21, and opening channel 2 gives 0x10 + 2 =
        // 0x12.
        command=command+channel;//每一路对应的位

        MeshCommands.sendChannelSwitch(mMeshAddress, command);

    }

    public void saveSwitchName(MeshDevice device, int channel, String name) {
        // Channel names are kept in the device's text fields: channel 1 in channelOne, channel 2 in
        // channelTwo, 3 in channelThree. Any other channel leaves the device unchanged.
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
        // Dispatch is by the event's name string; each branch casts to LightEvent, whose getArgs
        // result has a different type for each event.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onCurrColorValue((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((LightEvent) event);
        }
    }

    /**
     * Only items whose mesh address equals this page's address count: a non-zero status sets both
     * images from whether the connection is ON, and zero shows the offline toast. A null or empty
     * list does nothing.
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {

        List<StatusNotification.StatusItem> items = event.getArgs();
        if (items != null && items.size() > 0) {
            for (StatusNotification.StatusItem item : items) {
                int meshAddress = item.meshAddress;
                int status = item.status;
                if (mMeshAddress == meshAddress) {
                    if (status != 0) {
                        setStatus(item.connectionStatus == ConnectionStatus.ON);
                    }else {
                        setOffline();
                    }
                }

            }

        }
    }

    private void onCurrColorValue(LightEvent event) {
        NotificationInfo info = event.getArgs();
        // Only the low byte of the source is compared, so mMeshAddress must lie in 0 to 255 for
        // any notification to match.
        int address = info.src & 0xff;
        byte[] params = info.params;

        if (address != mMeshAddress) {
            return;
        }

        // params must hold at least seven bytes here, since index 6 is read as the value passed to
        // setBrightness.
        if (params != null) {
            int red = params[0] & 0xFF;
            int green = params[1] & 0xFF;
            int blue = params[2] & 0xFF;
            int bright = params[6] & 0xFF;

            // Notifications whose red, green and blue are equal and all 0 or all 255 are skipped;
            // for example 0,0,0 returns early, while 10,10,10 or 255,0,0 go on to setBrightness.
            if (red == green && red == blue) {
                if (red == 255 || red == 0) {
                    return;
                }
            }
            setBrightness(bright);
        }
    }
}
