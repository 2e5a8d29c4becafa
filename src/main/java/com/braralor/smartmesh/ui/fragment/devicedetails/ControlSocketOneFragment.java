/*
 * Shows one socket channel of a mesh device and controls it, for the device whose address arrives
 * in the host activity's "mesh_address" extra. onCreateView looks the device up in
 * MeshState.devices, then initView fills the name label and setListener wires the views and
 * subscribes to online-status events. Touches and taps send switch commands through MeshCommands,
 * or open dialogs that set a countdown label or rename channel one and persist it through
 * DeviceDao. Status events arrive through performed and onOnlineStatusNotify, which update mIsOpen
 * and the socket image or show an offline toast. UI changes from those callbacks are posted to
 * MeshState.mainHandler.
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
 * Socket one
 */

public class ControlSocketOneFragment extends BaseFragment implements EventListener<String> {

    /**
     * 各个选项的图标高亮
     */
    private ImageView mImgSocketBtn;
    private ImageView mImgTimingBtn;
    private ImageView mImgCountDownBtn;
    /**
     * 每个插孔
     */
    private ImageView mImgSocket;
    /**
     * 选项
     */
    private LinearLayout mLlSocketName;
    private LinearLayout mLlOffOn;
    private LinearLayout mLlTiming;
    private LinearLayout mLlCountDown;
    /**
     * Socket name
     */
    private TextView mTvSocketName;
    private TextView mTvCountDown;
    private TextView mTvCancelCountDown;
    /**
     * Shared record from MeshState.devices; renaming writes into this object before persisting, so
     * other holders of the same record see the new name.
     */
    private MeshDevice mDevice;
    /**
     * Address used both as the target of switch commands and as the filter for incoming status
     * items; 0xFFFF when the intent carries no extra.
     */
    private int mMeshAddress;
    /**
     * socket state,open or not
     */
    private boolean mIsOpen;
    /**
     * Indexed by the countdown picker value 0..6, so its seven entries line up with
     * setMaxValue(6); for example picker value 3 gives 30 minutes.
     */
    private int[] mMinsArray = {1, 3, 10, 30, 60, 90, 120};
    /**
     * Minutes left in the running countdown, decremented once per mHandler message.
     */
    private int mMins;
    /**
     * Click handling for the socket, name and cancel views
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same listener object is attached to four views in setListener, so the view id
            // picks the action.
            switch (v.getId()) {
                case R.id.img_socket:
                    toggleSwitch();

                    break;

                case R.id.ll_socket_name:
                    popNameEditDialog();

                    break;

                case R.id.tv_cancel_count_down:
                    cancelCountDown();
                    mTvCountDown.setText("");
                    // INVISIBLE rather than GONE keeps the cancel link's layout space, so
                    // surrounding views do not shift.
                    mTvCancelCountDown.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // Sends the opposite of the local flag, then flips it; the flag is optimistic and is
        // overwritten by setStatus when a status notification for this address arrives.
        private void toggleSwitch() {
            switchDevice(!mIsOpen);
            mIsOpen = !mIsOpen;
        }
    };
    /**
     * Button pressing checking
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The pressed drawable is shown on ACTION_DOWN and the default restored on ACTION_UP,
            // where the action runs, so one press triggers one command.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.ll_off_on) {
                        //switch
                        mImgSocketBtn.setImageResource(R.drawable.but_switch_press);
                    } else if (v.getId() == R.id.ll_timing) {
                        //timing
                        mImgTimingBtn.setImageResource(R.drawable.but_timing_press);
                    } else {
                        //countdown
                        mImgCountDownBtn.setImageResource(R.drawable.but_delay_press);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.ll_off_on) {
                        //switch
                        mImgSocketBtn.setImageResource(R.drawable.but_switch_def);
                        switchDevice(!mIsOpen);
                        mIsOpen = !mIsOpen;
                    } else if (v.getId() == R.id.ll_timing) {
                        //timing
                        mImgTimingBtn.setImageResource(R.drawable.but_timing_def);

                    } else {
                        //countdown
                        mImgCountDownBtn.setImageResource(R.drawable.but_delay_def);
                        popSetCountDownDialog();

                    }
                    break;
            }
            // Consuming every event, including ACTION_DOWN, is what keeps the later MOVE and UP
            // events coming to this listener; returning false on DOWN would mean ACTION_UP never
            // arrives.
            return true;
        }
    };

    /**
     * Result passed to countDownFinish: 1 means the socket was turned on, any other value is shown
     * as closed; -1 marks no pending event.
     */
    private int mCountDownEvent = -1;

