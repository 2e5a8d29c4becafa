/*
 * Drives the warm/cool white controls for a single mesh address: eight preset buttons, a color
 * picker whose saturation sets the cold level, and a brightness slider. getData reads the target
 * address and brightness from the host activity's intent, and later lifecycle steps and every
 * command depend on it. Preset taps and picker drags write the shared channel fields, which
 * updateColor packs into a mesh command, while slider moves go out through onValueChange; both
 * share one throttle. Color and online-status events received through performed are filtered by
 * address and applied to the widgets on MeshState.mainHandler.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import unnamed.LightEvent;
import unnamed.MeshCommands;
import unnamed.MeshState;
import unnamed.StatusNotification;

public class WarmCoolCtrlFragment extends BaseFragment implements View.OnClickListener , EventListener<String> {

    /**
     * Set to false in loadData and read only there, so the mode label always shows the color
     * string.
     */
    private boolean isColor = false;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    /**
     * Index-aligned with tvResource, temperatureIconIds, temperatureNameIds and preset slots 0–7;
     * the loops in initView and loadData assume all four arrays have the same length.
     */
    private int[] ivResource = {
            R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4, R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7, R.id.iv_ctrl_8,
    };
    private int[] tvResource = {
            R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4, R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7, R.id.tv_ctrl_8,
    };
    private final int[] temperatureIconIds = {R.drawable.icon_temperature_3000k, R.drawable.icon_temperature_3500k,
            R.drawable.icon_temperature_4000k, R.drawable.icon_temperature_4500k,
            R.drawable.icon_temperature_4800k, R.drawable.icon_temperature_5000k,
            R.drawable.icon_temperature_5500k, R.drawable.icon_temperature_6000k};
    private final int[] temperatureNameIds = {R.string.temperature_3000k, R.string.temperature_3500k,
            R.string.temperature_4000k, R.string.temperature_4500k,
            R.string.temperature_4800k, R.string.temperature_5000k,
            R.string.temperature_5500k, R.string.temperature_6000k};

    private TextView mTvChangeMode;
    private ImageView mIvChangeMode;
    private ColorPickView mColorView;
    private CustomSeekBar mCustomSeekBar;

    /**
     * Shared channel state: the picker listener and transformColor write it, and updateColor reads
     * it. Red, green and blue always end up 0 here, because the picker zeroes them and
     * transformColor is only ever given color 0.
     */
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    public int mWarmValues;
    public int mColdValues;
    /**
     * Brightness as 0–100; onCreateView starts it at 100 and the slider listener overwrites it.
     */
    public int mLuminanceValues;
    private int mBrightness;
    /**
     * From the intent, defaulting to 0xFFFF; compared against 0x8000 to choose the slider setup in
     * onResume and the format of mMeshAddress.
     */
    private int deviceAddress;
    String mMeshAddress;
    /**
     * Saved presets keyed by slot 0–7; a null slot means nothing is saved, so the built-in
     * temperature icon and the cws default are used.
     */
    private SparseArray<ColorValue> mColorLumpSparseArray;
    /**
     * Row 0 is the default cold fraction for each preset slot; onClick scales it by 0xff, so slot
     * 3 gives (int)(0.5 * 255) = 127.
     */
    public static final double[][] cws = {
            {0.0, 0.16, 0.33, 0.5, 0.6, 0.68, 0.82, 1.0},
            {1.0, 0.84, 0.67, 0.5, 0.4, 0.36, 0.18, 0.0}
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warm_cool_ctrl, container, false);
        initView(view);
        initListener();
        // Must run before onStart and onResume, which send to and branch on deviceAddress.
        getData();
        mColorView.setBackgroundImg(false);
        mLuminanceValues = 100;
        // Both registrations are undone together by removeEventListener in onDestroy.
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return view;
    }


    private void initListener() {
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsb, boolean isFinal) {
                mRedValues = 0;
                mGreenValues = 0;
                mBlueValues = 0;
                // Saturation maps straight to the cold channel and warm is its complement, e.g.
                // saturation 0.4 gives cold 102 and warm 153.
                mColdValues = (int) (hsb[1] * 255);
                mWarmValues = 255 - mColdValues;
                updateColor(isFinal, 1);
            }
        });
        mIvChangeMode.setOnClickListener(this);
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {

            @Override
            public void onPositionChanged(float position, boolean isFinal) {
                // Position is 0–1, so 0.5 gives luminance 50.
                mLuminanceValues = (int) (position * 100);
                onValueChange(isFinal);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        MeshCommands.sendStatusRequest(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so presets edited in ThirdContentActivity, opened by a long
        // press with the same lump type 2, show up on return.
        mColorLumpSparseArray = MeshState.loadColorList(2);
        loadData();
        // Addresses above 0x8000 start the slider at the middle, and device addresses read
        // connectionStatus from MeshState.devices. Address 0 and exactly 0x8000 match neither
        // branch and leave the slider as it is.
        if (deviceAddress > 0x8000) {
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(0.5f);
                }
            }, 100);
        } else if (deviceAddress > 0x0000 && deviceAddress < 0x8000) {
            // The 100 ms delay posts the position after the current layout pass instead of setting
            // it straight away.
            if (MeshState.devices.get(deviceAddress).connectionStatus == ConnectionStatus.ON) {
                MeshState.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCustomSeekBar.setPosition(mBrightness / 100f);
                    }
                }, 100);
            } else {
                mCustomSeekBar.setPosition(0f);
            }
        }
    }

    private void initView(View view) {
        mImageViews = new ImageView[ivResource.length];
        mTextViews = new TextView[tvResource.length];
        mColorView = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        // Each preset button gets the tap handler and the shared long-press handler that opens the
        // preset editor.
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(ivResource[i]);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) view.findViewById(tvResource[i]);
        }
        mIvChangeMode = (ImageView) view.findViewById(R.id.change_mode);
        mTvChangeMode = (TextView) view.findViewById(R.id.change_mode_text);
    }


    @Override
    public void onClick(View v) {
        AppUtils.playPulseAnimation(v);
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                // Uses the saved slot value when there is one, otherwise the cws default for that
                // slot.
                transformColor(0, mColorLumpSparseArray.get(0) == null ?
                        (int) (cws[0][0] * 0xff) : mColorLumpSparseArray.get(0).colorValue);
                break;
            case R.id.iv_ctrl_2:
                transformColor(0, mColorLumpSparseArray.get(1) == null ?
                        (int) (cws[0][1] * 0xff) : mColorLumpSparseArray.get(1).colorValue);
                break;
            case R.id.iv_ctrl_3:
                transformColor(0, mColorLumpSparseArray.get(2) == null ?
                        (int) (cws[0][2] * 0xff) : mColorLumpSparseArray.get(2).colorValue);
                break;
            case R.id.iv_ctrl_4:
                transformColor(0, mColorLumpSparseArray.get(3) == null ?
                        (int) (cws[0][3] * 0xff) : mColorLumpSparseArray.get(3).colorValue);
                break;
            case R.id.iv_ctrl_5:
                transformColor(0, mColorLumpSparseArray.get(4) == null ?
                        (int) (cws[0][4] * 0xff) : mColorLumpSparseArray.get(4).colorValue);
                break;
            case R.id.iv_ctrl_6:
                transformColor(0, mColorLumpSparseArray.get(5) == null ?
                        (int) (cws[0][5] * 0xff) : mColorLumpSparseArray.get(5).colorValue);
                break;
            case R.id.iv_ctrl_7:
                transformColor(0, mColorLumpSparseArray.get(6) == null ?
                        (int) (cws[0][6] * 0xff) : mColorLumpSparseArray.get(6).colorValue);

                break;
            case R.id.iv_ctrl_8:
                transformColor(0, mColorLumpSparseArray.get(7) == null ?
                        (int) (cws[0][7] * 0xFF) : mColorLumpSparseArray.get(7).colorValue);
                break;
            // Applies slot 7, the same value the last preset button sends.
            case R.id.change_mode:
                transformColor(0, mColorLumpSparseArray.get(7) == null ?
                        (int) (cws[0][7] * 0xff) : mColorLumpSparseArray.get(7).colorValue);
                break;
        }
    }

    private void transformColor(int color, int value) {
        mRedValues = Color.red(color);
        mGreenValues = Color.green(color);
        mBlueValues = Color.blue(color);
        mColdValues = value;
        mWarmValues = 255 - mColdValues;
        // Hue is fixed at 90 and brightness at 1, so only saturation moves the picker point; it is
        // the cold fraction, matching how the picker listener reads saturation back, e.g. 127
        // gives about 0.498.
        float[] hsb = {90, (float) mColdValues / 0xff, 1f};
        mColorView.setPoint(hsb);
        // Sends forced, so a preset tap is never dropped by the throttle; type 0 marks a
        // preset, 1 a picker drag.
        updateColor(true, 0);
    }

    private void loadData() {
        isColor = false;
        mColorView.setBackgroundImg(false);
        mTvChangeMode.setText(isColor ? getString(R.string.white_light) : getActivity().getString(R.string.color));
        for (int i = 0; i < mImageViews.length; i++) {
            ColorValue colorValue = mColorLumpSparseArray.get(i);
            if (colorValue == null) {
                mImageViews[i].setImageResource(temperatureIconIds[i]);
                mTextViews[i].setText(getString(temperatureNameIds[i]));
            } else {
                // Takes the drawable the view currently shows; mutate gives it its own state so
                // the tint does not spread to other views sharing the same resource.
                Drawable imgDrawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                Drawable wrapDrawable = DrawableCompat.wrap(imgDrawable).mutate();
                // The blend weight is the saved cold value over 255, e.g. 127 gives about 0.498.
                DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(ColorBlendUtil.blendColor(0xFFFBB41B, 0xFFFFFFFF, (float) colorValue.colorValue / 0xFF)));
                mImageViews[i].setImageDrawable(wrapDrawable);
                mTextViews[i].setText(colorValue.colorName);
            }
        }
    }

    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
            // iv_ctrl_1 is not in the switch and keeps colorId 0.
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
                case R.id.iv_ctrl_5:
                    colorId = 4;
                    break;
                case R.id.iv_ctrl_6:
                    colorId = 5;
                    break;
                case R.id.iv_ctrl_7:
                    colorId = 6;
                    break;
                case R.id.iv_ctrl_8:
                    colorId = 7;
                    break;
            }
            // The editor gets the page type, the target address, the slot index and lump type 2,
            // the same type onResume loads.
            intent.putExtra("page_type", 17);
            intent.putExtra("mesh_address", deviceAddress);
            intent.putExtra("color_id", colorId);
            intent.putExtra("color_lump_type", 2);
            startActivity(intent);
            return true;
        }
    };

    private AppUtils.ThrottleTimer gap = new AppUtils.ThrottleTimer(80L);

    /**
     * Type ends up as the eighth payload byte.
     */
    private void updateColor(boolean force, int type) {
        // A forced change always sends; otherwise it sends only when the 80 ms throttle lets
        // tryTick through.
        if (force || gap.tryTick()) {
            gap.tryTick();
            byte r = (byte) (mRedValues & 0xFF);
            byte g = (byte) (mGreenValues & 0xFF);
            byte b = (byte) (mBlueValues & 0xFF);
            byte w = (byte) (mWarmValues & 0xFF);
            byte c = (byte) (mColdValues & 0xFF);
            byte l = (byte) (mLuminanceValues & 0xFF);
            // The payload is nine bytes: a leading 0x09, r, g, b, warm, cold, a luminance byte,
            // type and a trailing 0x18. The luminance byte is 0 for any positive address, so
            // mLuminanceValues is sent here only when deviceAddress is 0 or less.
            MeshCommands.sendMeshCommand(deviceAddress, (byte) 0xe2, new byte[]{0x09, r, g, b, w, c, (deviceAddress > 0 ? 0 : l), (byte) type, 0x18});
        }
    }

    /**
     * Shares the gap throttle with updateColor, so a slider move and a picker drag within 80 ms of
     * each other can hold each other back unless forced.
     */
    private void onValueChange(boolean force) {
        if (gap.tryTick() || force) {
            gap.tryTick();
            MeshCommands.sendLuminance(deviceAddress, mLuminanceValues);
        }
    }

    private float[] mHsb;

    //设备上传的灯光值
    private void onCurrColorValue(LightEvent event) {
        NotificationInfo info = event.getArgs();
        // Only the low byte of the source is kept before it is compared with deviceAddress, so
        // addresses of 0x100 and above never match here.
        int src = info.src & 0xFF;
        byte[] params = info.params;
        if (src != deviceAddress) {
            return;
        }
        if (params != null) {
            int r = params[0] & 0xff;
            int g = params[1] & 0xff;
            int b = params[2] & 0xff;
            int c = params[4] & 0xff;
            int l = params[6] & 0xff;
            // Reports where red, green and blue are equal and all 0 or all 255 are ignored and
            // leave the picker and slider unchanged.
            if ((r == g && r == b) && (r == 255 || r == 0))
                return;
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cold byte 0–255 goes back into saturation, and the luminance byte is read as
                    // a percentage for the slider, e.g. 50 gives 0.5.
                    mHsb = new float[]{90f, (float) c / 0xff, 1f};
                    mColorView.setPoint(mHsb);
                    mCustomSeekBar.setPosition((float) l / 100);
                }
            });
        }
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onCurrColorValue((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                // 灯设备在线状态刷新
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
     * Only entries for deviceAddress with a nonzero status move the slider; a brightness of 40
     * gives position 0.4.
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {
        List<StatusNotification.StatusItem> items = event.getArgs();
        if (items != null && items.size() > 0) {
            for (StatusNotification.StatusItem item : items) {
                final int meshAddress = item.meshAddress;
                final int brightness = item.brightness;
                final int onOff = item.status;
                if (onOff == 0) continue;
                if (meshAddress == deviceAddress) {
                    MeshState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (brightness < 5) {
                                mCustomSeekBar.setPosition(0f);
                            }
                            mCustomSeekBar.setPosition((float) brightness / 100);
                        }
                    });
                }
            }
        }
    }

    public void getData() {
        // Missing extras fall back to brightness 100 and address 0xFFFF.
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xFFFF);
        // Below 0x8000 only the low byte is formatted and prefixed with "00"; otherwise the full
        // value is written in hex, e.g. 0xFFFF becomes "ffff".
        if (deviceAddress < 0x8000) {
            mMeshAddress = "00" + ByteUtils.toHexString(new byte[]{(byte) deviceAddress});
        } else {
            mMeshAddress = Integer.toHexString(deviceAddress);
        }
    }
}
