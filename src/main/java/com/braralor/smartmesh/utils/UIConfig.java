/*
 * Holds app-wide UI settings. The static block runs at class load and picks a language index by
 * matching a string resource against the supported codes, so currLang() and currLangStr() always
 * see the resolved index. Each instance builds its own bubble hue list and keeps remembered state
 * such as the last colour and music index.
 */
package com.braralor.smartmesh.utils;

import android.util.Log;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.BaseActivity;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ColorUtils;

public class UIConfig extends BaseActivity {
    private static final String TAG = UIConfig.class.getSimpleName();

    /**
     * Index into langStrList; it stays 0 (LANG_EN) when the static block finds no match, because a
     * static int defaults to 0.
     */
    private static int currLang ;
    public static final int LANG_EN = 0;
    public static final int LANG_CHS = 1;
    public static final int MAX_LANG = 2;

    public static  final boolean ENABLE_SHOW_SHOP = false;

    /**
     * Positions line up with the LANG_ constants, with EN at 0 and CHS at 1, and MAX_LANG equals
     * the array length.
     */
    private static final String[] langStrList = {
            "EN", "CHS"
    };

    public static int currLang(){
        return currLang;
    }

    /**
     * Returns the code for the resolved index, for example "CHS" when currLang is 1; only indices
     * of langStrList are ever assigned, so the lookup stays in range.
     */
    public static String currLangStr(){
        return langStrList[currLang()];
    }

    public static  final int VERSION_X_LIGHT = 0;
    public static  final int VERSION_W_LIGHT = 1;

    public static final int BUBBLE_COLOR_CNT = 14;

    public List<ColorUtils.HsvColor> bubbleColors = new LinkedList<>();

    /**
     * Five pairs in which the first value falls from 1.0 to 0.0 while the second stays 1.0.
     */
    public static final double[][] predefinedCWs = new double[][]{
            {1.0,1.0},
            {0.95,1.0},
            {0.65,1.0},
            {0.25,1.0},
            {0.0,1.0}
    };

    static double B = 1.0;
    static double S = 1.0;
    static double L = 1.0;
    static double LS = 2.0;

    static double T = 2.5;
    static double TS = 5.0;

    public static final int BRTH_SLOW_GREEN_IDX = 4;

    public UIConfig() {

        for(int i = 0;i<BUBBLE_COLOR_CNT;i++){
            // Hues are evenly spaced in [0,1): i=0 gives 0.0 and i=7 gives 7/14 = 0.5, all at full
            // saturation and value.
            bubbleColors.add(new ColorUtils.HsvColor(i*1.0/BUBBLE_COLOR_CNT, 1.0, 1.0));
        }
    }


    public int machineMaxAudioVolume = 4000;
    public  HashSet<String> userScanDir = new HashSet<String>(){ };
    public int lastMusicPlayIdx = 0;
    public long lastPlayDur = 0;
    public static final int MUSIC_MODE_LIST_CYCLE = 0;
    public static final int MUSIC_MODE_SINGLE_CYCLE = 1;
    public static final int MUSIC_MODE_RANDOM = 2;
    /**
     * Counts the three modes above, numbered 0 through 2.
     */
    public static final int MAX_MUSIC_MODE = 3;
    public int musicLoopMode = MUSIC_MODE_LIST_CYCLE;
    public double lastWarmRatio = 0.5;
    public double lastCWBrt = 0.3;
    public ColorUtils.HsvColor lastRGB = new ColorUtils.HsvColor(0, 1.0, 1.0);
    public boolean wifiConfigAlerted = false;
    public boolean ENABLE_DESKTOP_WIDGET = true;
    public boolean ENABLE_SMS_DETECT = true;
    public boolean ENABLE_CALL_DETECT = true;


    static{
        // Runs before the loop, so this always logs 0.
        Log.i(TAG,"Current app language is:3 "+ currLang);
        // Static initializers run in text order, so TAG and langStrList, declared above, are
        // already set here.
        for(int i=0;i<langStrList.length;i++){
            // The match ignores case, so a resource value of "chs" selects index 1.
            if(langStrList[i].equalsIgnoreCase(AppUtils.getStringRes(R.string.LANG))){
                currLang = i;
                break;
            }
        }
        Log.i(TAG,"Current app language is:2 "+ currLang);
    }
}