    /**
     * handler used for handling the countdown
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mMins--;
            if (mMins > 0) {
                //Real time refresh count down time
                setCountDown(mMins, mDevice.indexes.get(0).index == 1);
                //Next refresh time is 1min
                mHandler.sendEmptyMessageDelayed(0, 60000);
            } else {
                // Clears the device's index list before reporting the result, so a later tick
                // reads no leftover entry.
                mDevice.indexes = new SparseArray<>();
                countDownFinish(mCountDownEvent);
                mCountDownEvent = -1;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_socket_one, null);
        // Must run before initView, which reads mDevice.channelOne for the name label.
        getData();
        super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        setListener();
        return view;
    }

    private void getData() {
        // Falls back to 0xFFFF when the extra is missing, and that value is then used as the
        // lookup key in MeshState.devices.
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xFFFF);
        mDevice = MeshState.devices.get(mMeshAddress);
    }

    /**
     * Find each button and view
     *
     * @param view view
     */
    protected void initView(View view) {
        mImgSocketBtn = view.findViewById(R.id.img_switch_btn);
        mImgTimingBtn = view.findViewById(R.id.img_timing);
        mImgCountDownBtn = view.findViewById(R.id.img_count_down_btn);
        mImgSocket = view.findViewById(R.id.img_socket);

        mLlSocketName = view.findViewById(R.id.ll_socket_name);
        mLlOffOn = view.findViewById(R.id.ll_off_on);
        mLlTiming = view.findViewById(R.id.ll_timing);
        mLlCountDown = view.findViewById(R.id.ll_count_down);

        mTvSocketName = view.findViewById(R.id.tv_socket_name);
        mTvCountDown = view.findViewById(R.id.tv_count_down);
        mTvCancelCountDown = view.findViewById(R.id.tv_cancel_count_down);

        // TextUtils.isEmpty covers both null and empty, so an unnamed channel shows the fixed
        // default label instead of a blank.
        mTvSocketName.setText(TextUtils.isEmpty(mDevice.channelOne) ? "插座1" : mDevice.channelOne);
    }

