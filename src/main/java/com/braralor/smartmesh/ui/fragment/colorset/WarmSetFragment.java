/*
 * Lets the user choose and name a single 0 to 255 value for one slot, using the same layout as the
 * colour screen. Only the picker's saturation matters, and updateColor splits it into two
 * complementary bytes sent to deviceAddress. onCreateView reads the slot, list type and address
 * from the intent, loads the list and wires the views. onResume then picks the value from the
 * stored entry or a preset. Done saves name and value into the list, and clear removes the slot;
 * both close the activity.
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
import com.braralor.smartmesh.views.ColorPickView;

import unnamed.AppUtils;
import unnamed.ColorValue;
import unnamed.MeshCommands;
import unnamed.MeshState;

public class WarmSetFragment extends BaseFragment {
    private ColorPickView mColorPickView; //取色板触控
    private Button mClearSet;
    private EditText mColorLumpName;
    private TextView mTvDone;
    /**
     * -1 means nothing chosen; picker values run from 0 to 255.
     */
    private int color = -1;
    private SparseArray<ColorValue> mSparseArray; //存储颜色的key-value数组
    private int colorId;
    private ColorValue mColorLump;
    private int mType;
    private int deviceAddress;
    private byte[] params;

    private AppUtils.ThrottleTimer gap=new AppUtils.ThrottleTimer(80);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_set, container, false);
        colorId = getActivity().getIntent().getIntExtra("color_id", 1);
        mType = getActivity().getIntent().getIntExtra("color_lump_type", 6);
        // Without intent extras the slot is 1, the list type is 6 and the address is 255.
        deviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 255);
        mSparseArray = MeshState.loadColorList(mType);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mColorPickView =  view.findViewById(R.id.custom_view_color_picker_view);
        mColorPickView.setBackgroundImg(false);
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

        mTvDone =  view.findViewById(R.id.color_lump_set_done);
        mClearSet =  view.findViewById(R.id.clear_values_set);
        mClearSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is saved only when the slot held an entry.
                if (mSparseArray.get(colorId) != null) {
                    mSparseArray.remove(colorId);
                    MeshState.saveColorList(mSparseArray, mType);
                }
                getActivity().finish();
            }
        });
        mColorPickView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsv, boolean isFinal) {
                // Hue and value are ignored. Saturation from 0 to 1 becomes 0 to 255 with
                // truncation, so 0.5 gives 127. color changes on every move, so Done saves the
                // latest value even if its send was skipped.
                color = (int) (255 * hsv[1]);
                // At most one change per 80 ms is sent, and the final one always.
                if (isFinal || gap.tryTick()) updateColor(color);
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
                // The limit counts UTF-8 bytes, not characters.
                if (colorName.getBytes().length > 16) {
                    showToast(R.string.name_too_long);
                    return;
                }
                // Preset slots already have a value from onResume, so this check only stops
                // unknown slots that have nothing stored and no picker move.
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
     * Red, green and blue bytes are zero, and bytes 4 and 5 always sum to 255. A color of 76 sends
     * 179 and 76, and 255 sends 0 and 255. 179 cast to byte keeps its bit pattern as -77. The
     * first, eighth and ninth bytes are fixed, and the opcode is 0xe2.
     */
    private void updateColor(int color) {
        gap.tryTick();
        params = new byte[9];
        params[0] = (byte) 0x09;
        params[1] = (byte) (0x00);
        params[2] = (byte) (0x00);
        params[3] = (byte) (0x00);
        params[4] = (byte) (255 - color);
        params[5] = (byte) color;
        params[6] = (byte) 0;
        params[7] = (byte) 1;
        params[8] = (byte) 24;
        MeshCommands.sendMeshCommand(deviceAddress, (byte) 0xe2, params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an unsaved picker value is replaced by the stored or preset one
        // when the screen returns.
        mColorLump = MeshState.loadColorList(mType).get(colorId);
        if (mColorLump == null) {
            mColorLump = new ColorValue();
            mColorLump.colorNumber = colorId;
            // Slots 0 to 7 and 10 to 16 get presets. The 10 to 16 run is the 0 to 7 run without
            // 173, so slot 15 is 210 while slot 5 is 173. Other slots with nothing stored keep
            // their current color, which is -1 on a first visit.
            switch (colorId) {
                case 0:
                    color = 0;
                    break;
                case 1:
                    color = 41;
                    break;
                case 2:
                    color = 76;
                    break;
                case 3:
                    color = 127;
                    break;
                case 4:
                    color = 153;
                    break;
                case 5:
                    color = 173;
                    break;
                case 6:
                    color = 210;
                    break;
                case 7:
                    color = 255;
                    break;
                case 10:
                    color = 0;
                    break;
                case 11:
                    color = 41;
                    break;
                case 12:
                    color = 76;
                    break;
                case 13:
                    color = 127;
                    break;
                case 14:
                    color = 153;
                    break;
                case 15:
                    color = 210;
                    break;
                case 16:
                    color = 255;
                    break;
                default:
                    break;
            }
        } else {
            color = mColorLump.colorValue;
            // Only stored entries move the picker, 100 ms later and only while the fragment is
            // still added. Hue is fixed at 90 and value at 1, with color/255f as saturation, the
            // inverse of the listener's scaling, so 127 gives about 0.498.
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isAdded()){
                        return;
                    }
                    mColorPickView.setPoint(new float[]{90,color/255f,1});
                }
            },100);

            mColorLumpName.setText(mColorLump.colorName);
        }
    }
}
