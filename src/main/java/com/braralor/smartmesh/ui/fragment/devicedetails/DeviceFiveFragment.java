/*
 * Drives a five-channel mesh light (red, green, blue, warm, cold) from a color picker, a
 * brightness seek bar and seven preset slots, in either color or white mode. Picker moves and slot
 * taps write the public channel fields, and updateColor packs them into an 0xE2 mesh command. Seek
 * bar moves go out separately through MeshCommands.sendLuminance. Slot contents come from
 * MeshState.loadColorList(6), reloaded on each resume; a long press opens ThirdContentActivity to
 * edit a slot. Color and online-status events from the application move the picker and seek bar
 * back to the device's reported state.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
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
import unnamed.ColorBlendUtil;
import unnamed.ColorUtils;
import unnamed.ColorValue;
import unnamed.LightEvent;
import unnamed.MeshCommands;
import unnamed.MeshState;
import unnamed.StatusNotification;

/*
 *
 * 色彩可调灯-五控
 * */
public class DeviceFiveFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    private static final String TAG = "DeviceFiveFragment";
    private ColorPickView mColorView;
    /**
     * Last hue/saturation/brightness triple from the picker or from a color report; updateColor
     * creates an empty one if none has been set yet.
     */
    private float[] mHsb;
    private int mBrightness;
    /**
     * True for color mode, false for white mode; the mode picks slot keys (0–6 or 10–16), the
     * picker background and the last byte of the sent frame.
     */
    private boolean isColor = true;
    private ImageView mIvChangeMode;
    private TextView mTvChangeMode;
    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private CustomSeekBar mCustomSeekBar;
    private int deviceAddress;
    /**
     * Channel values 0–255 for the next frame; in white mode the three RGB fields stay 0, and cold
     * plus warm always add up to 255.
     */
    public int mRedValues;
    public int mGreenValues;
    public int mBlueValues;
    public int mColdValues;
    public int mWarmValues;
    /**
     * Brightness 0–100 from the seek bar (position 0.456 gives 45); it goes into the frame only
     * when deviceAddress is 0 or below.
     */
    public int mLuminanceValues;
    /**
     * Saved slots keyed 0–6 for color mode and 10–16 for white mode; color keys hold a color int,
     * white keys hold a 0–255 weight.
     */
    private SparseArray<ColorValue> mColorLumpSparseArray;

    /**
     * Default slot colors for color mode, read by index 0–6 when no slot is saved at that key.
     */
    private final int[] colorValues = {-65536, -32768, -256, -16711936, -16711681, -16776961, -8388353, -16181};
    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Without a positive address the toast is shown and false is returned, so the long
            // press is not consumed.
            if (deviceAddress <= 0) {
                showToast(getString(R.string.login_remind));
                return false;
            }

            // Slot n maps to key n-1 in color mode or n+9 in white mode, e.g. the third slot gives
            // 2 or 12; an unmatched view keeps 0.
            int colorId = 0;
            switch (v.getId()) {
                case R.id.iv_ctrl_1:
                    colorId = isColor ? 0 : 10;
                    break;
                case R.id.iv_ctrl_2:
                    colorId = isColor ? 1 : 11;
                    break;
                case R.id.iv_ctrl_3:
                    colorId = isColor ? 2 : 12;
                    break;
                case R.id.iv_ctrl_4:
                    colorId = isColor ? 3 : 13;
                    break;
                case R.id.iv_ctrl_5:
                    colorId = isColor ? 4 : 14;
                    break;
                case R.id.iv_ctrl_6:
                    colorId = isColor ? 5 : 15;
                    break;
                case R.id.iv_ctrl_7:
                    colorId = isColor ? 6 : 16;
                    break;
            }

            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
            intent.putExtra("page_type", isColor ? 16 : 17);
            intent.putExtra("mesh_address", deviceAddress);
            intent.putExtra("color_id", colorId);
            // The lump type 6 is the same list type that onResume loads, so edits made there are
            // read back on the next resume.
            intent.putExtra("color_lump_type", 6);
            startActivity(intent);
            return true;
        }
    };
    /**
     * Shared by updateColor and onValueChange, so picker drags and seek bar drags draw on the same
     * 80 ms throttle.
     */
    private AppUtils.ThrottleTimer gap = new AppUtils.ThrottleTimer(80L);
    /**
     * Holds the last frame built by updateColor.
     */
    private byte[] params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before initListener attaches to them, and getData sets deviceAddress
        // before any listener can send.
        View view = inflater.inflate(R.layout.fragment_device_ctrl_five, container, false);

        initView(view);
        initListener();
        getData();
        // Starts at full brightness until the seek bar reports a position.
        mLuminanceValues = 100;
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        ((SmartMeshApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return view;
    }

    private void initListener() {
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsbValues, boolean isFinal) {
                // In color mode the picker's HSB is turned into RGB and both white channels are
                // cleared.
                if (isColor) {
                    mHsb = hsbValues;
                    int rgb = new ColorUtils.HsvColor(mHsb[0], mHsb[1], mHsb[2]).getColor();
                    mRedValues = Color.red(rgb);
                    mGreenValues = Color.green(rgb);
                    mBlueValues = Color.blue(rgb);
                    mColdValues = 0;
                    mWarmValues = 0;
                } else {
                    // In white mode only saturation is used: 0.4 gives cold (int)(255*0.4)=102 and
                    // warm 153.
                    mRedValues = 0;
                    mGreenValues = 0;
                    mBlueValues = 0;
                    mColdValues = (int) (255 * (hsbValues[1]));
                    mWarmValues = 255 - mColdValues;
                }
                // Mode byte 1 marks frames from the picker; preset taps send 0.
                updateColor(isFinal, 1);
            }
        });

        mIvChangeMode.setOnClickListener(this);
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean isFinal) {
                // Seek bar position 0–1 is scaled to 0–100 and truncated, e.g. 0.756 gives 75.
                mLuminanceValues = (int) (position * 100);
                onValueChange(isFinal);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        //获取当前灯状态
        MeshCommands.sendModeCommand(deviceAddress);
    }

    @Override
    public void onResume() {
        super.onResume();
        //根据颜色类型获取保存的颜色列表
        mColorLumpSparseArray = MeshState.loadColorList(6);
        changeMode();

        // Addresses above 32768 show the bar at 0.5; between 1 and 32767 it shows the stored
        // brightness if the device is ON, otherwise 0. Exactly 32768, 0 or negative leave it
        // unchanged. The default 0xffff falls in the first case.
        if (deviceAddress > 32768) {
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(0.5f);
                }
            }, 100);

        } else if (deviceAddress > 0 && deviceAddress < 32768) {
            if (MeshState.devices.get(deviceAddress).connectionStatus == ConnectionStatus.ON) {
                MeshState.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mBrightness from the intent, default 100, becomes position 1.0.
                        mCustomSeekBar.setPosition(mBrightness / 100f);
                    }
                }, 100);
            } else {
                mCustomSeekBar.setPosition(0);
            }
        }
    }

    private void initView(View view) {
        // Both arrays are sized from MeshState.ctrlIconIds, and ctrlTextIds is read at the same
        // index, so it needs at least as many entries.
        mImageViews = new ImageView[MeshState.ctrlIconIds.length];
        mTextViews = new TextView[MeshState.ctrlIconIds.length];
        mColorView = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        /**区分冷暖七个色位，且可修改*/
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(MeshState.ctrlIconIds[i]);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);
            mTextViews[i] = (TextView) view.findViewById(MeshState.ctrlTextIds[i]);
        }
        mIvChangeMode = (ImageView) view.findViewById(R.id.change_mode);
        mTvChangeMode = (TextView) view.findViewById(R.id.change_mode_text);
    }

    @Override
    public void onClick(View v) {
        AppUtils.playPulseAnimation(v);

        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                if (isColor) {
                    // Each slot uses its saved entry if present, else a default: in color mode
                    // colorValues[i] with weight -1, in white mode colorWeights[0][i]*255
                    // truncated, e.g. 0.5 gives 127, with color 0 so all RGB channels become 0.
                    transformColor((mColorLumpSparseArray.get(0) == null) ? colorValues[0] : mColorLumpSparseArray.get(0).colorValue, -1);
                } else {
                    transformColor(0, (mColorLumpSparseArray.get(10) == null) ? (int) (MeshState.colorWeights[0][0] * 255) : mColorLumpSparseArray.get(10).colorValue);
                }
                break;
            case R.id.iv_ctrl_2:
                if (isColor) {
                    transformColor((mColorLumpSparseArray.get(1) == null) ? colorValues[1] : mColorLumpSparseArray.get(1).colorValue, -1);
                } else {
                    transformColor(0, (mColorLumpSparseArray.get(11) == null) ? (int) (MeshState.colorWeights[0][1] * 255) : mColorLumpSparseArray.get(11).colorValue);
                }
                break;
            case R.id.iv_ctrl_3:
                if (isColor) {
                    transformColor((mColorLumpSparseArray.get(2) == null) ? colorValues[2] : mColorLumpSparseArray.get(2).colorValue, -1);
                } else {
                    transformColor(0, (mColorLumpSparseArray.get(12) == null) ? (int) (MeshState.colorWeights[0][2] * 255) : mColorLumpSparseArray.get(12).colorValue);
                }
                break;
            case R.id.iv_ctrl_4:
                if (isColor) {
                    transformColor((mColorLumpSparseArray.get(3) == null) ? colorValues[3] : mColorLumpSparseArray.get(3).colorValue, -1);
                } else {
                    transformColor(0, (mColorLumpSparseArray.get(13) == null) ? (int) (MeshState.colorWeights[0][3] * 255) : mColorLumpSparseArray.get(13).colorValue);
                }
                break;
            case R.id.iv_ctrl_5:
                if (isColor) {
                    transformColor((mColorLumpSparseArray.get(4) == null) ? colorValues[4] : mColorLumpSparseArray.get(4).colorValue, -1);
                } else {
                    transformColor(0, (mColorLumpSparseArray.get(14) == null) ? (int) (MeshState.colorWeights[0][4] * 255) : mColorLumpSparseArray.get(14).colorValue);
                }
                break;
            case R.id.iv_ctrl_6:
                if (isColor) {
                    transformColor((mColorLumpSparseArray.get(5) == null) ? colorValues[5] : mColorLumpSparseArray.get(5).colorValue, -1);
                } else {
                    transformColor(0, (mColorLumpSparseArray.get(15) == null) ? (int) (MeshState.colorWeights[0][5] * 255) : mColorLumpSparseArray.get(15).colorValue);
                }
                break;
            case R.id.iv_ctrl_7:
                if (isColor) {
                    transformColor((mColorLumpSparseArray.get(6) == null) ? colorValues[6] : mColorLumpSparseArray.get(6).colorValue, -1);
                } else {
                    transformColor(0, (mColorLumpSparseArray.get(16) == null) ? (int) (MeshState.colorWeights[0][6] * 255) : mColorLumpSparseArray.get(16).colorValue);
                }
                break;
            case R.id.change_mode:
                // Toggling the mode repaints the slots but sends nothing; the light keeps its
                // state until the next picker move or tap.
                isColor = !isColor;
                changeMode();
                break;
        }
    }

    /**
     * 色切温
     *
     * @param colorValue
     */
    private void transformColor(int colorValue, int colorWeight) {
        // A weight of -1 means color mode and clears both white channels; any other weight w sets
        // cold to w and warm to 255-w.
        mRedValues = Color.red(colorValue);
        mGreenValues = Color.green(colorValue);
        mBlueValues = Color.blue(colorValue);
        if (colorWeight == -1) {
            mWarmValues = 0;
            mColdValues = 0;
        } else {
            mColdValues = colorWeight;
            mWarmValues = 255 - colorWeight;
        }
        if (isColor) {
            mColorView.setPoint(AppUtils.rgbToHsv(mRedValues, mGreenValues, mBlueValues));
        } else {
            // White mode places the picker at hue 90 and brightness 1 with saturation w/255, the
            // axis the picker listener reads back as cold.
            mColorView.setPoint(new float[]{90, colorWeight / 255f, 1});
        }
        // Preset taps always send right away, with mode byte 0.
        updateColor(true, 0);
    }

    private void changeMode() {
        // Background, mode icon and label all follow isColor, so changeMode must run after every
        // toggle and after the slot list is reloaded.
        mColorView.setBackgroundImg(isColor);
        //温光模式提供左边图标给用户切换到色彩模式
        mIvChangeMode.setImageResource(isColor ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);
        mTvChangeMode.setText(isColor ? getString(R.string.white_light) : getActivity().getString(R.string.color));

        /**
         * 保存左边七个色位的颜色控制
         * */
        for (int i = 0; i < mImageViews.length; i++) {
            //模式切换时通过存储的颜色id获取颜色列表里面对应的颜色

            ColorValue colorValue = mColorLumpSparseArray.get(isColor ? i : (i + 10));

            if (colorValue == null) {
                // An empty slot shows the default drawable and name for index i from the color or
                // temperature arrays.
                mImageViews[i].setImageResource(isColor ? MeshState.colorDrawableIds[i] : MeshState.temperatureDrawableIds[i]);
                mTextViews[i].setText(getString(isColor ? MeshState.colorNameIds[i] : MeshState.temperatureNameIds[i]));

            } else {

                // The current drawable is wrapped and mutated so the tint stays on this drawable's
                // own state; clearing and re-setting the image makes the view show the tinted
                // copy.
                Drawable drawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);

                drawable = DrawableCompat.wrap(drawable).mutate();
                Log.i("TestData", "warm" + colorValue.colorValue);
                if (isColor) {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorValue.colorValue));
                } else {
                    // White slots are tinted with a blend of two fixed colors at ratio
                    // colorValue/255, e.g. a weight of 255 gives ratio 1.
                    int warmColor = ColorBlendUtil.blendColor(0xfffbb41b, 0xffffffff, (colorValue.colorValue / 255f));
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(warmColor));
                    Log.i("TestData", "warmColor" + warmColor);
                }

                mImageViews[i].setImageDrawable(drawable);
                mTextViews[i].setText(colorValue.colorName);
            }
        }

    }


    /***
     * 更新色值
     * @param force false 触摸移动发送 true 触摸结束发送
     */
    private void updateColor(boolean force, int mode) {
        // Both branches build the same nine-byte frame, 0x09, r, g, b, warm, cold,
        // brightness-or-0, mode, then a closing byte: 0x07 in color mode and 0x18 in white mode.
        if (isColor) {
            if (mHsb == null) {
                mHsb = new float[3];
            }

            //保证释放手指时一定更新状态
            if (!force && !gap.tryTick()) return;

            gap.tryTick();
            // Each channel is masked to its low eight bits before the byte cast, so 255 is sent as
            // the byte 0xFF.
            byte r = (byte) (mRedValues & 0xFF);
            byte g = (byte) (mGreenValues & 0xFF);
            byte b = (byte) (mBlueValues & 0xFF);
            byte w = (byte) (mWarmValues & 0xFF);
            byte c = (byte) (mColdValues & 0xFF);
            byte lum = (byte) (mLuminanceValues & 0xFF);

            //地址大于0时亮度值发送0
            params = new byte[]{
                    0x09,
                    r, g, b,
                    w, c, (deviceAddress > 0 ? 0 : lum),
                    (byte) mode, 0x07
            };
            MeshCommands.sendMeshCommand(deviceAddress, (byte) 0xE2, params);
        } else {
            if (!force && !gap.tryTick()) return;
            gap.tryTick();
            byte r = (byte) (mRedValues & 0xFF);
            byte g = (byte) (mGreenValues & 0xFF);
            byte b = (byte) (mBlueValues & 0xFF);
            byte w = (byte) (mWarmValues & 0xFF);
            byte c = (byte) (mColdValues & 0xFF);
            byte lum = (byte) (mLuminanceValues & 0xFF);

            params = new byte[]{
                    0x09,
                    r, g, b, w, c, (deviceAddress > 0 ? 0 : lum),
                    (byte) mode, 0x18
            };
            MeshCommands.sendMeshCommand(deviceAddress, (byte) 0xE2, params);
        }
    }

    /**
     * Brightness goes out on its own through sendLuminance, not inside the 0xE2 frame.
     */
    private void onValueChange(boolean force) {
        // A final event (force true) always sends, whatever the throttle says.
        if (!gap.tryTick() && !force) return;
        gap.tryTick();
        MeshCommands.sendLuminance(deviceAddress, mLuminanceValues);
    }

    private void onCurrColorValue(LightEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        // Only the low eight bits of the source are compared, so a report matches only when
        // deviceAddress is in 0–255.
        int srcAddress = notificationInfo.src & 0xFF;
        byte[] params = notificationInfo.params;
        if (srcAddress != deviceAddress) {
            return;
        }
        if (params != null) {
            int red = params[0] & 0xFF;
            int green = params[1] & 0xFF;
            int blue = params[2] & 0xFF;
            // Brightness is read from params[6], so a report needs at least seven bytes.
            int brightness = params[6] & 0xFF;

            // Reports where all three channels are 0 or all are 255 are ignored, so the picker is
            // not moved for those.
            if (red == green && red == blue && (red == 255 || red == 0)) {
                return;
            }

            // View updates are posted to MeshState.mainHandler rather than made in the event
            // callback.
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHsb = AppUtils.rgbToHsv(red, green, blue);
                    mColorView.setPoint(mHsb);
                    mCustomSeekBar.setPosition(brightness / 100f);
                }
            });
        }
    }


    @Override
    public void performed(Event<String> event) {
        // Dispatches on the string from event.c() against the two names this fragment registers in
        // onCreateView; anything else is ignored.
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
        // Listeners added in onCreateView are removed here, so events stop reaching this fragment
        // once it is destroyed.
        if (SmartMeshApplication.getApp() != null) {
            SmartMeshApplication.getApp().removeEventListener(this);
        }
    }

    private synchronized void onOnlineStatusNotify(LightEvent event) {

        List<StatusNotification.StatusItem> notificationInfoList
                = event.getArgs();
        if (notificationInfoList != null && notificationInfoList.size() > 0) {
            for (StatusNotification.StatusItem notificationInfo : notificationInfoList) {
                final int meshAddress = notificationInfo.meshAddress;
                final int status = notificationInfo.status;
                final int brightness = notificationInfo.brightness;

                // Only items with a nonzero status for this device move the seek bar; items for
                // other addresses are skipped.
                if (status != 0) {
                    if (meshAddress == deviceAddress) {
                        MeshState.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reported brightness under 5 shows as 0; otherwise it is scaled
                                // by 100, so 60 gives 0.6.
                                if (brightness < 5) {
                                    mCustomSeekBar.setPosition(0);
                                } else {
                                    mCustomSeekBar.setPosition(brightness / 100f);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 用于接收上一个页面传过来的数据
     */
    public void getData() {
        // Reads the host activity's intent: brightness defaults to 100 and the address to 0xffff,
        // which is above 32768 and over 0, so brightness is not sent in the 0xE2 frame.
        Intent intent = getActivity().getIntent();
        mBrightness = intent.getIntExtra("brightness", 100);
        this.deviceAddress = intent.getIntExtra("mesh_address", 0xffff);
    }

}
