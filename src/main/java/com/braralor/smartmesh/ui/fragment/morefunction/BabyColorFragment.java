/*
 * A colour-learning game: each round picks an object picture at random, shows it, plays the spoken
 * colour name in the chosen language and sets the lamp at the intent's mesh address to that
 * colour's hue. Tapping one of eight colour swatches plays a right or wrong sound, and a right
 * pick schedules the next round. Rounds also start in onStart and from the Next button. The static
 * tables are parallel: objIdx_2_colorIdx turns an object index into the colour index that selects
 * the swatch, the audio clip and the hue.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import unnamed.AppUtils;
import unnamed.ColorUtils;
import unnamed.MeshCommands;
import unnamed.RandomSlots;
import unnamed.TaskScheduler;

public class BabyColorFragment extends BaseFragment {

    /**
     * Number of colour swatches; colorsImgIds, each row of colorAudioIds and colorHues are all
     * indexed 0 to 7 in the same red-to-pink order.
     */
    private static final int COLOR_CNT = 8;
    private static int[] colorsImgIds = new int[]{
            R.id.red, R.id.orange, R.id.yellow, R.id.green, R.id.cyan, R.id.blue, R.id.purple, R.id.pink,
    };

    /**
     * The position in this list is the row index into colorAudioIds and right_wrong, so those rows
     * must follow the same order.
     */
    private static String[] langList = new String[]{"EN", "CHS"};
    private static int[][] colorAudioIds = new int[][]{
            new int[]{
                    R.raw.red_en, R.raw.orange_en, R.raw.yellow_en, R.raw.green_en, R.raw.cyan_en,
                    R.raw.blue_en, R.raw.purple_en, R.raw.pink_en,
            },
            new int[]{
                    R.raw.red_chs, R.raw.orange_chs, R.raw.yellow_chs, R.raw.green_chs, R.raw.cyan_chs,
                    R.raw.blue_chs, R.raw.purple_chs, R.raw.pink_chs,
            }
    };
    /**
     * Column 0 is played for a right answer and column 1 for a wrong one.
     */
    private static int[][] right_wrong = new int[][]{
            {R.raw.year_right_en, R.raw.aha_wong_en},
            {R.raw.right_chs, R.raw.wrong_chs}
    };

    private static int[] objectIds = new int[]{
            R.drawable.blue_sky_sea, R.drawable.cyan_stone, R.drawable.green_lotus, R.drawable.pink_doll,
            R.drawable.pink_ted_bear, R.drawable.red_apple, R.drawable.yellow_banana, R.drawable.blue_stone,
            R.drawable.green_bean, R.drawable.orange, R.drawable.pink_flower, R.drawable.purple_flower,
            R.drawable.red_rose, R.drawable.yellow_duck, R.drawable.cyan_clothes, R.drawable.green_grass,
            R.drawable.orange_cloud, R.drawable.pink_lotus, R.drawable.purple_windmill, R.drawable.red_sugar,
    };

    /**
     * Colour index for each objectIds entry, for example entry 5 (red_apple) gives 0 (red) and
     * entry 9 (orange) gives 1 (orange).
     */
    private static int[] objIdx_2_colorIdx = new int[]{
            5, 4, 3, 7,
            7, 0, 2, 5,
            3, 1, 7, 6,
            0, 2, 4, 3,
            1, 7, 6, 0,
    };

    static {
        // Class loading fails early if the swatch count or the object-to-colour mapping disagree
        // in length; the audio rows and colorHues are not checked here.
        if ((COLOR_CNT != colorsImgIds.length) ||
                (objectIds.length != objIdx_2_colorIdx.length)) {
            throw new IllegalArgumentException(BabyColorFragment.class.getSimpleName() + " need fix!");
        }
    }

    private int mMeshAddress;
    private RandomSlots randSlot;
    private ImageView[] colorsIVs = new ImageView[COLOR_CNT];
    private ImageView imgClose, galaryIV;
    private Button nextImg;

    /**
     * Hue for each colour index, from 0 to 1, in the same order as colorsImgIds.
     */
    private float[] colorHues = new float[] {0.0f, 0.04f, 0.166667f, 0.33333f, 0.472222f, 0.66667f, 0.79f, 0.975f};

    /**
     * Colour index that counts as the right answer in the current round.
     */
    private int currImgIdx = 0;
    /**
     * Stays 0 (EN) when the LANG string matches no entry in langList.
     */
    private int currLang = 0;
    public BabyColorFragment() {
        // Next() draws object indexes from this RandomSlots, which is sized to the number of
        // objects.
        randSlot = new RandomSlots(objectIds.length);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_baby_color_view, container, false);

        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xFFFF);

        v.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        // A case-insensitive match of the LANG string resource against langList picks the language
        // row.
        for (int i = 0; i < langList.length; ++i) {
            if (!langList[i].equalsIgnoreCase(AppUtils.getStringRes(R.string.LANG))) {
                continue;
            }
            currLang = i;
            break;
        }


        for (int i = 0; i < COLOR_CNT; ++i) {
            colorsIVs[i] = (ImageView) v.findViewById(colorsImgIds[i]);
            // A final copy of the loop index, captured by the click listener.
            final int index = i;
            colorsIVs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playPulseAnimation(v);
                    CheckSelect(index);
                }
            });

        }
        galaryIV = (ImageView) v.findViewById(R.id.galary);
        imgClose = (ImageView) v.findViewById(R.id.x);
        nextImg = (Button) v.findViewById(R.id.next);
        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playPulseAnimation(v);
                Next();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start begins a new round, so coming back to the screen shows a new picture and
        // resends the colour.
        Next();
    }

    private void CheckSelect(int clickIdx) {
        // A wrong pick only plays the wrong sound and keeps the same picture.
        boolean isRight = (clickIdx == currImgIdx);
        AppUtils.playSound(right_wrong[currLang][isRight ? 0 : 1]);
        if (isRight) {
            // After a correct answer, the next round starts 1500 ms later, back on the UI thread
            // because Next() updates views; not when the screen has been closed by then.
            TaskScheduler.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Next();
                        }
                    });

                }
            }, 1500);
        }
    }

    private void Next() {
        // set gallary
        int objIdx = randSlot.nextSlot();
        // For example, a slot of 12 shows red_rose with colour index 0, so the red clip plays and
        // hue 0.0 is sent.
        currImgIdx = objIdx_2_colorIdx[objIdx];
        galaryIV.setImageResource(objectIds[objIdx]);
        AppUtils.playSound(colorAudioIds[currLang][currImgIdx]);

        // set light color
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MeshCommands.sendRgbCommand(mMeshAddress, (byte) 0xE2,
                        new ColorUtils.HsvColor(colorHues[currImgIdx], 1.0, 1.0));
            }
        });

    }

}
