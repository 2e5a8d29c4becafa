/*
 * Shows and controls one mesh socket with three outlets, found by the mesh_address intent extra.
 * Taps and touches on the master switch, the three outlet images and the three sub-switches become
 * whole-device or per-outlet commands through MeshCommands. Colour and online-status events from
 * the application update the shared channelState array, mIsOpen and the images. Dialogs let the
 * user rename an outlet, which is saved through DeviceDao, and pick a count-down length that is
 * only shown as text. Most view updates are posted to MeshState.mainHandler rather than done in
 * place.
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
 * Registered as an EventListener<String> in setListener, so performed receives the two event names
 * it handles.
 */
public class ControlSocketThreeFragment extends BaseFragment implements EventListener<String> {

    private MeshDevice mDevice;
    /**
     * Last known state of the master switch. It is flipped on each master-switch tap and
     * overwritten by setStatus from online-status reports, so the next tap sends its opposite.
     */
    private boolean mIsOpen;
    private int mMeshAddress;
    private TextView mTvCancelCountDown;
    private TextView mTvCountDown;
    private ImageView mImgSwitch;
    private ImageView mImgSocket;
    private ImageView mImgSocket2;
    private ImageView mImgSocket3;
    private LinearLayout mLlCountDown;
    private LinearLayout mLlSocketName;
    private LinearLayout mLlSocketName2;
    private LinearLayout mLlSocketName3;
    private TextView mTvSocketName;
    private TextView mTvSocketName2;
    private TextView mTvSocketName3;
    /**
     * Minutes left, decremented by mHandler once per message; the count shown is the value after
     * the decrement.
     */
    private int mMins;
    /**
     * Per-outlet states in reverse order: index 2 is outlet 1, index 1 is outlet 2 and index 0 is
     * outlet 3, with 1 meaning on. setBrightness replaces the whole array.
     */
    private byte[] channelState = new byte[3];
    private ImageView mImgTimingBtn;
    private LinearLayout mLlTiming;
    private ImageView mImgCountDownBtn;
    private ImageView mImgSubSwitch;
    private ImageView mImgSubSwitch2;
    private ImageView mImgSubSwitch3;
    /**
     * Count-down lengths in minutes, indexed by the picker value 0 to 6, so picker value 4 gives
     * 60.
     */
    private int[] mMinsArray = {1, 3, 10, 30, 60, 90, 120};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_socket_three, null);
        // getData must come before initView, which reads the outlet names from mDevice. The
        // address has to be in MeshState.devices, or that read fails on null.
        getData();
        super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        setListener();
        return view;
    }

    /**
     * Reads the mesh address from the intent and looks up the device.
     */
    private void getData() {
        // 0xffff is used when the extra is absent.
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        mDevice = MeshState.devices.get(mMeshAddress);
    }

    /**
     * Binds every view before setListener attaches listeners to them. Outlet 3's fallback label
     * comes from a string resource, while outlets 1 and 2 use literal text.
     */
    protected void initView(View view) {
        mImgSocket = view.findViewById(R.id.img_socket_switch_1);
        mImgSocket2 = view.findViewById(R.id.img_socket_switch_2);
        mImgSocket3 = view.findViewById(R.id.img_socket_switch_3);
        mImgSubSwitch = view.findViewById(R.id.img_switch);
        mImgSubSwitch2 = view.findViewById(R.id.img_switch_2);
        mImgSubSwitch3 = view.findViewById(R.id.img_switch_3);
        mImgCountDownBtn = view.findViewById(R.id.img_count_down_btn);
        mImgTimingBtn = view.findViewById(R.id.img_timing);
        mLlSocketName3 = view.findViewById(R.id.ll_socket_3);
        mLlSocketName2 = view.findViewById(R.id.ll_socket_2);
        mLlSocketName = view.findViewById(R.id.ll_socket);
        mLlTiming = view.findViewById(R.id.ll_timing);
        mImgSwitch = view.findViewById(R.id.img_socket_switch);
        mLlCountDown = view.findViewById(R.id.ll_count_down);
        mTvSocketName = view.findViewById(R.id.tv_socket_name);
        mTvSocketName2 = view.findViewById(R.id.tv_socket_name_2);
        mTvSocketName3 = view.findViewById(R.id.tv_socket_name_3);
        mTvCountDown = view.findViewById(R.id.tv_count_down);
        mTvCancelCountDown = view.findViewById(R.id.tv_cancel_count_down);

        // Outlet names are kept in the channelOne, channelTwo and channelThree fields, and the
        // built-in labels are shown while those are empty.
        mTvSocketName.setText(TextUtils.isEmpty(mDevice.channelOne) ? "插座1" : mDevice.channelOne);
        mTvSocketName2.setText(TextUtils.isEmpty(mDevice.channelTwo) ? "插座2" : mDevice.channelTwo);
        mTvSocketName3.setText(TextUtils.isEmpty(mDevice.channelThree) ? getString(R.string.ctrl_socket_3) : mDevice.channelThree);
    }

    /**
     * Registers for the colour and online-status events, which onDestroy removes again.
     */
    protected void setListener() {
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        mImgSwitch.setOnClickListener(mOnClickListener);
        mImgSocket.setOnClickListener(mOnClickListener);
        mImgSocket2.setOnClickListener(mOnClickListener);
        mImgSocket3.setOnClickListener(mOnClickListener);
        mLlSocketName.setOnClickListener(mOnClickListener);
        mLlSocketName2.setOnClickListener(mOnClickListener);
        mLlSocketName3.setOnClickListener(mOnClickListener);
        mTvCountDown.setOnClickListener(mOnClickListener);
        mTvCancelCountDown.setOnClickListener(mOnClickListener);
        // These views get touch listeners rather than click listeners, so they can swap in pressed
        // images on ACTION_DOWN and act on ACTION_UP.
        mLlTiming.setOnTouchListener(mOnTouchListener);
        mImgSubSwitch.setOnTouchListener(mOnTouchListener);
        mImgSubSwitch2.setOnTouchListener(mOnTouchListener);
        mImgSubSwitch3.setOnTouchListener(mOnTouchListener);
        mLlCountDown.setOnTouchListener(mOnTouchListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that events no longer reach this fragment after it is destroyed.
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Only ACTION_DOWN and ACTION_UP are handled; other actions, such as moves, change
            // nothing.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    switch (v.getId()) {
                        case R.id.ll_count_down:
                            mImgCountDownBtn.setImageResource(R.drawable.but_delay_press);
                            break;
                        case R.id.ll_timing:
                            mImgTimingBtn.setImageResource(R.drawable.but_timing_press);
                            break;
                        case R.id.img_switch:
                            mImgSubSwitch.setImageResource(R.drawable.but_switch_press);
                            break;
                        case R.id.img_switch_2:
                            mImgSubSwitch2.setImageResource(R.drawable.but_switch_press);
                            break;
                        case R.id.img_switch_3:
                            mImgSubSwitch3.setImageResource(R.drawable.but_switch_press);
                            break;

                    }
                    break;
                // The action runs on release, after the default image is restored. The timing
                // button only restores its image.
                case MotionEvent.ACTION_UP:
                    switch (v.getId()) {
                        case R.id.ll_count_down:
                            mImgCountDownBtn.setImageResource(R.drawable.but_delay_def);
                            popSetCountDownDialog();
                            break;
                        case R.id.ll_timing:
                            mImgTimingBtn.setImageResource(R.drawable.but_timing_def);
                            break;
                        case R.id.img_switch:
                            mImgSubSwitch.setImageResource(R.drawable.but_switch_def);
                            switchChannel(1);
                            break;
                        case R.id.img_switch_2:
                            mImgSubSwitch2.setImageResource(R.drawable.but_switch_def);
                            switchChannel(2);
                            break;
                        case R.id.img_switch_3:
                            mImgSubSwitch3.setImageResource(R.drawable.but_switch_def);
                            switchChannel(3);
                            break;
                    }
                    break;
            }
            // Returning true consumes every event, so these views never see a click and all of
            // their work is done here.
            return true;
        }

        private void switchChannel(int channel) {
            // 3 - channel maps the outlet number to its channelState slot; for example, outlet 1
            // reads index 2. The command turns the outlet on unless that slot is exactly 1.
            switchDevice(channelState[2 - channel + 1] != 1, channel);
        }
    };

    /**
     * Builds the count-down picker dialog. Its confirm button passes the chosen minutes to
     * setCountDown.
     */
    private void popSetCountDownDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when shown and would overwrite an earlier setContentView.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_set_count_down_view);
            // Clearing these flags lets the dialog window take focus and the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final CustomNumberPicker numberPicker = window.findViewById(R.id.number_picker);
            numberPicker.setMinValue(0);
            // There are seven picker positions, 0 to 6, matching the seven entries of mMinsArray.
            // The displayed labels come from the device_delay array.
            numberPicker.setMaxValue(6);
            numberPicker.setDisplayedValues(getResources().getStringArray(R.array.device_delay));
            numberPicker.setValue(0);
            Button btnCancel = window.findViewById(R.id.btn_cancel);
            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the count-down text is updated here. The open flag is true when the
                    // device's connection status is ON.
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

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mMins--;
            if (mMins > 0) {
                setCountDown(mMins, mDevice.indexes.get(0).index == 1);
                mHandler.sendEmptyMessageDelayed(0, 1000 * 60);
            } else {
                // When the count reaches zero, the stored indexes are cleared and the finish
                // text is shown for mCountDownEvent. The event is then reset to -1, meaning none
                // is pending.
                mDevice.indexes = new SparseArray<>();
                countDownFinish(mCountDownEvent);
                mCountDownEvent = -1;
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_socket_switch:
                    // The command is sent with the negated state first, and mIsOpen is then
                    // flipped to match, without waiting for a report.
                    switchDevice(!mIsOpen);
                    mIsOpen = !mIsOpen;
                    break;
                case R.id.tv_cancel_count_down:
                    cancelCountDown();
                    // Clears the text and hides the cancel link but keeps its layout space
                    // (INVISIBLE), whereas countDownFinish uses GONE.
                    mTvCountDown.setText("");
                    mTvCancelCountDown.setVisibility(View.INVISIBLE);
                    break;
                case R.id.ll_socket:
                    popNameEditDialog(1);
                    break;
                case R.id.ll_socket_2:
                    popNameEditDialog(2);
                    break;
                case R.id.ll_socket_3:
                    popNameEditDialog(3);
                    break;
                case R.id.img_socket_switch_1:
                    switchChannel(1);
                    break;
                case R.id.img_socket_switch_2:
                    switchChannel(2);
                    break;
                case R.id.img_socket_switch_3:
                    switchChannel(3);
                    break;
            }
        }

        private void switchChannel(int channel) {
            // Same mapping as the touch listener's helper: outlet n reads channelState[3 - n].
            switchDevice(channelState[2 - channel + 1] != 1, channel);
        }
    };

    /**
     * Pop-up socket name dialog box.
     */
    private void popNameEditDialog(final int channel) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // Shown before setContentView, for the same reason as the count-down dialog.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_name_view);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final EditText editText = window.findViewById(R.id.edt_change_name_input);
            TextView tvChangeName = window.findViewById(R.id.tv_dialog_change_name);
            tvChangeName.setText(R.string.input_name);

            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // The 100 ms delay lets the dialog window settle before focus is requested and the
            // keyboard is toggled. toggleSoftInput shows the keyboard if it is hidden and hides it
            // if it is shown.
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }, 100);

            Button btnCancel = window.findViewById(R.id.btn_cancel);
            Button btnConfirm = window.findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leading and trailing spaces are trimmed before every check, so a name made
                    // only of spaces counts as empty.
                    String name = editText.getText().toString().trim();
                    // Names containing any of four reserved phrases for all devices or all lights
                    // are refused first, before the empty check.
                    if (name.contains("全部设备") || name.contains("所有设备") | name.contains("全部灯") | name
                            .contains("所有灯")) {
                        showToast(R.string.all_device_name_reminder);
                    } else {
                        if (TextUtils.isEmpty(name)) {
                            showToast(R.string.name_can_not_null);
                        } else {
                            // The limit counts bytes in the default charset, not characters. In
                            // UTF-8, four Chinese characters take 12 bytes and pass, while five
                            // take 15 and are refused.
                            if (name.getBytes().length > 12) {
                                showToast(R.string.name_too_long);
                            } else {
                                // The name is written into mDevice before the database update, so
                                // it stays in memory even when updateChannelNames returns -1. In
                                // that case saveChannel does nothing, and the dialog still closes.
                                saveSocketName(mDevice, channel, name);
                                saveChannel(channel, DeviceDao.getInstance().updateChannelNames(mDevice) != -1);
                                dialog.dismiss();
                            }
                        }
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

    /**
     * Stores the name of one socket on the device.
     *
     * @param name The socket name.
     */
    public void saveSocketName(MeshDevice device, int channel, String name) {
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

    public void setStatus(final boolean isOpen) {
        // mIsOpen is set at once on the calling thread, while the images change later on the
        // handler.
        mIsOpen = isOpen;
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The master state drives all three outlet images as well, replacing any
                // per-outlet states last shown by setChannelState.
                mImgSwitch.setImageResource(isOpen ? R.drawable.img_totalswitch_on : R.drawable
                        .img_totalswitch_off);
                mImgSocket.setImageResource(isOpen ? R.drawable.img_platooninsert_5_on : R.drawable
                        .img_platooninsert_5_off);
                mImgSocket2.setImageResource(isOpen ? R.drawable.img_platooninsert_5_on : R.drawable
                        .img_platooninsert_5_off);
                mImgSocket3.setImageResource(isOpen ? R.drawable.img_platooninsert_5_on : R.drawable
                        .img_platooninsert_5_off);
            }
        });
    }

    /**
     * Set socket channel states from brightness data.
     *
     * @param brightness Brightness.
     */
    public void setBrightness(int brightness) {
        // The result replaces channelState and must hold at least three entries, since
        // setChannelState and both switchChannel helpers index 0 to 2.
        channelState = StateBits.toChannelStates(brightness, 3);
        setChannelState();
    }

    private void setChannelState() {
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Outlet images read the array in reverse: outlet 1 from index 2 and outlet 3 from
                // index 0.
                mImgSocket.setImageResource(channelState[2] == 1 ? R.drawable.img_platooninsert_5_on :
                        R.drawable.img_platooninsert_5_off);
                mImgSocket2.setImageResource(channelState[1] == 1 ? R.drawable.img_platooninsert_5_on :
                        R.drawable.img_platooninsert_5_off);
                mImgSocket3.setImageResource(channelState[0] == 1 ? R.drawable.img_platooninsert_5_on :
                        R.drawable.img_platooninsert_5_off);
            }
        });
    }

    public void setCountDown(final int mins, final boolean open) {
        MeshState.mainHandler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // isAdded guards the getString calls, which need the fragment attached to an
                // activity. The runnable runs later, when the fragment may have been removed.
                if (ControlSocketThreeFragment.this.isAdded()) {
                    // One minute is shown as "<1". For example, mins 30 with open false gives the
                    // will_turn_off_on text, then 30, then the mins_later text, then the close
                    // text.
                    mTvCountDown.setText(getString(R.string.will_turn_off_on) + (mins == 1 ? "<1" : mins) +
                            getString(R.string.mins_later) + (open ? getString(R.string.open) :
                            getString(R.string.close)));
                    mTvCancelCountDown.setVisibility(View.VISIBLE);
                }
            }
        });
        // This line runs directly on the calling thread, before the posted runnable.
        mTvCancelCountDown.setVisibility(View.VISIBLE);
    }

    private void cancelCountDown() {
    }

    public void setOffline() {
        showToast(R.string.device_offline);
    }

    private int mCountDownEvent = -1;

    public void countDownFinish(int event) {
        // Event 0x01 shows the open text; any other value, including -1, shows the close text.
        if (event == 0x01) {
            mTvCountDown.setText(R.string.device_is_open);
        } else {
            mTvCountDown.setText(R.string.device_is_close);
        }
        // The finish text is cleared 2000 ms later. GONE also collapses the cancel link's layout
        // space.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvCountDown.setText("");
            }
        }, 2000);
        mTvCancelCountDown.setVisibility(View.GONE);
    }

    public void saveChannel(final int channel, boolean saved) {
        // Only a successful save refreshes the label and shows the toast; a failed save shows no
        // message.
        if (saved) {
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The outlet's label is refreshed from the field saveSocketName wrote.
                    switch (channel) {
                        case 1:
                            mTvSocketName.setText(mDevice.channelOne);
                            break;
                        case 2:
                            mTvSocketName2.setText(mDevice.channelTwo);
                            break;
                        case 3:
                            mTvSocketName3.setText(mDevice.channelThree);
                            break;
                    }
                    showToast(R.string.save_success);
                }
            });
        }
    }

    private void switchDevice(boolean open) {
        // Whole-device switch, used by the master switch.
        MeshCommands.sendSwitch(mMeshAddress, open);
    }

    public void switchDevice(boolean open, int channel) {
        // 0x10 selects on and 0x20 selects off, and the outlet number is added to it; for example,
        // turning outlet 3 off sends 0x23.
        int command = open ? 0x10 : 0x20;
        MeshCommands.sendChannelSwitch(mMeshAddress, command + channel);
    }

    @Override
    public void performed(Event<String> event) {
        // The two events registered in setListener are handled; other event names fall through.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                // Both cases cast to LightEvent, so events under these names must be LightEvent
                // instances.
                onCurrColorValue((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((LightEvent) event);
                break;
        }
    }

    /**
     * synchronized lets only one report be processed at a time. Each item for this address either
     * sets the master state (non-zero status) or shows the offline toast (status 0). Items for
     * other addresses are skipped.
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {
        List<StatusNotification.StatusItem> statusList = event.getArgs();
        // Null or empty lists are ignored.
        if (statusList == null || statusList.size() <= 0) {
            return;
        }
        for (StatusNotification.StatusItem item : statusList) {
            int meshAddress = item.meshAddress;
            int status = item.status;
            if (mMeshAddress == meshAddress) {
                if (status != 0) {
                    setStatus(item.connectionStatus == ConnectionStatus.ON);
                } else {
                    setOffline();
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
        if ((info.src & 0xff) != mMeshAddress || params == null) {
            return;
        }
        int red = params[0] & 0xFF;
        // Example: params starting 255,255,255 or 0,0,0 are dropped, while 255,0,0 passes.
        if (red == (params[1] & 0xFF) && red == (params[2] & 0xFF) && (red == 255 || red == 0)) {
            return;
        }
        // Byte 6 is read unsigned, so 0x80 gives 128. params needs at least seven bytes for this
        // read.
        setBrightness(params[6] & 0xFF);
    }
}