    /**
     * Set click listening to each button and view
     */
    protected void setListener() {
        ((SmartMeshApplication) (getActivity().getApplicationContext())).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        mImgSocket.setOnClickListener(mOnClickListener);
        mLlSocketName.setOnClickListener(mOnClickListener);
        mTvCountDown.setOnClickListener(mOnClickListener);
        mTvCancelCountDown.setOnClickListener(mOnClickListener);

        // Touch listeners rather than click listeners, so each row can swap its icon between
        // pressed and default states.
        mLlOffOn.setOnTouchListener(mOnTouchListener);
        mLlTiming.setOnTouchListener(mOnTouchListener);
        mLlCountDown.setOnTouchListener(mOnTouchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the online-status listener registered in setListener, so events stop reaching
        // this fragment after it is destroyed.
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    private void popSetCountDownDialog() {
        final AlertDialog dialog =
                new AlertDialog.Builder(getActivity(),
                        R.style.CustomDialog).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when shown and a custom view set earlier would be overwritten.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_set_count_down_view);
            // Clearing these flags lets views inside the custom dialog content receive focus and
            // bring up the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            final CustomNumberPicker numberPicker =
                    window.findViewById(R.id.number_picker);
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(6);
            // Display labels come from R.array.device_delay, while the stored value stays the
            // index used into mMinsArray.
            numberPicker.setDisplayedValues(getResources().getStringArray(R.array.device_delay));
            numberPicker.setValue(0);

            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            Button btnCancel = window.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the minutes by picker index, for example index 4 gives 60, and
                    // passes whether the device currently reports ConnectionStatus.ON as the
                    // direction shown.
                    setCountDown(mMinsArray[numberPicker.getValue()], mDevice.connectionStatus == ConnectionStatus.ON);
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

    private void popNameEditDialog() {
        final AlertDialog dialog =
                new AlertDialog.Builder(getActivity(),
                        R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_name_view);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


            final EditText etName = window.findViewById(R.id.edt_change_name_input);
            TextView tvTitle = window.findViewById(R.id.tv_dialog_change_name);
            tvTitle.setText(R.string.input_name);
            etName.setFocusable(true);
            etName.setFocusableInTouchMode(true);
            // Delayed by 100 ms so the dialog window has focus before the edit field requests
            // focus and the keyboard is toggled.
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    etName.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);

            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            Button btnCancel = window.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = etName.getText().toString().trim();
                    // Rejects any name containing one of four reserved phrases; the single |
                    // evaluates all four contains calls rather than stopping at the first match.
                    if (name.contains("全部设备") | name.contains("所有设备")
                            | name.contains("全部灯") | name.contains("所有灯")) {
                        showToast(R.string.all_device_name_reminder);
                        return;
                    }
                    // Checked after trim, so a name of only spaces counts as empty.
                    if (TextUtils.isEmpty(name)) {
                        showToast(R.string.name_can_not_null);
                        return;
                    }
                    //判断名称长度
                    if (name.getBytes().length > 12) {
                        showToast(R.string.name_too_long);
                        return;
                    }
                    // The name is stored on the in-memory device first; updateChannelNames then
                    // persists it, and a result of -1 makes saveChannel do nothing.
                    saveSocketName(mDevice, 1, name);
                    saveChannel(1, DeviceDao.getInstance().updateChannelNames(mDevice) != -1);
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
     * 1.设置插座的连通状态
     * 2.设置相应的界面效果
     *
     * @param isOpen switch status
     */
    public void setStatus(final boolean isOpen) {
        // The flag is set on the caller's thread at once, while the image swap is posted to the
        // main thread because status callbacks may run elsewhere.
        mIsOpen = isOpen;
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mImgSocket.setImageResource(isOpen ? R.drawable.img_sockethole_3_on
                        : R.drawable.img_sockethole_3_off);
            }
        });

    }

    /**
     * Shows the pending countdown text.
     *
     * @param mins   minutes left
     * @param isOpen whether the socket will be turned on
     */
    public void setCountDown(final int mins, final boolean isOpen) {
        //刷新倒计时UI
        MeshState.mainHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Posted work can run after the fragment detaches; isAdded guards the getString
                // calls, which need an attached fragment.
                if (isAdded()) {
                    // A value of 1 is shown as "<1" because the count is refreshed only once per
                    // minute, so the last minute may already be partly gone.
                    mTvCountDown.setText(getString(R.string.will_turn_off_on)
                            + (mins == 1 ? "<1" : mins) + getString(R.string.mins_later)
                            + (isOpen ? getString(R.string.open) : getString(R.string.close)));
                    mTvCancelCountDown.setVisibility(View.VISIBLE);
                }
            }
        });
        mTvCancelCountDown.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the offline toast
     */
    public void setOffline() {
        showToast(R.string.device_offline);
    }

    /**
     * Shows the countdown result and clears it after two seconds
     *
     * @param event 1 when the socket was turned on
     */
    public void countDownFinish(int event) {
        // Only 1 reads as opened; every other value, including the -1 reset, shows the closed
        // text.
        if (event == 1) {//open
            mTvCountDown.setText(R.string.device_is_open);
        } else {
            mTvCountDown.setText(R.string.device_is_close);
        }
        // Clears the result text two seconds later through the main handler.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvCountDown.setText("");
            }
        }, 2000);
        mTvCancelCountDown.setVisibility(View.GONE);
    }

    public void saveChannel(int channel, boolean saved) {
        // When saved is false nothing happens.
        if (saved) {
            // Posted to the main thread so the label and toast are updated there whatever thread
            // called saveChannel.
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTvSocketName.setText(mDevice.channelOne);
                    showToast(R.string.save_success);
                }
            });
        }
    }

    private void switchDevice(boolean on) {
        MeshCommands.sendSwitch(mMeshAddress, on);
    }

    /**
     * Store the socket name in the field for the given channel
     *
     * @param device
     * @param channel
     */
    public void saveSocketName(MeshDevice device, int channel, String name) {
        // channel picks the field: 1 channelOne, 2 channelTwo, 3 channelThree. Any other value
        // leaves the device unchanged.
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
        // Only the online-status event type is handled; any other type string matches no case and
        // is ignored.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((LightEvent) event);
                break;
        }
    }

    /**
     * Synchronized so notifications arriving on several threads are applied to this fragment one
     * list at a time.
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {
        List<StatusNotification.StatusItem> onlineStatusList = event.getArgs();
        if (onlineStatusList == null) {
            return;
        }

        // Each item whose address matches mMeshAddress is applied in list order: a nonzero status
        // updates the on/off state from connectionStatus, a zero status shows the offline toast,
        // and when several items match, the last one decides the final state.
        if (onlineStatusList.size() > 0) {
            for (StatusNotification.StatusItem statusItem : onlineStatusList) {
                int meshAddress = statusItem.meshAddress;
                int status = statusItem.status;
                if (mMeshAddress == meshAddress) {
                    if (status != 0) {
                        setStatus(statusItem.connectionStatus == ConnectionStatus.ON);
                    } else {
                        setOffline();
                    }
                }
            }
        }
    }

    private void cancelCountDown() {
    }
}
