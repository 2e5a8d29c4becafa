/*
 * Lets the user pick and name a colour for slot colorId in colour list mType, and previews it live
 * on the mesh device at deviceAddress. onCreateView reads the slot, list type and address from the
 * activity's intent, loads the list and wires the views. onResume then takes the colour from the
 * stored entry or from a preset for the slot. Picker moves update the shared field color and go
 * out through updateColor. Done writes the name and color into mColorLump and saves the whole
 * list, and clear removes the slot; both close the activity.
 */
package com.braralor.smartmesh.ui.fragment.colorset;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.views.ColorPickView;

import unnamed.AppUtils;
import unnamed.ColorUtils;
import unnamed.ColorValue;
import unnamed.MeshCommands;
import unnamed.MeshState;

public class ColorSetFragment extends BaseFragment {
    private ColorPickView mColorPickView; //取色板触控
    private int mType;
    private Button mBtnDone, mClearSet;
    /**
     * Packed colour int shared by the picker callback, onResume and Done. It stays 0, the field
     * default, until a preset, a stored value or a picker move sets it, and Done treats 0 as
     * nothing chosen.
     */
    private int color;
    private SparseArray<ColorValue> mSparseArray; //存储颜色的key-value数组
    private int colorId;
    private EditText mColorLumpName;
    private ColorValue mColorLump;
    private int deviceAddress;
    private byte[] params;

    private AppUtils.ThrottleTimer gap=new AppUtils.ThrottleTimer(80);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_set, container, false);
        // When the launching intent lacks an extra, the defaults are slot 1, list type 4 and
        // address 255.
        colorId = getActivity().getIntent().getIntExtra("color_id", 1);
        mType = getActivity().getIntent().getIntExtra("color_lump_type", 4);
        deviceAddress = getActivity().getIntent().getIntExtra("mesh_address", 255);
        // Done and clear modify this list and save it back, while onResume reads its entry through
        // a separate loadColorList call.
        mSparseArray = MeshState.loadColorList(mType);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mColorPickView =  view.findViewById(R.id.custom_view_color_picker_view);
        mColorLumpName =  view.findViewById(R.id.color_lump_name);
        mBtnDone =  view.findViewById(R.id.color_lump_set_done);
        mClearSet =  view.findViewById(R.id.clear_values_set);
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
        mClearSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is saved only when the slot held an entry, so clearing an empty slot
                // just closes the screen.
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
                ColorUtils.HsvColor hsvColor = new ColorUtils.HsvColor(hsv[0], hsv[1], hsv[2]);
                // Changes are sent to the device at most once per 80 ms, and the final one always,
                // so the lamp shows the colour before it is saved.
                color = hsvColor.getColor();
                // color is updated on every move, even when the send is skipped, so Done saves the
                // latest position rather than the last one sent.
                if (isFinal || gap.tryTick()) updateColor(color);
            }
        });
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String colorName = mColorLumpName.getText().toString().trim();
                if (TextUtils.isEmpty(colorName)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                // The limit counts encoded bytes in the platform default charset, which is UTF-8
                // on Android. Six three-byte characters (18 bytes) fail, while sixteen ASCII
                // letters pass.
                if (colorName.getBytes().length > 16) {
                    showToast(R.string.name_too_long);
                    return;
                }
                if (color == 0) {
                    showToast(R.string.color_set_reminder);
                    return;
                }
                // mColorLump is set by onResume, which runs before any click can reach this
                // listener. put replaces any entry already at colorId.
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
     * Builds a 9-byte parameter block and sends it to deviceAddress with opcode 0xe2. Each channel
     * is cast to byte, so a red of 200 travels as the bit pattern of -56. Bytes 4 to 6 stay zero,
     * and the first, eighth and ninth bytes are fixed.
     */
    private void updateColor(int color) {
        gap.tryTick();
        params = new byte[9];
        params[0] = (byte) 0x09;
        params[1] = (byte) Color.red(color);
        params[2] = (byte) Color.green(color);
        params[3] = (byte) Color.blue(color);
        params[4] = (byte) (0);
        params[5] = (byte) 0;
        params[6] = (byte) 0;
        params[7] = (byte) 1;
        params[8] = (byte) 7;
        MeshCommands.sendMeshCommand(deviceAddress,(byte)0xe2,params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a picked but unsaved colour is replaced by the stored one. For
        // slots 0 to 7 with nothing stored, it is replaced by the preset instead.
        mColorLump = MeshState.loadColorList(mType).get(colorId);
        if (mColorLump == null) {
            mColorLump = new ColorValue();
            mColorLump.colorNumber = colorId;
            // Slots 0 to 7 get a preset from colour resources, and other slots leave color
            // unchanged. In this branch neither the picker nor the name field is set.
            switch (colorId) {
                case 0:
                    color = getResources().getColor(R.color.red);
                    break;
                case 1:
                    color = getResources().getColor(R.color.orange);
                    break;
                case 2:
                    color = getResources().getColor(R.color.yellow);
                    break;
                case 3:
                    color = getResources().getColor(R.color.green);
                    break;
                case 4:
                    color = getResources().getColor(R.color.cyan);
                    break;
                case 5:
                    color = getResources().getColor(R.color.blue);
                    break;
                case 6:
                    color = getResources().getColor(R.color.purple);
                    break;
                case 7:
                    color = getResources().getColor(R.color.pink);
                    break;
                default:
                    break;
            }
        } else {
            color = mColorLump.colorValue;
            // The picker point is set 100 ms later on the main handler, and isAdded stops the
            // runnable if the fragment was detached in the meantime. The stored RGB is converted
            // to the HSV triple that setPoint takes.
            MeshState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isAdded()){
                        return;
                    }
                    mColorPickView.setPoint(AppUtils.rgbToHsv(Color.red(color), Color.green(color), Color.blue(color)));
                }
            },100);

            mColorLumpName.setText(mColorLump.colorName);
        }
    }
}
