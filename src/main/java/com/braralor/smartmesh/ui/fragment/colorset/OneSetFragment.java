/*
 * Edits a percentage entry for one slot and previews it on the device at deviceAddress.
 * onCreateView reads the slot, list type and address from the intent, loads the list and wires the
 * slider, name field and buttons. onResume then chooses the value from the stored entry or a
 * preset and positions the slider 100 ms later. The slider writes the shared field color, which
 * onValueChange sends and Done saves.
 */
package com.braralor.smartmesh.ui.fragment.colorset;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.views.CustomSeekBar;

import unnamed.AppUtils;
import unnamed.ColorValue;
import unnamed.MeshCommands;
import unnamed.MeshState;

/**
 * Edits one stored percentage (0 to 100) for colorId in list mType. Slider moves go to the device
 * through sendLuminance, Done saves a name and value, and clear removes the entry.
 */
public class OneSetFragment extends BaseFragment {
    CustomSeekBar mCustomSeekBar; //箭头进度条
    private Button mClearSet;
    private EditText mColorLumpName;
    private TextView mTvDone;
    private SparseArray<ColorValue> mSparseArray; //存储的数据集合
    private int colorId;
    private ColorValue mColorLump;
    private int mType;
    /**
     * -1 marks no value chosen; real values run from 0 to 100, so the sentinel cannot clash with a
     * percentage.
     */
    private int color = -1;
    private TextView mTvShow;
    private int deviceAddress;

    private AppUtils.ThrottleTimer gap=new AppUtils.ThrottleTimer(80);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_set, container, false);
        colorId = getActivity().getIntent().getIntExtra("color_id", 1);
        // Without intent extras the slot is 1, the list type is 6 and the address is 255.
        mType = getActivity().getIntent().getIntExtra("color_lump_type", 6);
        deviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 255);
        mSparseArray = MeshState.loadColorList(mType);
        mTvShow = (TextView) view.findViewById(R.id.tv_data_show);
        mTvDone =  view.findViewById(R.id.color_lump_set_done);
        mClearSet =  view.findViewById(R.id.clear_values_set);
        mColorLumpName =  view.findViewById(R.id.color_lump_name);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_input);

        drawable.setBounds(0, 0, (int) AppUtils.dpToPx(20), (int) AppUtils.dpToPx(20));
        mColorLumpName.setCompoundDrawables(null, null, drawable, null);
        mColorLumpName.setCursorVisible(false);
        mColorLumpName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColorLumpName.setCursorVisible(true);
                mColorLumpName.setHint("");
            }
        });

        mCustomSeekBar =  view.findViewById(R.id.brightness_set);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mCustomSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean isFinal) {
                // A slider position from 0 to 1 becomes a truncated whole percent: 0.756 gives 75
                // and 1.0 gives 100. The label and color change on every move, and only the send
                // in onValueChange is throttled.
                color = (int) (100 * position);
                mTvShow.setText(color + "%");

                onValueChange(isFinal);
            }
        });

        mClearSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is saved only when the slot held an entry; the activity closes either
                // way.
                if (mSparseArray.get(colorId) != null) {
                    mSparseArray.remove(colorId);
                    MeshState.saveColorList(mSparseArray, mType);
                }
                getActivity().finish();
            }
        });

        mTvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String colorName = mColorLumpName.getText().toString().trim();
                if (TextUtils.isEmpty(colorName)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                // The limit counts UTF-8 bytes, not characters, so multi-byte names hit it sooner.
                if (colorName.getBytes().length > 16) {
                    showToast(R.string.name_too_long);
                    return;
                }
                // onResume assigns presets to slots 0 to 3 and 10 to 13, so Done works on those
                // slots without touching the slider. Other slots with nothing stored need a slider
                // move first.
                if (color == -1) {
                    showToast(R.string.color_set_reminder);
                    return;
                }
                mColorLump.colorName = colorName;
                mColorLump.colorValue = color;
                mSparseArray.put(colorId, mColorLump);
                MeshState.saveColorList(mSparseArray, mType);
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * tryTick is called before isFinal is checked, so it runs for final moves too. A final
     * position is always sent, while intermediate ones go out only when tryTick allows.
     */
    private void onValueChange(boolean isFinal) {
        // send the value to the device, throttled unless it is the final one
        if(gap.tryTick()||isFinal){
            gap.tryTick();
            MeshCommands.sendLuminance(deviceAddress,color);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and reloads the list, so an unsaved slider value is replaced when
        // the screen returns. This holds for stored entries and for preset slots.
        mColorLump = MeshState.loadColorList(mType).get(colorId);
        if (mColorLump == null) {
            mColorLump = new ColorValue();
            mColorLump.colorNumber = colorId;
            // Slots 0 to 3 and 10 to 13 share the preset sequence 100, 75, 25, 0, so slot 11
            // starts at 75. Any other slot without a stored entry keeps its current color.
            switch (colorId) {
                case 0:
                    color = 100;
                    break;
                case 1:
                    color = 75;
                    break;
                case 2:
                    color = 25;
                    break;
                case 3:
                    color = 0;
                    break;
                default:
                    switch (colorId){
                        case 10:
                            color=100;
                            break;
                        case 11:
                            color=75;
                            break;
                        case 12:
                            color=25;
                            break;
                        case 13:
                            color=0;
                            break;

                    }
                    break;
            }
        } else {
            color = mColorLump.colorValue;
            mColorLumpName.setText(mColorLump.colorName);
        }
        // Unlike the name field, the slider and label are positioned in both branches, 100 ms
        // later on the main handler, and isAdded skips this if the fragment was detached.
        // color/100f maps the value back to slider range, so 75 gives 0.75.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()){
                    return;
                }
                mCustomSeekBar.setPosition(color/100f);
                mTvShow.setText(color+"%");
            }
        },100);
    }
}
