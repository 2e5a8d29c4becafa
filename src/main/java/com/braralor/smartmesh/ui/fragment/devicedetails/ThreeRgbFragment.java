/*
 * Fragment that drives the color of one mesh light or a group: a hue picker, eight preset color
 * swatches and a brightness bar each turn the user's choice into a mesh command sent to
 * deviceAddress. getData reads the target address and starting brightness from the activity's
 * intent in onCreateView, before any command can go out, and onResume reloads the saved swatch
 * list and positions the brightness bar. Color and brightness sends share one throttle timer, gap,
 * so a burst of color changes also holds back brightness changes and the reverse. Incoming color
 * reports and online-status events move the picker and bar back to the light's reported state.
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
import unnamed.ColorUtils;
import unnamed.ColorValue;
import unnamed.LightEvent;
import unnamed.MeshCommands;
import unnamed.MeshState;
import unnamed.StatusNotification;

public class ThreeRgbFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    private final static String TAG = "ThreeRgbFragment";
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private ColorPickView mColorView;
    private CustomSeekBar mCustomSeekBar;
    private int mBrightness;
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    public int mColdValues;
    public int mWarmValues;
    public int mLuminanceValues;

    private int deviceAddress;

    private float[] mHsb;
    /**
     * Default swatch colors as ARGB, used when no saved color exists for a slot; index i matches
     * colorResource[i], colorStrings[i] and the i-th control view.
     */
    private final int[] colorValues = new int[]{
            0xffff0000,
            0xffff8000,
            0xffffff00,
            0xff00ff00,
            0xff00ffff,
            0xff0000ff,
            0xff8000ff,
            0xffffc0cb,
    };
    public final int[] colorResource = new int[]{
            R.drawable.icon_color_red,
            R.drawable.icon_color_orange,
            R.drawable.icon_color_yellow,
            R.drawable.icon_color_green,
            R.drawable.icon_color_cyan,
            R.drawable.icon_color_blue,
            R.drawable.icon_color_purple,
            R.drawable.icon_color_pink,
    };

    public final int[] colorStrings = new int[]{
            R.string.color_red,
            R.string.color_orange,
            R.string.color_yellow,
            R.string.color_green,
            R.string.color_cyan,
            R.string.color_blue,
            R.string.color_purple,
            R.string.color_pink
    };
    private byte[] params;

    /**
     * Saved swatches keyed by slot index 0..7, loaded in onResume; a missing key means the slot
     * falls back to the default arrays above.
     */
    private SparseArray<ColorValue> mColorLumpSparseArray;

    /**
     * Opens the swatch editor for the long-pressed slot. iv_ctrl_1 has no case, so it keeps the
     * initial colorId of 0, which is also the value any unlisted view would get.
     */
    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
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
            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
            intent.putExtra("page_type", 16);
            intent.putExtra("mesh_address", deviceAddress);
            intent.putExtra("color_id", colorId);
            // The lump type 3 matches the list number that onResume passes to
            // MeshState.loadColorList, so the editor and this screen work on the same saved list.
            intent.putExtra("color_lump_type", 3);
            startActivity(intent);
            return true;
        }
    };
    /**
     * One throttle shared by updateColor and onValueChange, so sends from the picker and from the
     * brightness bar count against the same 80 ms gap.
     */
    private AppUtils.ThrottleTimer gap = new AppUtils.ThrottleTimer(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_ctrl_three, container, false);
        initView(rootView);
        initListener();
        getData();
        // Set after getData, so the first color command carries full luminance (100) until the bar
        // is moved.
        mLuminanceValues = 100;
        mColorView.setBackgroundImg(true);
        // Both listeners are removed together in onDestroy, not in onDestroyView.
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return rootView;
    }

    private void initListener() {
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] currHsb, boolean isFinal) {
                // Picker changes clear the cold and warm channels and send with write flag 1;
                // swatch taps go through transformColor and send with flag 0.
                mHsb = currHsb;
                int color = new ColorUtils.HsvColor(mHsb[0], mHsb[1], mHsb[2]).getColor();
                mRedValues = Color.red(color);
                mGreenValues = Color.green(color);
                mBlueValues = Color.blue(color);
                mColdValues = 0;
                mWarmValues = 0;
                updateColor(isFinal, 1);
            }
        });

        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean isFinal) {
                // Position is scaled to a percent and truncated, e.g. 0.5 gives 50 and 0.999 gives
                // 99.
                mLuminanceValues = (int) (position * 100);
                onValueChange(isFinal);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, before onResume posts the bar position.
        MeshCommands.sendModeCommand(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        mColorLumpSparseArray = MeshState.loadColorList(3);
        loadData();
        // The intent default 0xffff (65535) lands in this first branch and puts the bar at the
        // middle. An address of exactly 32768, or zero or below, matches neither branch and leaves
        // the bar where it was.
        if (deviceAddress > 32768) {

            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(0.5f);
                }
            }, 100);
        } else if (deviceAddress > 0 && deviceAddress < 32768) {
            // A single device shows its stored brightness only when connected; otherwise the bar
            // is shown at zero at once, without the delay.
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

    private void initView(View rootView) {
        // The view arrays are sized from MeshState's id lists, and loadData indexes the
        // eight-entry color arrays with the same index, so those lists must not be longer than
        // eight.
        mImageViews = new ImageView[MeshState.ctrlIconIds8.length];
        mTextViews = new TextView[MeshState.ctrlTextIds8.length];

        mColorView = (ColorPickView) rootView.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) rootView.findViewById(R.id.csGrayLevel);

        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) rootView.findViewById(MeshState.ctrlIconIds8[i]);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);

            mTextViews[i] = (TextView) rootView.findViewById(MeshState.ctrlTextIds8[i]);
        }
    }

    private void loadData() {
        for (int i = 0; i < mImageViews.length; i++) {
            ColorValue colorValue = mColorLumpSparseArray.get(i);
            if (colorValue == null) {
                mImageViews[i].setImageResource(colorResource[i]);
                mTextViews[i].setText(getString(colorStrings[i]));
            } else {
                // A saved color tints the drawable currently shown in the slot. mutate() gives the
                // wrapped drawable its own state, so the tint does not spread to other users of
                // the same resource.
                Drawable imgDrawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                Drawable drawable = DrawableCompat.wrap(imgDrawable).mutate();
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorValue.colorValue));
                mImageViews[i].setImageDrawable(drawable);
                mTextViews[i].setText(colorValue.colorName);
            }
        }
    }


    @Override
    public void onClick(View v) {
        AppUtils.playPulseAnimation(v);
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                // Each case sends the saved color for its slot if one exists, else the default
                // from colorValues; -1 asks transformColor to clear cold and warm.
                transformColor(mColorLumpSparseArray.get(0) == null ? colorValues[0] : mColorLumpSparseArray.get(0).colorValue, -1);
                break;
            case R.id.iv_ctrl_2:
                transformColor(mColorLumpSparseArray.get(1) == null ? colorValues[1] : mColorLumpSparseArray.get(1).colorValue, -1);
                break;
            case R.id.iv_ctrl_3:
                transformColor(mColorLumpSparseArray.get(2) == null ? colorValues[2] : mColorLumpSparseArray.get(2).colorValue, -1);
                break;
            case R.id.iv_ctrl_4:
                transformColor(mColorLumpSparseArray.get(3) == null ? colorValues[3] : mColorLumpSparseArray.get(3).colorValue, -1);
                break;
            case R.id.iv_ctrl_5:
                transformColor(mColorLumpSparseArray.get(4) == null ? colorValues[4] : mColorLumpSparseArray.get(4).colorValue, -1);
                break;
            case R.id.iv_ctrl_6:
                transformColor(mColorLumpSparseArray.get(5) == null ? colorValues[5] : mColorLumpSparseArray.get(5).colorValue, -1);
                break;
            case R.id.iv_ctrl_7:
                transformColor(mColorLumpSparseArray.get(6) == null ? colorValues[6] : mColorLumpSparseArray.get(6).colorValue, -1);
                break;
            case R.id.iv_ctrl_8:
                transformColor(mColorLumpSparseArray.get(7) == null ? colorValues[7] : mColorLumpSparseArray.get(7).colorValue, -1);
                break;
        }
    }

    /**
     * keepColdValue of -1 zeroes both white channels. Any other value sets cold and makes warm its
     * complement to 255, e.g. 200 gives warm 55.
     */
    private void transformColor(int colorValue, int keepColdValue) {
        mRedValues = Color.red(colorValue);
        mGreenValues = Color.green(colorValue);
        mBlueValues = Color.blue(colorValue);
        if (keepColdValue == -1) {
            mColdValues = 0;
            mWarmValues = 0;
        } else {
            mColdValues = keepColdValue;
            mWarmValues = 255 - mColdValues;
        }
        // Moves the picker to the chosen color, then sends at once, bypassing the throttle because
        // force is true.
        mColorView.setPoint(AppUtils.rgbToHsv(mRedValues, mGreenValues, mBlueValues));
        updateColor(true, 0);
    }

    private void updateColor(boolean force, int writeFlag) {
        // Gives mHsb a zeroed array if no picker change or color report has filled it yet.
        if (mHsb == null) {
            mHsb = new float[3];
        }
        // Forced changes always go out; other changes go out only when gap.tryTick()
        // allows, with the timer built for 80 ms. When force is true the condition stops before
        // calling tryTick(), so the call below is what records the send with the timer.
        if (force || gap.tryTick()) {
            gap.tryTick();
            // Masking keeps the low byte; the color channels come from Color.red/green/blue and
            // are already in 0..255.
            byte red = (byte) (mRedValues & 0xff);
            byte green = (byte) (mGreenValues & 0xff);
            byte blue = (byte) (mBlueValues & 0xff);
            byte warmLevel = (byte) (mWarmValues & 0xff);
            byte coolLevel = (byte) (mColdValues & 0xff);
            byte lightValue = (byte) (mLuminanceValues & 0xff);
            // Nine-byte payload for opcode 0xE2: a leading 0x09, then red, green, blue, warm,
            // cold, luminance, write flag and a trailing 0x07.
            params = new byte[9];
            params[0] = 0x09;
            params[1] = red;
            params[2] = green;
            params[3] = blue;
            params[4] = warmLevel;
            params[5] = coolLevel;
            // Luminance goes in the payload only when deviceAddress is zero or below; for any
            // positive address byte 6 is 0. With the default luminance of 100 the byte would be
            // 0x64.
            params[6] = deviceAddress > 0 ? 0 : lightValue;
            params[7] = (byte) writeFlag;
            params[8] = 0x07;
            MeshCommands.sendMeshCommand(deviceAddress, (byte) 0xE2, params);
        }
    }

    private void onValueChange(boolean force) {
        // gap.tryTick() is the first operand here, so it runs on every call; a forced send
        // therefore ticks the timer twice, unlike updateColor.
        if (gap.tryTick() || force) {
            gap.tryTick();
            MeshCommands.sendLuminance(deviceAddress, mLuminanceValues);
        }
    }

    private void onCurrColorValue(LightEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        // The source is cut to its low byte, so only devices whose address is in 0..255 can ever
        // match; the default group address 0xffff never does.
        int srcAddress = (notificationInfo.src & 0xFF);
        byte[] params = notificationInfo.params;
        if (srcAddress != deviceAddress) {
            return;
        }
        if (params != null) {
            // Reads indexes 0 through 6, so the payload must hold at least seven bytes.
            final int red = (params[0] & 0xFF);
            final int green = (params[1] & 0xFF);
            final int blue = (params[2] & 0xFF);
            final int progress = (params[6] & 0xFF);
            // Reports of pure white (255,255,255) or pure black (0,0,0) are ignored, so the picker
            // keeps its last hue instead of jumping to the white or black point.
            if (red == green && red == blue && ((red == 255) || (red == 0))) {
                return;
            }
            // The view updates are posted to MeshState.mainHandler rather than run on the thread
            // that delivered the event.
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHsb = AppUtils.rgbToHsv(red, green, blue);
                    mColorView.setPoint(mHsb);
                    mCustomSeekBar.setPosition(progress / 100f);
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatches on the event's string type, matching the two names registered in
        // onCreateView, and casts both to LightEvent.
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onCurrColorValue((LightEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatusNotify((LightEvent) event);
                break;
        }
    }


    /**
     * Synchronized so two status events cannot run this loop at the same time.
     */
    private synchronized void onOnlineStatusNotify(final LightEvent event) {
        List<StatusNotification.StatusItem> statusArray = event.getArgs();
        if (statusArray == null || statusArray.size() <= 0) {
            return;
        }
        for (StatusNotification.StatusItem status : statusArray) {
            final int address = status.meshAddress;
            final int brightness = status.brightness;
            final int onOff = status.status;
            // Only items with a nonzero status for this fragment's address move the bar; each
            // match posts its own update, so the last one posted wins.
            if (onOff != 0x00 && address == deviceAddress) {
                MeshState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Brightness under 5 is shown as off, e.g. 3 gives 0, while 40 gives 0.4.
                        if (brightness < 5) {
                            mCustomSeekBar.setPosition(0f);
                        } else {
                            mCustomSeekBar.setPosition(brightness / 100f);
                        }
                    }
                });
            }
        }
    }

    public void getData() {
        // Brightness defaults to 100 and the address to 0xffff when the intent lacks them;
        // onResume and every send depend on these values.
        mBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        deviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);
    }
}
