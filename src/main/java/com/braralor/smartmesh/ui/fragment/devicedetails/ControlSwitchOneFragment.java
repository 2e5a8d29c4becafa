/*
 * Shows and controls a single-channel mesh switch chosen by the mesh_address intent extra, with a
 * name label, an on/off icon and a countdown line. Taps and finger releases on the controls send
 * on/off commands through MeshCommands, or open dialogs for renaming the channel or picking a
 * countdown length. Online-status events from the application reach onOnlineStatusNotify, which
 * filters them by address and updates mIsOpen and the icon on the main thread. Every handler
 * shares the device object from MeshState.devices, so getData must run before initView. The event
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

import com.telink.bluetooth.light.ConnectionStatus;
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
import unnamed.StatusNotification;

/**
 * Listens for String-keyed events so the application can deliver status notifications to
 * performed.
 */
public class ControlSwitchOneFragment extends BaseFragment implements EventListener<String> {
    private ImageView mImgSwitch, mImgSwitchBtn, mImgTimingBtn, mImgCountDownBtn;
    private LinearLayout mLlSwitchName, mLlOffOn, mLlTiming, mLlCountDown;

    private TextView mTvSwitchName, mTvCountDown, mTvCancelCountDown;

    /**
     * Last known on/off state; setStatus overwrites it from notifications, and each toggle flips
     * it right after sending the opposite command.
     */
    private boolean mIsOpen;

    /**
     * Address used both to send commands and to pick matching status items; it is 0xFFFF when the
     * intent carries no extra.
     */
    private int mMeshAddress;

    /**
     * Minutes left in the countdown, decremented by mHandler on each message.
     */
    private int mMins;
    /**
     * Picker positions 0 to 6 map to these minutes, so position 2 gives 10; the dialog's range of
     * 0..6 matches the seven entries.
     */
    private int[] mMinsArray = {1, 3, 10, 30, 60, 90, 120};

    /**
     * Shared record from MeshState.devices; the name label, the rename path and the countdown all
     * read or write it.
     */
    private MeshDevice mDevice;

    /**
     * Click handler for the switch icon, the name row and both countdown text views; clicks on
     * tv_count_down fall through to default and do nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_switch:
                    toggleSwitch();
                    break;
                case R.id.ll_switch_name:
                    popNameEditDialog();
                    break;
                case R.id.tv_cancel_count_down://取消倒计时
                    cancelCountDown();
                    // Clears the countdown line and hides the cancel link right after the cancel
                    // call.
                    mTvCountDown.setText("");
                    mTvCancelCountDown.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

        // Sends the inverse of mIsOpen before flipping it, so the command and the stored state
        // agree; the icon is left to the next status notification.
        private void toggleSwitch() {
            //开关
            switchDevice(!mIsOpen);
            mIsOpen = !mIsOpen;
        }
    };

    /**
     * Gives the three bottom buttons a pressed image on finger down and acts on finger up, so an
     * action fires only when the finger lifts.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://手指按下屏幕的时候会触发此事件
                    if (v.getId() == R.id.ll_off_on) {
                        mImgSwitchBtn.setImageResource(R.drawable.but_switch_press);
                    } else if (v.getId() == R.id.ll_timing) {
                        mImgTimingBtn.setImageResource(R.drawable.but_timing_press);
                    } else {
                        mImgCountDownBtn.setImageResource(R.drawable.but_delay_press);
                    }
                    break;
                case MotionEvent.ACTION_UP://手指从屏幕上抬起时会触发此事件
                    if (v.getId() == R.id.ll_off_on) {
                        mImgSwitchBtn.setImageResource(R.drawable.but_switch_def);
                        //开关
                        switchDevice(!mIsOpen);
                        mIsOpen = !mIsOpen;
                    } else if (v.getId() == R.id.ll_timing) {
                        // The timing button only restores its image; no action follows.
                        mImgTimingBtn.setImageResource(R.drawable.but_timing_def);
                    } else {
                        mImgCountDownBtn.setImageResource(R.drawable.but_delay_def);
                        popSetCountDownDialog();
                    }
                    break;

                default:
                    break;
            }
            // Returning true consumes the gesture, so the later ACTION_UP reaches this listener.
            return true;
        }
    };
    /**
     * Action reported when the countdown ends: 1 shows the open message, any other value shows the
     * closed one, and -1 marks no pending event.
     */
    private int mCountDownEvent = -1;

