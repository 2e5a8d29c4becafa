/*
 * Lets the user pick the app language from four rows (English, Simplified Chinese, the "hongkong"
 * option on the chose_hk row, and Dutch) and marks the active one with a check image. onResume
 * works out which row to mark from the current locale's string form. onClick marks the tapped row,
 * applies a new locale through AppUtils.setLocale and stores a numeric language code in
 * preferences. A change then finishes every activity recorded in MeshState.activities and starts
 * MainActivity so screens are rebuilt under the new locale. Tapping the language that is already
 * current returns without restarting anything.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.activity.MainActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.MeshState;
import unnamed.PrefKeys;

public class SetLanguageFragment extends BaseFragment implements  OnClickListener {
    /**
     * Tappable language rows; mChoseComplex is bound to the chose_hk row, which applies the
     * "hongkong" locale key.
     */
    private RelativeLayout mChoseEnglish,mChoseChinese,mChoseComplex,mChoseNederLand;
    /**
     * Row markers: the chosen language's image is set to device_set_group_selected, and the
     * branches reset the other images to device_setting_group_normal.
     */
    private ImageView mChineseImg,mHkImg,mNederLandImg,mEnglishImg;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from fragment_set_language are
        // not resolved against the container.
        View rootView = View.inflate(getActivity(), R.layout.fragment_set_language,
                null);

        mChoseEnglish= (RelativeLayout) rootView.findViewById(R.id.chose_english);
        mChoseChinese=(RelativeLayout)rootView.findViewById(R.id.chose_chinese);
        mChoseComplex=(RelativeLayout)rootView.findViewById(R.id.chose_hk);
        mChoseNederLand=(RelativeLayout)rootView.findViewById(R.id.chose_nl);
        mChineseImg = (ImageView) rootView.findViewById(R.id.chinese_img);
        mHkImg=(ImageView)rootView.findViewById(R.id.hk_img);
        mNederLandImg=(ImageView)rootView.findViewById(R.id.nl_img);
        mEnglishImg = (ImageView) rootView.findViewById(R.id.english_img);
        // The back row closes the host activity without touching the locale.
        rootView.findViewById(R.id.ll_back_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // All four rows share this fragment as their listener; onClick tells them apart by view
        // id.
        mChoseChinese.setOnClickListener(this);
        mChoseEnglish.setOnClickListener(this);
        mChoseComplex.setOnClickListener(this);
        mChoseNederLand.setOnClickListener(this);
        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the marks follow the locale even if it changed while this
        // screen was hidden. toString yields forms such as "zh_CN" or "en_US", and the branches
        // below test substrings in order.
        String localeName = AppUtils.getCurrentLocale().toString();
        Log.i("Type", "type==" + localeName);
        // zh_CN is tested before en. For example, "en_US" fails this test, contains "en" and marks
        // English, while "zh_TW" passes neither and reaches the next branch.
        if (localeName.contains("zh_CN")) {
            mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_set_group_selected);
        } else if (localeName.contains("en")) {
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
            mEnglishImg.setImageResource(R.drawable.device_set_group_selected);
        }else if (localeName.contains("zh_TW")) {
            mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
            mHkImg.setImageResource(R.drawable.device_set_group_selected);
        }else if(localeName.contains("nl")) {
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_set_group_selected);
        } else {
            mEnglishImg.setImageResource(R.drawable.device_set_group_selected);
            mHkImg.setImageResource(R.drawable.device_setting_group_normal);
            mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
            mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
        }

    }
    @Override
    public void onClick(View v) {
        // Each language case follows the same steps. It returns early if that language is already
        // current; otherwise it marks its row, applies the locale key and saves the language code,
        // then continues to the restart after the switch.
        switch (v.getId()) {
            case R.id.chose_chinese:
                // The early return also skips the activity restart below, so tapping the active
                // language changes nothing.
                if (AppUtils.getCurrentLocale() == Locale.SIMPLIFIED_CHINESE) {
                    return;
                } else {
                    mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                    mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                    mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                    mChineseImg.setImageResource(R.drawable.device_set_group_selected);
                    AppUtils.setLocale(getActivity().getResources(), "chinese");
                    // Stored codes: 1 English, 2 Simplified Chinese, 3 the chose_hk option, 4
                    // Dutch; the default case also writes 2.
                    AppUtils.putIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey, 2);
                }
                break;
            case R.id.chose_english:
                if (AppUtils.getCurrentLocale() == Locale.ENGLISH) {
                    return;
                } else {
                    mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                    mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                    mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
                    mEnglishImg.setImageResource(R.drawable.device_set_group_selected);
                    AppUtils.setLocale(getActivity().getResources(), "english");
                    AppUtils.putIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey, 1);
                }
                break;

            case R.id.chose_hk:
                if (AppUtils.getCurrentLocale() == Locale.TAIWAN) {
                    return;
                } else {
                    mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                    mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                    mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
                    mHkImg.setImageResource(R.drawable.device_set_group_selected);
                    AppUtils.setLocale(getActivity().getResources(), "hongkong");
                    AppUtils.putIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey, 3);
                }
                break;
            case R.id.chose_nl:
                // This case compares with equals against a Locale built from "nl" and "BE", so a
                // current locale equal to nl_BE counts as already selected.
                if (new Locale("nl","BE").equals(AppUtils.getCurrentLocale())) {
                    return;
                } else {
                    mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                    mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                    mChineseImg.setImageResource(R.drawable.device_setting_group_normal);
                    mNederLandImg.setImageResource(R.drawable.device_set_group_selected);
                    AppUtils.setLocale(getActivity().getResources(), "nederland");
                    AppUtils.putIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey, 4);
                }
                break;
            default:
                // Any other clicked id is handled like the Chinese row: it is checked against
                // Locale.CHINA and applies "chinese" with code 2.
                if (AppUtils.getCurrentLocale() == Locale.CHINA) {
                    return;
                } else {
                    mEnglishImg.setImageResource(R.drawable.device_setting_group_normal);
                    mHkImg.setImageResource(R.drawable.device_setting_group_normal);
                    mNederLandImg.setImageResource(R.drawable.device_setting_group_normal);
                    mChineseImg.setImageResource(R.drawable.device_set_group_selected);
                    AppUtils.setLocale(getActivity().getResources(), "chinese");
                    AppUtils.putIntPref(PrefKeys.localDataKey, PrefKeys.localTypeKey, 2);
                }
                break;
        }
        // Every tracked activity is finished so none keeps resources from the old locale.
        Iterator<Map.Entry<String, BaseActivity>> activities = MeshState.activities.entrySet().iterator();
        // The map is cleared only after the loop, so the iterator is not invalidated mid-walk.
        // finish() merely schedules each close, so getActivity() still returns the host for the
        // startActivity call that follows.
        while (activities.hasNext()) {
            Map.Entry<String, BaseActivity> e = activities.next();
            BaseActivity activity = e.getValue();
            activity.finish();
        }
        startActivity(new Intent(getActivity(), MainActivity.class));
        // startActivity only queues the launch, so clearing here drops the finished entries and
        // not anything MainActivity adds when it is created later.
        MeshState.activities.clear();
    }
}
