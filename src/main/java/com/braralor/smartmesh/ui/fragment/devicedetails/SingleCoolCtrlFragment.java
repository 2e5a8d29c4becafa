/*
 * Controls the brightness of one mesh light or group with a seek bar and four preset icons.
 * getData reads the target address, the starting brightness and the type from the activity intent.
 * In changeMode, the high byte of the type picks warm or cold icons and a saved preset list, which
 * loadData then tints and labels. Moving the bar or tapping an icon sends luminance through
 * MeshCommands; a tap first sends an 0xe2 command, and both paths share one throttle. Incoming
 * color and online-status events for the same address move the bar to match the light, and a long
 * press opens ThirdContentActivity for the pressed preset.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.ui.activity.ThirdContentActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.views.ColorPickView;
import com.braralor.smartmesh.views.CustomSeekBar;

import java.util.List;

import unnamed.AppUtils;
import unnamed.ByteUtils;
import unnamed.ColorBlendUtil;
import unnamed.ColorValue;
import unnamed.DeviceTypes;
import unnamed.LightEvent;
import unnamed.MeshCommands;
import unnamed.MeshState;
import unnamed.StatusNotification;

public class SingleCoolCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    /**
     * Hex text form of deviceAddress, built in getData.
     */
    String mMeshAddress;
    /**
     * Brightness percent from the intent extra, 100 by default; onResume shows it on the bar only
     * for an online single device.
     */
    private int mBrightness;
    /**
     * Its high byte decides the warm (0xa5) or cold presentation and the byte layout that
     * updateColor sends.
     */
    private int mDeviceType;

    /**
     * Target of every command and the filter for incoming notifications; it is 0xffff when the
     * extra is missing.
     */
    private int deviceAddress;
    /**
     * Default preset levels in percent, used when no saved ColorValue exists at that index. The
     * order matches levelLabels.
     */
    private final int[] wcVals = {100, 75, 50, 25};
    private int[] ivResource = {
            R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4
    };

    private int[] tvResource = {
            R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4
    };

    /**
     * Used when the high byte of mDeviceType is 0xa5; coldIconIds covers every other type.
     */
    private final int[] warmIconIds = new int[]{
            R.drawable.icon_temperature_3000k,
            R.drawable.icon_temperature_3500k,
            R.drawable.icon_temperature_4000k,
            R.drawable.icon_temperature_4500k,
    };

    private final int[] coldIconIds = new int[]{
            R.drawable.icon_one_channel_level1,
            R.drawable.icon_one_channel_level2,
            R.drawable.icon_one_channel_level3,
            R.drawable.icon_one_channel_level4,
    };

    private final String[] levelLabels = new String[]{
            "100%",
            "75%",
            "50%",
            "25%",
    };
    /**
     * Saved presets keyed by slot 0 to 3, loaded in changeMode from list 0 for warm types and list
     * 1 otherwise; a missing slot falls back to the defaults.
     */
    private SparseArray<ColorValue> mColorLumpSparseArray;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;

    /**
     * Rebuilt on every updateColor call; onCurrColorValue uses its own local of the same name.
     */
    private byte[] params;

    private ColorPickView mColorView;
    private float[] mHsb;

    private CustomSeekBar mCustomSeekBar;

    /**
     * 亮度值
     */
    public int mLuminanceValues;
    /**
     * Set by changeMode and passed to the preset screen as color_lump_type, 0 for warm and 1 for
     * cold, matching the list index loaded there.
     */
    public boolean mIsWarm = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_ctrl_one, container, false);

        initView(root);
        initListener();
        getData();

        // Set after getData, so the luminance starts at 100 whatever the brightness extra says,
        // until the bar or a preset changes it.
        mLuminanceValues = 100;

        // Both registrations are undone in onDestroy through removeEventListener.
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        return root;
    }

    private void initListener() {
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float progress, boolean isFinal) {
                // Bar progress from 0 to 1 becomes a whole percent, truncated, so 0.426 gives 42.
                // isFinal is passed on as force, so the final position is never throttled away.
                mLuminanceValues = (int) (progress * 100);
                onValueChange(isFinal);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        MeshCommands.sendModeCommand(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // changeMode must run first, because it loads mColorLumpSparseArray and sets the base
        // icons that loadData then reads and tints.
        changeMode();
        loadData();

        // Only addresses above 0x8000 take this branch, and a group always starts at the middle
        // position 0.5. Address 0x8000 itself matches neither branch, so the bar keeps its
        // position.
        if (deviceAddress > 0x8000) {
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(0.5f);
                }
            }, 100);

        } else if (deviceAddress > 0 && deviceAddress < 0x8000) {
            // An online device shows the brightness from the intent, so 60 gives position 0.6; any
            // other status sets the bar to 0 at once.
            if (MeshState.devices.get(deviceAddress).connectionStatus == ConnectionStatus.ON) {

                MeshState.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCustomSeekBar.setPosition(mBrightness / 100f);
                    }
                }, 100);
            } else {

                mCustomSeekBar.setPosition(0);
            }
        }

    }

    private void initView(View root) {

        mImageViews = new ImageView[ivResource.length];
        mTextViews = new TextView[tvResource.length];

        mColorView = (ColorPickView) root.findViewById(R.id.custom_view_color_picker_view);

        mCustomSeekBar = (CustomSeekBar) root.findViewById(R.id.csGrayLevel);

        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) root.findViewById(ivResource[i]);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) root.findViewById(tvResource[i]);
        }
    }

    @Override
    public void onClick(View v) {
        AppUtils.playPulseAnimation(v);
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                // A saved preset's colorValue wins over the default in wcVals; with nothing saved,
                // the first icon sends 100.
                mLuminanceValues = mColorLumpSparseArray.get(0) == null ? wcVals[0] : mColorLumpSparseArray.get(0).colorValue;
                break;
            case R.id.iv_ctrl_2:
                mLuminanceValues = mColorLumpSparseArray.get(1) == null ? wcVals[1] : mColorLumpSparseArray.get(1).colorValue;
                break;
            case R.id.iv_ctrl_3:
                mLuminanceValues = mColorLumpSparseArray.get(2) == null ? wcVals[2] : mColorLumpSparseArray.get(2).colorValue;
                break;
            case R.id.iv_ctrl_4:
                mLuminanceValues = mColorLumpSparseArray.get(3) == null ? wcVals[3] : mColorLumpSparseArray.get(3).colorValue;
                break;
        }

        // The 0xe2 command is sent first. The brightness follows 500 ms later with force true,
        // so the throttle cannot drop it.
        updateColor(true, 0);

        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onValueChange(true);
            }
        }, 500);
    }

    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Stays 0 for any other view, so slot 0 is opened.
            int colorId = 0;

            switch (v.getId()) {
                case R.id.iv_ctrl_2:
                    colorId = 1;
                    break;
                case R.id.iv_ctrl_3:
                    colorId = 2;
                    break;
                case R.id.iv_ctrl_4:
                    colorId = 3;
                    break;
                case R.id.iv_ctrl_1:
                    colorId = 0;
                    break;
            }
            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
            intent.putExtra("page_type", 18);
            intent.putExtra("mesh_address", deviceAddress);
            intent.putExtra("color_id", colorId);

            intent.putExtra("color_lump_type", mIsWarm ? 0 : 1);

            startActivity(intent);
            return true;
        }
    };

    /**
     * 切换模式
     */
    private void changeMode() {
        if ((mDeviceType >> 8) == 0xa5) {
            mColorView.setCWBgImg(false);
            mIsWarm = true;
            mColorLumpSparseArray = MeshState.loadColorList(0);
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[i].setImageResource(warmIconIds[i]);
                mTextViews[i].setText(levelLabels[i]);
            }
        } else {
            mColorLumpSparseArray = MeshState.loadColorList(1);
            mColorView.setCWBgImg(true);
            mIsWarm = false;
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[i].setImageResource(coldIconIds[i]);
                mTextViews[i].setText(levelLabels[i]);
            }
        }
    }

    private void loadData() {
        for (int i = 0; i < mImageViews.length; i++) {
            // Slots with no saved value get the plain icon and label; saved slots get a tinted
            // copy of the current icon and their own name.
            ColorValue value = mColorLumpSparseArray.get(i);
            if (value == null) {
                mImageViews[i].setImageResource(mIsWarm ? warmIconIds[i] : coldIconIds[i]);
                mTextViews[i].setText(levelLabels[i]);
            } else {
                Drawable imgDrawable = mImageViews[i].getDrawable();

                mImageViews[i].setImageDrawable(null);

                // mutate gives this view its own drawable state, so the tint does not carry over
                // to other uses of the same icon resource.
                Drawable tintDrawable  = DrawableCompat.wrap(imgDrawable).mutate();

                // colorValue is a percent turned into the fraction passed to blendColor, so 75
                // gives 0.75.
                float dest = (float) value.colorValue / 100;

                DrawableCompat.setTintList(tintDrawable,
                        ColorStateList.valueOf(mIsWarm? ColorBlendUtil.blendColor(0xFFFFFFFF, 0xFFFBB41B, dest): ColorBlendUtil.blendColor(0xFFFFFFFF, 0xFF00CEFC, dest)));

                mImageViews[i].setImageDrawable(tintDrawable);

                mTextViews[i].setText(value.colorName);
            }
        }
    }

    /**
     * 亮度控制
     * @param force sends even inside the throttle interval
     */
    private void onValueChange(boolean force) {
        // Only unforced changes can be dropped, when gap.tryTick() returns false. Forced changes
        // always reach the send.
        if (!gap.tryTick() && !force) {
            return;
        }

        gap.tryTick();

        MeshCommands.sendLuminance(deviceAddress, mLuminanceValues);
    }

    /**
     * 颜色控制
     * @param force sends even inside the throttle interval
     * @param value value sent in byte 7 of the command
     */
    private void updateColor(boolean force, int value) {
        // Unlike onValueChange, force is tested first here, so a forced call skips the timer check
        // in the condition and ticks it only on the next line.
        if (!force && !gap.tryTick()) {
            return;
        }
        gap.tryTick();

        // Types with high byte 0xa5 put 255 in byte 4 and 0 in byte 5, and all other types the
        // reverse. The byte cast keeps the low eight bits, so 255 is stored as 0xFF.
        byte b1 = (byte) ((mDeviceType >> 8) == 0xa5 ? 255 : 0);
        byte b2 = (byte) ((mDeviceType >> 8) == 0xa5 ? 0 : 255);

        params = new byte[]{
                0x09,
                0x00,
                0x00,
                0x00,
                b1,
                b2,
                0x00,
                (byte) value,
                0x18,
        };

        // onClick calls this with value 0 before it sends the brightness.
        MeshCommands.sendMeshCommand(deviceAddress, (byte) 0xe2, params);
    }


    /**
     * 当前设备灯的亮度/颜色属性
     *
     * @param event current status of color
     */
    private void onCurrColorValue(LightEvent event) {

        NotificationInfo info = event.getArgs();

        // 灯拥有设备地址
        int lightAddress = info.src & 0xFF;
        byte[] params = info.params;

        if (lightAddress != deviceAddress) {
            return;
        }

        if (params != null) {
            int red = params[0] & 0xFF;
            int green = params[1] & 0xFF;
            int blue = params[2] & 0xFF;
            // Bytes 0 to 2 are read as red, green and blue, and byte 6 as a brightness percent.
            final int brightness = params[6] & 0xFF;

            // Reports where all three channels are 0, or all are 255, are skipped and leave the
            // bar unchanged.
            if (red == green && red == blue && (red == 255 || red == 0)) {
                return;
            }

            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(brightness / 100f);
                }
            });
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatches on the event name; any other name is ignored.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onCurrColorValue((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((LightEvent) event);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    /**
     * Synchronized on the fragment, so two status batches are walked one after the other.
     */
    synchronized private void onOnlineStatusNotify(final LightEvent event) {
        List<StatusNotification.StatusItem> list = event.getArgs();
        if (list == null || list.size() <= 0) return;
        for (StatusNotification.StatusItem statusItem : list) {
            final int brightness = statusItem.brightness;
            int lightAddress = statusItem.meshAddress;
            int onOffState = statusItem.status;

            // Entries with status 0 are skipped, so an off report never moves the bar.
            if (onOffState == 0) continue;

            if (lightAddress == deviceAddress) {
                MeshState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Below 5 the bar is set to 0 and then to the reported fraction in the
                        // same run, so 3 gives 0 and then 0.03.
                        if (brightness < 5) {
                            mCustomSeekBar.setPosition(0);
                        }
                        mCustomSeekBar.setPosition(brightness / (float) 100);

                    }
                });
            }
        }
    }

    public void getData() {
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
        // Addresses below 0x8000, including 0 and negative values, are looked up as single
        // devices; the default 0xffff takes the group branch.
        if (deviceAddress < 0x8000) {
            mMeshAddress = "00" + ByteUtils.toHexString(new byte[]{(byte) deviceAddress});
            mDeviceType = MeshState.devices.get(deviceAddress).type;

        } else {
            // group address: map the stored group type to a device type
            mMeshAddress = Integer.toHexString(deviceAddress);
            // Stored group type 9 maps to 0xa6ff and 8 maps to 0xa5ff, which changeMode shows as
            // warm. Anything else, including the fallback 0xa0ff, maps to 0xa0ff.
            int type = DeviceTypes.getDeviceTypeOrDefault(deviceAddress, 0xa0ff);
            if (type == 9) {
                mDeviceType = 0xa6ff;
            } else if (type == 8) {
                mDeviceType = 0xa5ff;
            } else {
                mDeviceType = 0xa0ff;
            }
        }
    }

    /**
     * Shared by onValueChange and updateColor, so a color send and a luminance send count against
     * the same throttle.
     */
    private AppUtils.ThrottleTimer gap = new AppUtils.ThrottleTimer(80L);
}