    /**
     * Ticks once a minute on the looper of the thread that constructs the fragment. With mMins at
     * 3, a message drops it to 2, shows 2 and schedules the next tick in 60000 ms; when it reaches
     * 0, the device indexes are reset, the end message shows and the event returns to -1.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mMins--;
            if (mMins > 0) {
                // The wording is open when the entry at key 0 of the device's indexes has index 1,
                // otherwise close.
                setCountDown(mMins, mDevice.indexes.get(0).index == 1);
                mHandler.sendEmptyMessageDelayed(0, 1 * 60 * 1000);
            } else {
                mDevice.indexes = new SparseArray<>();
                countDownFinish(mCountDownEvent);
                mCountDownEvent = -1;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root params are not applied against
        // container.
        View view = inflater.inflate(R.layout.fragment_switch_one, null);
        // getData must run before initView, which reads mDevice.channelOne for the name label.
        getData();
        super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        setListener();
        return view;
    }

    private void getData() {
        //获取数据 mesh index 和light
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xFFFF);
        mDevice = MeshState.devices.get(mMeshAddress);
    }

    protected void initView(View view) {
        mImgSwitchBtn = view.findViewById(R.id.img_switch_btn);
        mImgTimingBtn = view.findViewById(R.id.img_timing);
        mImgCountDownBtn = view.findViewById(R.id.img_count_down_btn);
        mImgSwitch = view.findViewById(R.id.img_switch);
        mLlSwitchName = view.findViewById(R.id.ll_switch_name);
        mLlOffOn = view.findViewById(R.id.ll_off_on);
        mLlTiming = view.findViewById(R.id.ll_timing);
        mLlCountDown = view.findViewById(R.id.ll_count_down);
        mTvSwitchName = view.findViewById(R.id.tv_switch_name);
        mTvCountDown = view.findViewById(R.id.tv_count_down);
        mTvCancelCountDown = view.findViewById(R.id.tv_cancel_count_down);
        // Falls back to the default label when the channel name is null or empty.
        mTvSwitchName.setText(TextUtils.isEmpty(mDevice.channelOne) ? "开关1" : mDevice.channelOne);
    }

    protected void setListener() {
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        mImgSwitch.setOnClickListener(mOnClickListener);
        mLlSwitchName.setOnClickListener(mOnClickListener);
        mTvCountDown.setOnClickListener(mOnClickListener);
        mTvCancelCountDown.setOnClickListener(mOnClickListener);
        mLlOffOn.setOnTouchListener(mOnTouchListener);
        mLlTiming.setOnTouchListener(mOnTouchListener);
        mLlCountDown.setOnTouchListener(mOnTouchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the application singleton, pairing with the registration in
        // setListener.
        SmartMeshApplication.getApp().removeEventListener(this);
    }


    /**
     * 弹出倒计时设置对话框
     **/
    private void popSetCountDownDialog() {
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the default alert layout.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setContentView(R.layout.dialog_set_count_down_view);
        // Clearing these flags lets the window take focus and the soft keyboard, which an
        // AlertDialog built without its own text field otherwise blocks.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final CustomNumberPicker picker = window.findViewById(R.id.number_picker);
        picker.setMinValue(0);
        picker.setMaxValue(6);
        // The displayed labels come from the device_delay array, while the value stays the 0..6
        // position used to index mMinsArray.
        picker.setDisplayedValues(getResources().getStringArray(R.array.device_delay));
        picker.setValue(0);
        Button btnConfirm = window.findViewById(R.id.btn_confirm);
        Button btnCancel = window.findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The open or close wording follows whether the device's connection status is
                // reported as ON.
                setCountDown(mMinsArray[picker.getValue()], mDevice.connectionStatus == ConnectionStatus.ON);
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

    /**
     * 修改设备名称
     **/
    private void popNameEditDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog)
                .create();
        dialog.show();
        final Window window = dialog.getWindow();
        if (window == null) return;
        window.setContentView(R.layout.dialog_change_name_view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText nameInput = window.findViewById(R.id.edt_change_name_input);
        TextView tvTitle = window.findViewById(R.id.tv_dialog_change_name);
        tvTitle.setText(R.string.input_name);
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        // Focus and the keyboard are requested 100 ms later on the main handler, after the
        // dialog's content view is in place.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        Button btnConfirm = window.findViewById(R.id.btn_confirm);
        Button btnCancel = window.findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString().trim();
                // Rejects names containing the reserved all-devices or all-lights phrases, before
                // the empty and length checks.
                if (name.contains("全部设备")
                        || name.contains("所有设备")
                        || (name.contains("全部灯")
                        | name.contains("所有灯"))) {
                    showToast(R.string.all_device_name_reminder);
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.name_can_not_null);
                    return;
                }
                // The limit is on bytes in the default charset, which is UTF-8 on Android: four
                // CJK characters are 12 bytes and pass, while five are 15 and fail.
                if (name.getBytes().length > 12) {
                    showToast(R.string.name_too_long);
                    return;
                }
                // The name is written to the in-memory device first; the database result then
                // decides whether the label and the success toast appear.
                saveSwitchName(mDevice, 1, name);
                saveChannel(1, DeviceDao.getInstance().updateChannelNames(mDevice) != -1);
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

