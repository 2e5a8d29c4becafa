/*
 * Drives the control page of a two-outlet mesh socket. It reads the device's mesh address from the
 * hosting activity's intent, looks the device up in MeshState.devices, and registers with the
 * application for colour and online-status events. Colour reports carry the per-outlet states,
 * which are unpacked into channelState and shown on the two outlet images. Status reports set the
 * whole-device on/off image or show an offline toast. Taps send per-outlet or whole-device switch
 * commands through MeshCommands, and dialogs rename an outlet (persisted through DeviceDao) or
 * pick a count-down length, while a main-looper Handler steps the count-down once a minute.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class ControlSocketTwoFragment extends BaseFragment implements EventListener<String>{
    /**
     * Address from the intent extra, or 0xFFFF when the extra is absent; colour and status events
     * are matched against it.
     */
    private int mMeshAddress;
    /**
     * Looked up once in getData; initView reads its channel names, so it must be set before the
     * views are filled.
     */
    private MeshDevice mDevice;
    /**
     * Whole-device on state: set by status events through setStatus and flipped locally each time
     * the off/on strip is released.
     */
    private boolean mIsOpen;
    private LinearLayout mLlSocketName;
    private LinearLayout mLlSocketName2;

    private LinearLayout mLlOffOn;
    private LinearLayout mLlTiming;
    private LinearLayout mLlCountDown;
    private TextView mTvSocketName;
    private TextView mTvSocketName2;
    private TextView mTvCountDown;
    private TextView mTvCancelCountDown;
    private ImageView mImgSocketBtn;
    private ImageView mImgTimingBtn;
    private ImageView mImgCountDownBtn;
    private ImageView mImgSocket;
    private ImageView mImgSocket2;
    /**
     * Per-outlet states, with index 1 for outlet 1 and index 0 for outlet 2. It starts as all
     * zeros, so the first tap on either outlet sends an "on" command.
     */
    private byte[] channelState = new byte[2];
    /**
     * Minutes for each picker position 0–6; for example, position 3 gives 30 minutes.
     */
    private int[] mMinsArray={1,3,10,30,60,90,120};
    /**
     * Minutes left in the running count-down, decremented by mHandler.
     */
    private int mMins;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_socket_two, null);
        // Runs before initView because initView dereferences mDevice to fill the outlet labels.
        getData();
        // The base class's returned view is ignored; the layout inflated above is the one
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        setListener();
        return view;
    }

    private void getData() {
        mMeshAddress=getActivity().getIntent().getIntExtra("mesh_address", 0xFFFF);
        mDevice=MeshState.devices.get(mMeshAddress);
    }

    protected void initView(View view) {
        mImgSocketBtn = view.findViewById(R.id.img_switch_btn);
        mImgTimingBtn = view.findViewById(R.id.img_timing);
        mImgCountDownBtn = view.findViewById(R.id.img_count_down_btn);
        mImgSocket = view.findViewById(R.id.img_socket);
        mImgSocket2 = view.findViewById(R.id.img_socket_2);
        mLlSocketName = view.findViewById(R.id.ll_socket_name);
        mLlSocketName2 = view.findViewById(R.id.ll_socket_name_2);
        mLlOffOn = view.findViewById(R.id.ll_off_on);
        mLlTiming = view.findViewById(R.id.ll_timing);
        mLlCountDown = view.findViewById(R.id.ll_count_down);
        mTvSocketName = view.findViewById(R.id.tv_socket_name);
        mTvSocketName2 = view.findViewById(R.id.tv_socket_name_2);
        mTvCountDown = view.findViewById(R.id.tv_count_down);
        mTvCancelCountDown = view.findViewById(R.id.tv_cancel_count_down);

        // An empty or missing stored name falls back to a fixed default label for that outlet.
        mTvSocketName.setText(TextUtils.isEmpty(mDevice.channelOne)?"插座1":mDevice.channelOne);
        mTvSocketName2.setText(TextUtils.isEmpty(mDevice.channelTwo)?"插座2":mDevice.channelTwo);
    }

    protected void setListener() {
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR",this);
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        mImgSocket.setOnClickListener(mOnClickListener);
        mImgSocket2.setOnClickListener(mOnClickListener);
        mLlSocketName.setOnClickListener(mOnClickListener);
        mLlSocketName2.setOnClickListener(mOnClickListener);
        mTvCountDown.setOnClickListener(mOnClickListener);
        mTvCancelCountDown.setOnClickListener(mOnClickListener);
        mLlOffOn.setOnTouchListener(mOnTouchListener);
        mLlTiming.setOnTouchListener(mOnTouchListener);
        mLlCountDown.setOnTouchListener(mOnTouchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so colour and status events stop reaching a fragment whose views are gone.
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Each outlet image toggles only its own channel; the strip handled by
                // mOnTouchListener switches the whole device.
                case R.id.img_socket:
                    toggleSocket(1);
                    break;
                case R.id.img_socket_2:
                    toggleSocket(2);
                    break;
                case R.id.ll_socket_name:
                    popNameEditDialog(1);
                    break;
                case R.id.ll_socket_name_2:
                    popNameEditDialog(2);
                    break;
                case R.id.tv_cancel_count_down:
                    cancelCountDown();
                    mTvCountDown.setText("");
                    // INVISIBLE keeps the cancel link's space in the layout, whereas
                    // countDownFinish uses GONE.
                    mTvCancelCountDown.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        private void toggleSocket(int channelIndex) {
            // Maps channel 1 to channelState[1] and channel 2 to channelState[0], matching
            // setChannelState. It sends "on" unless that outlet is currently 0x01: an outlet at
            // 0x00 gets switched on, one at 0x01 switched off.
            switchDevice(channelState[1-(channelIndex - 1)] != 0x01, channelIndex);
        }
    };

    private void popSetCountDownDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // The dialog is shown before its window receives the custom layout, so that layout
        // replaces the builder's default content.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_set_count_down_view);
            //清除可获得焦点标志
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            CustomNumberPicker numberPicker = window.findViewById(R.id.number_picker);
            numberPicker.setMinValue(0);
            // The range 0–6 matches the seven entries of mMinsArray, so the picker value is used
            // directly as an index.
            numberPicker.setMaxValue(6);
            numberPicker.setDisplayedValues(getResources().getStringArray(R.array.device_delay));
            numberPicker.setValue(0);

            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            Button btnCancel = window.findViewById(R.id.btn_cancel);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the chosen minutes and whether the device's connection status is ON
                    // to setCountDown, which only updates the count-down label and cancel link.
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

    private void popNameEditDialog(final  int channel) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_name_view);
            //清除可获得焦点标志
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            final EditText nameInput = window.findViewById(R.id.edt_change_name_input);
            TextView tvDialogTitle = window.findViewById(R.id.tv_dialog_change_name);

            tvDialogTitle.setText(R.string.input_name);

            // 进入界面就弹出键盘
            nameInput.setFocusable(true);
            nameInput.setFocusableInTouchMode(true);

            // The 100 ms delay lets the dialog window settle before the field takes focus and the
            // soft keyboard is toggled open.
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nameInput.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);

            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            Button btnCancel = window.findViewById(R.id.btn_cancel);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = nameInput.getText().toString().trim();
                    // Names containing the reserved all-device or all-light phrases are refused
                    // before the empty and length checks run.
                    if(name.contains("全部设备")||name.contains("所有设备")||(name.contains("全部灯")|name.contains("所有灯"))){
                        showToast(R.string.all_device_name_reminder);
                        return;
                    }
                    if (TextUtils.isEmpty(name)) {
                        showToast(R.string.name_can_not_null);
                        return;
                    }
                    // The limit counts encoded bytes in the platform's default charset, UTF-8 on
                    // Android: four Chinese characters take 12 bytes and pass, five take 15 and
                    // are refused.
                    if (name.getBytes().length > 12) {
                        showToast(R.string.name_too_long);
                        return;
                    }


                    // The name is first written into the in-memory device; DeviceDao then persists
                    // all channel names, and a result of -1 means the label is not refreshed.
                    saveSocketName(mDevice, channel, name);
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

    /**
     * Both outlet images follow the single whole-device state here, unlike setChannelState, which
     * sets each outlet separately.
     */
    public void setStatus(final boolean isOn) {
        mIsOpen = isOn;
        // Posted to the main handler because status events may arrive off the UI thread.
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mImgSocket.setImageResource(isOn ? R.drawable.img_sockethole_2_on : R.drawable.img_sockethole_2_off);
                mImgSocket2.setImageResource(isOn ? R.drawable.img_sockethole_3_on : R.drawable.img_sockethole_3_off);
            }
        });
    }

    public void setBrightness(int brightness) {
        // Replaces the whole array with the two per-outlet entries that StateBits.toChannelStates
        // derives from the reported value.
        channelState=StateBits.toChannelStates(brightness, 2);
        setChannelState();
    }


    private void setChannelState(){
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mImgSocket.setImageResource(channelState[1] == 0x01 ? R.drawable.img_sockethole_2_on : R.drawable.img_sockethole_2_off);
                mImgSocket2.setImageResource(channelState[0] == 0x01 ? R.drawable.img_sockethole_3_on : R.drawable.img_sockethole_3_off);
            }
        });
    }

    /**
     * Event code passed to countDownFinish when the count-down ends (1 reads as "opened", anything
     * else as "closed"); -1 means none is pending.
     */
    private int mCountDownEvent = -1;

    // Counts the remaining minutes down once per minute and reports when the count-down ends
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For example, with mMins at 3, one message leaves 2, which is shown and rescheduled;
            // the next leaves 1, shown as "<1"; the one after reaches 0 and ends the count-down.
            mMins--;
            if (mMins > 0) {
                // The first entry of the device's index list decides whether the label says the
                // device will open or close.
                setCountDown(mMins, mDevice.indexes.get(0).index == 1);
                mHandler.sendEmptyMessageDelayed(0, 60000);
            } else {
                // Resetting the device's index list clears the finished count-down before the
                // result text is shown.
                mDevice.indexes = new SparseArray<>();
                countDownFinish(mCountDownEvent);
                mCountDownEvent = -1;
            }
        }
    };

    public void setCountDown(final int mins, final boolean isOn) {
        MeshState.mainHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // getString needs the fragment to be attached, so a post that runs after detaching
                // changes nothing.
                if (isAdded()) {
                    mTvCountDown.setText(getString(R.string.will_turn_off_on)
                            + (mins == 1 ? "<" + mins : mins)
                            + getString(R.string.mins_later)
                            + (isOn ? getString(R.string.open) : getString(R.string.close)));
                    mTvCancelCountDown.setVisibility(View.VISIBLE);
                }
            }
        });
        // Set directly on the calling thread as well as inside the posted runnable.
        mTvCancelCountDown.setVisibility(View.VISIBLE);
    }

    public void setOffline() {
        showToast(R.string.device_offline);
    }

    /**
     * Shows the open or closed result for two seconds, then clears the text and removes the cancel
     * link from the layout.
     */
    public void countDownFinish(int event) {
        if (event == 1) {
            mTvCountDown.setText(R.string.device_is_open);
        } else {
            mTvCountDown.setText(R.string.device_is_close);
        }
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvCountDown.setText("");
            }
        }, 2000);
        mTvCancelCountDown.setVisibility(View.GONE);
    }

    public void saveChannel(final int channel, final boolean saved) {
        // A failed save leaves the label unchanged and shows no toast.
        if (saved) {
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (channel == 1) {
                        mTvSocketName.setText(mDevice.channelOne);
                    } else {
                        mTvSocketName2.setText(mDevice.channelTwo);
                    }
                    showToast(R.string.save_success);
                }
            });
        }
    }

    private void cancelCountDown() {
    }

    /**
     * Whole-device switch, used by the off/on strip; the two-argument overload targets a single
     * outlet.
     */
    private void switchDevice(boolean isOn) {
        MeshCommands.sendSwitch(mMeshAddress, isOn);
    }

    public void switchDevice(boolean isOn, int channelIndex) {
        // The channel index is added to the command base: turning outlet 2 on sends 0x12, and
        // turning outlet 1 off sends 0x21.
        int command = isOn ? 0x10 : 0x20;
        MeshCommands.sendChannelSwitch(mMeshAddress, command + channelIndex);
    }

    /**
     * The names are kept in the channelOne, channelTwo and channelThree fields, which initView
     * reads back for the labels. Any index other than 1–3 changes nothing.
     */
    public void saveSocketName(MeshDevice device, int channel, String name) {
        switch (channel){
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

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press shows the pressed image on ACTION_DOWN; the action itself runs only on
            // ACTION_UP, together with restoring the default image.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.ll_off_on) {
                        mImgSocketBtn.setImageResource(R.drawable.but_switch_press);
                    } else if (v.getId() == R.id.ll_timing) {
                        mImgTimingBtn.setImageResource(R.drawable.but_timing_press);
                    } else {
                        mImgCountDownBtn.setImageResource(R.drawable.but_delay_press);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.ll_off_on) {
                        mImgSocketBtn.setImageResource(R.drawable.but_switch_def);
                        // Sends the opposite of the remembered state, then flips mIsOpen without
                        // waiting for the device to confirm.
                        switchDevice(!mIsOpen);
                        mIsOpen = !mIsOpen;
                    } else if (v.getId() == R.id.ll_timing) {
                        // Releasing the timing strip only restores its image.
                        mImgTimingBtn.setImageResource(R.drawable.but_timing_def);
                    } else {
                        mImgCountDownBtn.setImageResource(R.drawable.but_delay_def);
                        popSetCountDownDialog();
                    }
                    break;
            }
            // Consuming every event keeps these strips from also delivering click events.
            return true;
        }
    };

    @Override
    public void performed(Event<String> event) {
        // The two events registered in setListener are handled; other event names fall through.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                // Both registered event names are cast to LightEvent, whose getArgs yields the
                // payload type each handler expects.
                onCurrColorValue((LightEvent)event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((LightEvent)event);
                break;
        }
    }

    private void onOnlineStatusNotify(final LightEvent event) {

        // Handling is serialised on the fragment, so overlapping status events update mIsOpen and
        // the images one at a time.
        synchronized (this) {
            List<StatusNotification.StatusItem> statusList = event.getArgs();
            // A null or empty list leaves the page unchanged.
            if (statusList != null && statusList.size() > 0) {
                for (StatusNotification.StatusItem item : statusList) {
                    int meshAddress = item.meshAddress;
                    int brightness = item.brightness;
                    if (mMeshAddress==meshAddress) {
                        // A status entry for this device with brightness 0 is treated as offline;
                        // any other value sets the on/off image from its connection status.
                        if (brightness != 0) {
                            setStatus(item.connectionStatus == ConnectionStatus.ON);
                        } else {
                            setOffline();
                        }
                    }
                }
            }
        }

    }

    /**
     * Takes the per-outlet states from the colour report's byte 6, as the switch pages do. Reports
     * for other addresses (compared by the low byte of src), and all-0 or all-255 colours, are
     * ignored.
     */
    private void onCurrColorValue(LightEvent event) {
        NotificationInfo info = event.getArgs();
        byte[] params = info.params;
        // Only the low byte of src is compared, so only mesh addresses 0–255 can ever match.
        if ((info.src & 0xff) != mMeshAddress || params == null) {
            return;
        }
        int red = params[0] & 0xFF;
        // For example, (0,0,0) and (255,255,255) are skipped, while (255,255,0) passes and its
        // byte 6 is used.
        if (red == (params[1] & 0xFF) && red == (params[2] & 0xFF) && (red == 255 || red == 0)) {
            return;
        }
        // Requires params to hold at least seven bytes; byte 6 is read unsigned, giving 0–255.
        setBrightness(params[6] & 0xFF);
    }
}
