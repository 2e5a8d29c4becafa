/*
 * Drives one mesh light or group from a screen with a colour picker, a brightness slider and a row
 * of preset buttons, switching between an RGB mode and a warm-or-cold white mode. getData reads
 * the target address and brightness from the host activity's intent and works out whether the
 * white channel is cold. onResume reloads the saved presets for that channel and redraws the
 * buttons through changeMode. Picker moves, preset taps and mode changes fill the shared channel
 * fields and go out through updateColor as a nine-byte mesh command, while brightness goes out
 * through onValueChange, and the two share one 80 ms throttle. Colour and online-status events
 * from the application move the picker and slider when they concern the same address.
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
import android.widget.LinearLayout;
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
import unnamed.DeviceTypes;
import unnamed.LightEvent;
import unnamed.MeshCommands;
import unnamed.MeshState;
import unnamed.StatusNotification;

/**
 * 四联开关控制
 */
public class DeviceFourCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    private static final String TAG = "DeviceFourCtrlFragment";

    /**
     * 布局构件和变量
     */
    private CustomSeekBar mCustomSeekBar;
    /**
     * Both mode icons reach the same onClick case, so either one flips isColor, but changeMode
     * only swaps the image of mIvChangeMode.
     */
    private ImageView mIvChangeMode;
    private ImageView mIvGroupChangeMode;
    private TextView mTvChangeMode;
    private TextView mTvGroupChangeMode;
    private ColorPickView mColorView;
    /**
     * changeMode always shows exactly one of these two groups: mColorGroup in RGB mode,
     * mColorGroupMode in white mode.
     */
    private LinearLayout mColorGroup;
    private LinearLayout mColorGroupMode;
    /**
     * True means RGB mode. It decides which preset keys are read, which bytes updateColor fills
     * and what the long-press screen edits.
     */
    private boolean isColor = true;

    /**
     * Parallel arrays indexed like MeshState.ctrlIconIds. Index i is preset button i and selects
     * stored key i in RGB mode or 10 + i in white mode.
     */
    private ImageView[] mImageViews;
    private TextView[] mTextViews;


    /**
     * 颜色部分
     */
    private int mBrightness;
    /**
     * Presets loaded in onResume for store 4 (warm) or 5 (cold). Keys from 0 hold RGB colours and
     * keys from 10 hold white levels; a missing key falls back to the built-in default for that
     * button.
     */
    private SparseArray<ColorValue> mColorLumpSparseArray;
    /**
     * Colour and white channels hold 0 to 255 and are cut to their low byte in updateColor, while
     * mLuminanceValues holds a 0 to 100 percentage.
     */
    public int mRedValues;  //红色
    public int mGreenValues;    //绿色
    public int mBlueValues;     //蓝色
    public int mLuminanceValues;//亮度
    /**
     * In white mode one of these is 255 and the other 0, chosen by isCold. In RGB mode both are 0,
     * except after transformColor gets a value other than -1.
     */
    public int mColdValues;
    public int mWarmValues;

    /**
     * Taken from the intent with 0xffff as default. Below 0x8000 it is looked up in
     * MeshState.devices; above 0x8000 it is treated as a group.
     */
    private int deviceAddress;
    private int mDeviceType;//设备类型
    //预设颜色按钮 红橙黄绿青蓝紫粉
    private static final int[] colorValues = {0xffff0000, 0xffff8000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xff8000ff, 0xffffc0cb};

    //色温模式 ---四个预设色温图标资源
    private final int[] coldIconIds = {R.drawable.icon_one_channel_level1, R.drawable.icon_one_channel_level2, R.drawable.icon_one_channel_level3, R.drawable.icon_one_channel_level4};
    //色温模式 ---四个预设色温文字说明
    private final String[] levelLabels = {"100%", "75%", "50%", "25%"};

    //冷暖模式预设亮度  100 75 50 25
    private final int[] wcVals = {100, 75, 50, 25};

    /**
     * Last hue, saturation and brightness, set by the picker or by a colour report from the
     * device.
     */
    private float mHsb[];
    private byte[] params;

    /**
     * Fixed by getData. It picks the cold or warm channel, preset store 5 or 4, the white-mode
     * icons and the tint base colour.
     */
    boolean isCold = false;

    /**
     * 长按：跳转到颜色设置界面
     */
    private View.OnLongClickListener mOnLongListener = new View.OnLongClickListener() {
        // Maps the pressed button to id 0 to 6 in RGB mode or 10 to 16 in white mode, the same
        // numbering as the preset keys. For example, iv_ctrl_3 in white mode on a cold device
        // gives color_id 12, page_type 0x12 and color_lump_type 5. The store number matches what
        // onResume reloads, so edits show on return. Returning true consumes the press, so onClick
        // does not also fire.
        @Override
        public boolean onLongClick(View v) {
            int clickId = 0;
            int type = 0;
            switch (v.getId()) {
                case R.id.iv_ctrl_1:
                    if (isColor) {
                        clickId = 0;
                    } else {
                        clickId = 10;
                    }
                    break;
                case R.id.iv_ctrl_2:
                    if (isColor) {
                        clickId = 1;
                    } else {
                        clickId = 11;
                    }
                    break;
                case R.id.iv_ctrl_3:
                    if (isColor) {
                        clickId = 2;
                    } else {
                        clickId = 12;
                    }
                    break;
                case R.id.iv_ctrl_4:
                    if (isColor) {
                        clickId = 3;
                    } else {
                        clickId = 13;
                    }
                    break;
                case R.id.iv_ctrl_5:
                    if (isColor) {
                        clickId = 4;
                    } else {
                        clickId = 14;
                    }
                    break;
                case R.id.iv_ctrl_6:
                    if (isColor) {
                        clickId = 5;
                    } else {
                        clickId = 15;
                    }
                    break;
                case R.id.iv_ctrl_7:
                    if (isColor) {
                        clickId = 6;
                    } else {
                        clickId = 16;
                    }
                    break;
            }

            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
            if (isColor) {
                type = 0x10;
            } else {
                type = 0x12;
            }
            intent.putExtra("page_type", type);
            intent.putExtra("mesh_address", deviceAddress);
            intent.putExtra("color_id", clickId);
            if (!isCold) {
                intent.putExtra("color_lump_type", 4);
            } else {
                intent.putExtra("color_lump_type", 5);
            }

            startActivity(intent);
            return true;
        }
    };

    /**
     * 生命周期回调
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initListener because the listeners attach to the views it
        // finds. getData sets deviceAddress and isCold before onResume reads them. The two event
        // listeners added here are removed in onDestroy.
        View view = inflater.inflate(R.layout.fragment_device_ctrl_four, container, false);
        initView(view);
        initListener();
        getData();
        mLuminanceValues = 100;

        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        SmartMeshApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);




        return view;
    }

    private void initListener() {
        //颜色选择预览
        mColorView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            // In RGB mode the picker's HSB becomes RGB and the white channels are cleared. In
            // white mode the picker position is ignored and the fixed 255 on the device's white
            // channel is sent instead.
            @Override
            public void onColorChanged(float[] hsb, boolean isFinal) {
                if (isColor) {
                    mHsb = hsb;
                    int rgb = new ColorUtils.HsvColor(mHsb[0], mHsb[1], mHsb[2]).getColor();
                    mRedValues = Color.red(rgb);
                    mGreenValues = Color.green(rgb);
                    mBlueValues = Color.blue(rgb);
                    mColdValues = 0;
                    mWarmValues = 0;
                } else {
                    mRedValues = 0;
                    mGreenValues = 0;
                    mBlueValues = 0;
                    if (isCold) {
                        mColdValues = 255;
                        mWarmValues = 0;
                    } else {
                        mWarmValues = 255;
                        mColdValues = 0;

                    }
                }
                // Changes before the final one are sent only when the 80 ms throttle allows, so a
                // drag doesn't flood the mesh.
                updateColor(isFinal, 1);
            }
        });

        mIvChangeMode.setOnClickListener(this);
        mIvGroupChangeMode.setOnClickListener(this);

        //亮度调节
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {

            // Slider position 0 to 1 is truncated to a percentage, so 0.456 gives 45, and it is
            // forced past the throttle only on the final move.
            @Override
            public void onPositionChanged(float position, boolean isFinal) {
                mLuminanceValues = (int) (position * 100);
                onValueChange(isFinal);
            }
        });
    }

    /**
     * Sends a mode command to the target address each time the fragment starts, which happens
     * before onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        MeshCommands.sendModeCommand(deviceAddress);
    }

    /**
     * 每次从后台切换到前台时 强制调用onResume（）回调
     * 获取数据后再进行数据匹配
     */
    @Override
    public void onResume() {
        // Reloads presets on every resume, so changes made in the long-press screen appear here. A
        // group (above 0x8000) has its slider set to 0.5 after 100 ms. A single device that is ON
        // shows the intent brightness, so 80 gives 0.8; otherwise it shows 0 at once. Address 0
        // and exactly 0x8000 leave the slider as it was.
        super.onResume();

        int lumpType = isCold ? 0x05 : 0x04;
        mColorLumpSparseArray = MeshState.loadColorList(lumpType);
        //切换模式回调
        changeMode();

        if (deviceAddress > 0x8000) {
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCustomSeekBar.setPosition(0.5f);
                }
            }, 100);
        } else if (deviceAddress > 0 && deviceAddress < 0x8000) {
            ConnectionStatus status = MeshState.devices.get(deviceAddress).connectionStatus;
            if (status == ConnectionStatus.ON) {
                MeshState.mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCustomSeekBar.setPosition(mBrightness / 100.0f);
                    }
                }, 100);
            } else {
                mCustomSeekBar.setPosition(0.00f);
            }
        }
    }


    /**
     * 匹配布局构件
     *
     * @param view
     */
    private void initView(View view) {
        // Both arrays follow ctrlIconIds, so ctrlTextIds needs at least as many entries.
        mImageViews = new ImageView[MeshState.ctrlIconIds.length];
        // Every image view gets both the click and the long-press listener; the long-press switch
        // handles ids iv_ctrl_1 to iv_ctrl_7.
        mTextViews = new TextView[MeshState.ctrlIconIds.length];
        mColorGroup = (LinearLayout) view.findViewById(R.id.llayout_color_group);
        mColorGroupMode = (LinearLayout) view.findViewById(R.id.llayout_color_group_change_mode);
        mColorView = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        mCustomSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = (ImageView) view.findViewById(MeshState.ctrlIconIds[i]);

            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setOnLongClickListener(mOnLongListener);

            mTextViews[i] = (TextView) view.findViewById(MeshState.ctrlTextIds[i]);
        }

        mIvChangeMode = (ImageView) view.findViewById(R.id.change_mode);
        mIvGroupChangeMode = (ImageView) view.findViewById(R.id.change_group_mode);
        mTvChangeMode = (TextView) view.findViewById(R.id.change_mode_text);
        mTvGroupChangeMode = (TextView) view.findViewById(R.id.change_group_mode_text);
    }


    /**
     * 设置界面
     * 四路开关的点击事件回调
     *
     * @param v 点击组件
     *          单击：切换到预存颜色
     *          长按：跳转到颜色设置界面
     */
    @Override
    public void onClick(View v) {
        //点击的动画
        AppUtils.playPulseAnimation(v);
        // RGB mode sends the saved colour for the button or its default from colorValues. In white
        // mode only buttons 1 to 4 act. They set luminance to the saved key 10 + i or to 100, 75,
        // 50 or 25, send the white channel at once through initRgb, then send luminance forced 300
        // ms later. Button 2 with no key 11 gives 75.
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                //RGB预设
                if (isColor) {
                    //判断预存颜色是否存在
                    int presetColor = mColorLumpSparseArray.get(0) == null ? colorValues[0] : mColorLumpSparseArray.get(0).colorValue;
                    transformColor(presetColor, -1);
                } else {
                    //判断预存色温是否存在
                    mLuminanceValues = mColorLumpSparseArray.get(10) == null ? wcVals[0] : mColorLumpSparseArray.get(10).colorValue;
                    initRgb();
                    MeshState.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onValueChange(true);
                        }
                    }, 300);
                }

                break;
            case R.id.iv_ctrl_2:
                if (isColor) {
                    int presetColor = mColorLumpSparseArray.get(1) == null ? colorValues[1] : mColorLumpSparseArray.get(1).colorValue;
                    transformColor(presetColor, -1);
                } else {
                    mLuminanceValues = mColorLumpSparseArray.get(11) == null ? wcVals[1] : mColorLumpSparseArray.get(11).colorValue;
                    initRgb();
                    MeshState.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onValueChange(true);
                        }
                    }, 300);
                }

                break;
            case R.id.iv_ctrl_3:
                if (isColor) {
                    int presetColor = mColorLumpSparseArray.get(2) == null ? colorValues[2] : mColorLumpSparseArray.get(2).colorValue;
                    transformColor(presetColor, -1);
                } else {
                    mLuminanceValues = mColorLumpSparseArray.get(12) == null ? wcVals[2] : mColorLumpSparseArray.get(12).colorValue;
                    initRgb();
                    MeshState.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onValueChange(true);
                        }
                    }, 300);
                }
                break;
            case R.id.iv_ctrl_4:
                if (isColor) {
                    int presetColor = mColorLumpSparseArray.get(3) == null ? colorValues[3] : mColorLumpSparseArray.get(3).colorValue;
                    transformColor(presetColor, -1);
                } else {
                    mLuminanceValues = mColorLumpSparseArray.get(13) == null ? wcVals[3] : mColorLumpSparseArray.get(13).colorValue;
                    initRgb();
                    MeshState.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onValueChange(true);
                        }
                    }, 300);
                }
                break;
            case R.id.iv_ctrl_5:
                if (isColor) {
                    int presetColor = mColorLumpSparseArray.get(4) == null ? colorValues[4] : mColorLumpSparseArray.get(4).colorValue;
                    transformColor(presetColor, -1);
                }
                break;
            case R.id.iv_ctrl_6:
                if (isColor) {
                    int presetColor = mColorLumpSparseArray.get(5) == null ? colorValues[5] : mColorLumpSparseArray.get(5).colorValue;
                    transformColor(presetColor, -1);
                }
                break;
            case R.id.iv_ctrl_7:
                if (isColor) {
                    int presetColor = mColorLumpSparseArray.get(6) == null ? colorValues[6] : mColorLumpSparseArray.get(6).colorValue;
                    transformColor(presetColor, -1);
                }
                break;
            case R.id.change_group_mode: //改变模式
            case R.id.change_mode:
                // Only the display is redrawn; nothing is sent to the device until the next picker
                // move or preset tap.
                isColor = !isColor;
                changeMode();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化rgb亮度
     */
    private void initRgb() {
        // Luminance is left as it is. The forced send uses lump index 0, the same as the preset
        // path.
        mRedValues = 0;
        mGreenValues = 0;
        mBlueValues = 0;

        if (isCold) {
            mWarmValues = 0;
            mColdValues = 255;
        } else {
            mWarmValues = 255;
            mColdValues = 0;
        }
        updateColor(true, 0);
    }

    /**
     * 点击图标色块设置颜色值
     **/
    private void transformColor(int colorValue, int colorValue2) {

        // For example, 0xffff8000 gives red 255, green 128, blue 0. colorValue2 of -1 clears both
        // white channels, and any other value v sets cold to v and warm to 255 - v, so 200 gives
        // 200 and 55.
        mRedValues = Color.red(colorValue);
        mGreenValues = Color.green(colorValue);
        mBlueValues = Color.blue(colorValue);
        if (colorValue2 == -1) {
            mColdValues = 0;
            mWarmValues = 0;
        } else {
            mColdValues = colorValue2;
            mWarmValues = 255 - colorValue2;
        }
        if (isColor) {
            mColorView.setPoint(AppUtils.rgbToHsv(mRedValues, mGreenValues, mBlueValues));
        } else {
            // In white mode the picker sits at hue 90 with saturation cold/255, so cold 255 puts
            // it at full saturation.
            float value[] = {90.0f, mColdValues / 255f, 1.0f};
            mColorView.setPoint(value);
        }
        updateColor(true, 0);
    }

    /**
     * 切换颜色/色温模式
     */
    private void changeMode() {
        // Sets the picker background for the current mode, then redraws each preset button from
        // the saved store or from the defaults.
        if (!isColor) {
            mColorView.setCWBgImg(isCold);
        } else {
            mColorView.setBackgroundImg(true);
        }
        mIvChangeMode.setImageResource(isColor ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);

        // White mode only has four presets, so buttons past the fourth keep whatever they showed
        // before.
        int count = isColor ? mImageViews.length : 4;
        for (int i = 0; i < count; i++) {
            if (!isColor) {
                mColorGroup.setVisibility(View.GONE);
                mColorGroupMode.setVisibility(View.VISIBLE);
            } else {
                mColorGroup.setVisibility(View.VISIBLE);
                mColorGroupMode.setVisibility(View.GONE);
            }

            // For example, white mode with i = 2 reads key 12.
            int lumpKey = isColor ? i : 10 + i;
            ColorValue colorValue = mColorLumpSparseArray.get(lumpKey);
            if (colorValue == null) {
                mImageViews[i].setImageResource(isColor ? MeshState.colorDrawableIds[i] : isCold ? coldIconIds[i] : MeshState.temperatureDrawableIds[i]);
                mTextViews[i].setText(isColor ? getString(MeshState.colorNameIds[i]) : levelLabels[i]);
            } else {

                // Tints the drawable currently on the button. Clearing it first makes the
                // ImageView accept the drawable again even when wrap hands back the same object.
                Drawable drawable = mImageViews[i].getDrawable();
                mImageViews[i].setImageDrawable(null);
                drawable = DrawableCompat.wrap(drawable).mutate();
                if (isColor) {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorValue.colorValue));
                } else {
                    // A saved white level from 0 to 255 becomes a blend fraction, so 128 gives
                    // about 0.5, mixing the warm or cold base colour with white.
                    float h = colorValue.colorValue / 255f;
                    if (!isCold) {
                        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ColorBlendUtil.blendColor(0xFFFBB41B, 0xFFFFFFFF, h)));
                    } else {
                        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ColorBlendUtil.blendColor(0xFF00CEFC, 0xFFFFFFFF, h)));
                    }
                }
                mImageViews[i].setImageDrawable(drawable);
                mTextViews[i].setText(colorValue.colorName);
            }
        }
    }

    /**
     * 设置颜色 发送控制命令
     *
     * @param force
     */
    private void updateColor(boolean force, int lumpIndex) {
        // force skips the throttle check. Unforced calls, which are picker moves before the final
        // one, are dropped while the 80 ms gap shared with onValueChange has not passed.
        if (isColor) {
            if (mHsb == null) {
                mHsb = new float[3];
            }
            if (!force && !gap.tryTick()) {
                return;
            }
            // Runs on every path that reaches a send, forced sends included.
            gap.tryTick();
            // Masking keeps the low 8 bits, so 255 goes out as byte 0xFF and a luminance of 100 as
            // 0x64.
            byte red = (byte) (mRedValues & 0xFF);
            byte green = (byte) (mGreenValues & 0xFF);
            byte blue = (byte) (mBlueValues & 0xFF);
            byte l = (byte) (mLuminanceValues & 0xFF);

            params = new byte[9];
            params[0] = 0x09;
            params[1] = red;
            params[2] = green;
            params[3] = blue;
            params[4] = 0;
            params[5] = 0;
            // Addresses from 1 up get 0 in the brightness byte, because brightness goes through
            // sendLuminance instead. Only addresses of 0 and below carry mLuminanceValues here.
            if (deviceAddress > 0) {
                params[6] = 0;
            } else {
                params[6] = l;
            }
            // 1 marks a picker move; presets and initRgb pass 0.
            params[7] = (byte) lumpIndex;
            params[8] = 0x07;
            MeshCommands.sendMeshCommand(deviceAddress, (byte) 0xE2, params);
        } else {
            if (!force && !gap.tryTick()) {
                return;
            }
            gap.tryTick();

            // The white layout leaves the RGB bytes at 0, puts warm in byte 4 and cold in byte 5,
            // and ends with 0x18 instead of 0x07.
            byte w = (byte) (mWarmValues & 0xFF);
            byte c = (byte) (mColdValues & 0xFF);
            byte l = (byte) (mLuminanceValues & 0xFF);

            params = new byte[9];
            params[0] = 0x09;
            params[1] = 0;
            params[2] = 0;
            params[3] = 0;
            params[4] = w;
            params[5] = c;
            if (deviceAddress > 0) {
                params[6] = 0;
            } else {
                params[6] = l;
            }
            params[7] = (byte) lumpIndex;
            params[8] = 0x18;
            MeshCommands.sendMeshCommand(deviceAddress, (byte) 0xE2, params);
        }
    }

    /**
     * 发送亮度
     *
     * @param force
     */
    private void onValueChange(boolean force) {
        // A forced call sends even when the throttle refuses, while an unforced one is dropped.
        if (!gap.tryTick()) {
            if (!force) {
                return;
            }
        }
        gap.tryTick();
        // Sends the 0 to 100 percentage set by the slider or a white preset.
        MeshCommands.sendLuminance(deviceAddress, mLuminanceValues);
    }

    /**
     * 获取当前颜色
     *
     * @param event
     */
    private void onCurrColorValue(LightEvent event) {
        // src is cut to its low byte before the comparison, so reports only match when
        // deviceAddress is within 0 to 255.
        NotificationInfo info = event.getArgs();
        final int srcAddress = info.src & 0xFF;
        final byte[] params = info.params;
        if (srcAddress != deviceAddress) return;

        if (params != null) {
            final int red = params[0] & 0xFF;
            final int green = params[1] & 0xFF;
            final int blue = params[2] & 0xFF;
            // Byte 6 is read as a brightness percentage, so 50 puts the slider at 0.5.
            final int light = params[6] & 0xFF;
            // Reports where all three channels are 255 or all are 0 leave the picker alone, while
            // a grey such as 128, 128, 128 still moves it.
            if (red == green && red == blue && (red == 0xFF || red == 0x00)) {
                return;
            }
            // The picker and slider are changed inside a Runnable on MeshState.mainHandler, not on
            // the thread that delivered the event.
            MeshState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHsb = AppUtils.rgbToHsv(red, green, blue);
                    mColorView.setPoint(mHsb);
                    mCustomSeekBar.setPosition(light / 100.0f);
                }
            });
        }
    }


    /**
     * 事件回调
     *
     * @param event
     */
    @Override
    public void performed(Event<String> event) {
        // Dispatches on the event type string; both registered types are cast to LightEvent, and
        // any other type is ignored.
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
        // Pairs with the two registrations made in onCreateView.
        SmartMeshApplication.getApp().removeEventListener(this);
    }

    /**
     * Items that are offline (status 0) or for another address are skipped. A brightness below 5
     * shows as 0, so 4 gives 0.0 while 60 gives 0.6.
     */
    private synchronized void onOnlineStatusNotify(LightEvent event) {
        List<StatusNotification.StatusItem> items = event.getArgs();
        if (items != null && items.size() > 0) {
            for (StatusNotification.StatusItem item : items) {
                final int address = item.meshAddress;
                final int brightness = item.brightness;
                final int online = item.status;

                if (online != 0x00 && address == deviceAddress) {
                    MeshState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (brightness < 0x05) {
                                mCustomSeekBar.setPosition(0.00f);
                            } else {
                                mCustomSeekBar.setPosition(brightness / 100.0f);
                            }
                        }
                    });
                }
            }
        }
    }

    public void getData() {
        Intent intent = this.getActivity().getIntent();
        mBrightness = intent.getIntExtra("brightness", 100);
        // Without an extra the address is 0xffff, which takes the group branch below.
        deviceAddress = intent.getIntExtra("mesh_address", 0xffff);

        // A single device takes its type from the shared device table.
        if (deviceAddress < 0x8000) {
            mDeviceType = MeshState.devices.get(deviceAddress).type;
        } else {
            // A group's stored type 4 maps to 0x00a1, type 5 to 0xa200, and anything else,
            // including the 0xa0ff default, to 0xa0ff.
            int type = DeviceTypes.getDeviceTypeOrDefault(deviceAddress, 0xa0ff);
            if (type == 4) {
                mDeviceType = 0x00a1;
            } else if (type == 5) {
                mDeviceType = 0xa200;
            } else {
                mDeviceType = 0xa0ff;
            }
        }

        // Only a high byte of 0xa2 counts as cold: 0xa200 gives true, while 0x00a1 (high byte 0)
        // and 0xa0ff (high byte 0xa0) give false.
        isCold = (mDeviceType >> 8) == 0xa2;
    }

    /**
     * 间隔器
     */
    private AppUtils.ThrottleTimer gap = new AppUtils.ThrottleTimer(80L);
}