    private void cancelCountDown() {

    }

    /**
     * Stores the state on the caller's thread and posts the icon change to the main thread, so
     * callers need not be on the main thread.
     */
    public void setStatus(final boolean open) {
        mIsOpen = open;
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mImgSwitch.setImageResource(open ? R.drawable.img_switch_oneway_on : R.drawable.img_switch_oneway_off);
            }
        });

    }

    /**
     * 设置倒计时
     **/
    public void setCountDown(final int minute, final boolean isOpen) {
        // The text is built on the main thread and only while the fragment is attached, because
        // getString needs a host. A minute value of 1 reads as <1; other values show the number,
        // such as 10 for ten minutes.
        MeshState.mainHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (isAdded()) {
                    mTvCountDown.setText(getString(R.string.will_turn_off_on) + (minute == 1 ? "<1" : minute) + getString(R.string.mins_later) + (isOpen ? getString(R.string.open) : getString(R.string.close)));
                    mTvCancelCountDown.setVisibility(View.VISIBLE);
                }
            }
        });
        // The cancel link is made visible immediately as well as inside the posted task.
        mTvCancelCountDown.setVisibility(View.VISIBLE);
    }

    public void setOffline() {
        showToast(R.string.device_offline);
    }

    /**
     * 倒计时结束，显示设备状态
     **/
    public void countDownFinish(int event) {
        // Shows the end message, clears it after 2000 ms through the main handler, and removes the
        // cancel link from the layout.
        if (event == 1) mTvCountDown.setText(R.string.device_is_open);
        else mTvCountDown.setText(R.string.device_is_close);
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvCountDown.setText("");
            }
        }, 2 * 1000);
        mTvCancelCountDown.setVisibility(View.GONE);
    }

    /**
     * 保存
     **/
    public void saveChannel(int channel, boolean saved) {
        // Nothing is shown unless saved is true.
        if (saved)
            MeshState.mainHandler.post(new Runnable() {
                // Reads channelOne when the task runs on the main thread, so the label shows the
                // name just saved.
                @Override
                public void run() {
                    mTvSwitchName.setText(mDevice.channelOne);
                    showToast(R.string.save_success);

                }
            });
    }

    /**
     * 开关
     **/
    private void switchDevice(boolean open) {
        // Only the command is sent; mIsOpen and the icon are handled by the callers and by later
        // status notifications.
        MeshCommands.sendSwitch(mMeshAddress, open);
    }

    /**
     * 保存设备名称
     **/
    public void saveSwitchName(MeshDevice device, int channel, String name) {
        // Channel 1 writes channelOne, 2 channelTwo, 3 channelThree; any other channel leaves the
        // device unchanged.
        switch (channel) {
            case 1:
                device.channelOne = name;
                break;
            case 2:
                device.channelTwo=name;
                break;
            case 3:
                device.channelThree=name;
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatches on the key returned by c(); only the online-status key registered in
        // setListener is handled, and its event is cast to LightEvent.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((LightEvent) event);
                break;
        }
    }

    /**
     * 处理状态信息通知
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {

        // Runs under the fragment's lock, so concurrent notifications are handled one list at a
        // time; null or empty lists return at once.
        List<StatusNotification.StatusItem> statusChildrenItemList;

        statusChildrenItemList = event.getArgs();
        if (statusChildrenItemList == null || statusChildrenItemList.size() <= 0)
            return;

        for (StatusNotification.StatusItem statusChildrenItem : statusChildrenItemList) {
            //更新事件
            int address = statusChildrenItem.meshAddress;
            int status = statusChildrenItem.status;

            // Only items for this fragment's address matter. A nonzero status means online, and
            // the icon then follows whether connectionStatus is ON; status 0 only shows the
            // offline toast and leaves mIsOpen unchanged.
            if (mMeshAddress == address) {
                if (status != 0) {
                    setStatus(statusChildrenItem.connectionStatus == ConnectionStatus.ON);
                } else {
                    setOffline();
                }
            }

        }
    }
}
