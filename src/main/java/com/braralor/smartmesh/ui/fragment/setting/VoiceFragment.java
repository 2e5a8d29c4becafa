/*
 * Runs the voice-control screen by feeding spoken text to VoiceCommandParser. It first builds a
 * map from device and group names, with digits respelled, to their addresses and hands that map to
 * the parser. onCreateView sets up the shared VoiceRecognizer with this fragment as its result
 * listener and fills the map on TaskScheduler. Listening starts when the microphone image is
 * tapped. The recognizer callbacks then switch the screen among listening, hint and result states,
 * and onDestroy releases the recognizer.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.views.VolumeView;
import com.braralor.voiceutils.VoiceResultListener;

import java.util.HashMap;
import java.util.Map;

import unnamed.MeshDevice;
import unnamed.MeshGroup;
import unnamed.MeshState;
import unnamed.TaskScheduler;
import unnamed.VoiceCommandParser;
import unnamed.VoiceRecognizer;

public class VoiceFragment extends BaseFragment implements VoiceResultListener {


    private TextView mTvTitle, mTvShowContentData;
    private VolumeView mVoiceBackground;
    private ImageView mVoiceImg;
    /**
     * Name-to-address table for the parser. Keys are names with digits replaced by Chinese
     * numerals; values are device mesh addresses or group local ids.
     */
    private Map<String, Integer> mInfoMap = new HashMap<>();
    /**
     * Parallel arrays: numberStr[j] is replaced by cnNumStr[j], so index j is the digit's value.
     */
    String numberStr[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    String cnNumStr[] = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_voice, container, false);
        mTvTitle = (TextView) rootView.findViewById(R.id.show_title_reminder);
        mTvShowContentData = (TextView) rootView.findViewById(R.id.show_text_content);
        mVoiceBackground = (VolumeView) rootView.findViewById(R.id.volume_move_wave);
        mVoiceImg = (ImageView) rootView.findViewById(R.id.change_voice_mode);
        // Initialized with the application context rather than the activity, and released again in
        // onDestroy.
        VoiceRecognizer.getInstance().initRecognizer(SmartMeshApplication.getApp());
        VoiceRecognizer.getInstance().setResultListener(this);
        rootView.findViewById(R.id.ll_back_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Sample-command hint; onNotSpeech and onError restore the same markup.
        mTvShowContentData.setText(Html.fromHtml("\"<font color= '#FFFFFF'><big><big>把客厅灯调成蓝色</big></big></font>\"<br> <font color ='#A5A6AA'>群组名/设备名+控制命令</font>"));
        // The map is built on TaskScheduler rather than inline here; setData touches no views,
        // only the map and the parser.
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                setData();
            }
        });
        // The wave is shown and started before listening begins, so it is visible even before
        // onBeginSpeech arrives.
        mVoiceImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVoiceBackground.setVisibility(View.VISIBLE);
                mVoiceBackground.start();
                VoiceRecognizer.getInstance().startListening(SmartMeshApplication.getApp());
            }
        });

        return rootView;
    }

    /**
     * 获取所有设备和组的名称
     */
    public void setData() {
        // devices and groups are read by position with size() and valueAt(); null entries are
        // skipped.
        for (int i = 0; i < MeshState.devices.size(); i++) {
            MeshDevice device = MeshState.devices.valueAt(i);
            if (device != null) {
                String name = device.name;
                // Each digit is replaced separately, so "Lamp 12" becomes "Lamp 一二", digit by
                // digit.
                for (int j = 0; j < 10; j++) {
                    if (name.contains(numberStr[j])) {
                        name = name.replace(numberStr[j], cnNumStr[j]);
                    }
                }
                // A repeated converted name overwrites the earlier entry; groups are added after
                // devices, so a group replaces a device with the same name.
                mInfoMap.put(name, device.meshAddress);
            }
        }
        for (int i = 0; i < MeshState.groups.size(); i++) {
            MeshGroup group = MeshState.groups.valueAt(i);
            if (group != null) {
                String name = group.name;
                for (int j = 0; j < 10; j++) {
                    if (name.contains(numberStr[j])) {
                        name = name.replace(numberStr[j], cnNumStr[j]);
                    }
                }
                mInfoMap.put(name, group.localId);
            }
        }
        // The parser receives the map once here; devices or groups added later are not included
        // until setData runs again.
        VoiceCommandParser.setNameAddresses(mInfoMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with initRecognizer in onCreateView.
        VoiceRecognizer.getInstance().release();
    }

    @Override
    public void onBeginSpeech() {
        // Listening state: the microphone and hint are hidden and the wave is shown until speech
        // ends or fails.
        mVoiceImg.setVisibility(View.GONE);
        mTvTitle.setText(Html.fromHtml("正在倾听..."));
        mTvTitle.setTextSize(28);
        mVoiceBackground.setVisibility(View.VISIBLE);
        mTvShowContentData.setVisibility(View.GONE);
    }

    @Override
    public void onNotSpeech() {
        // No speech heard: the wave stops and the sample hint and microphone return, so the user
        // can try again.
        mTvTitle.setText(Html.fromHtml("您好像没有说话<br>您可以这样问我:"));
        mTvTitle.setTextSize(28);
        mVoiceBackground.setVisibility(View.GONE);
        mTvShowContentData.setVisibility(View.VISIBLE);
        mTvShowContentData.setText(Html.fromHtml("\"<font color= '#FFFFFF'><big><big>把客厅灯调成蓝色</big></big></font>\"<br> <font color ='#A5A6AA'>群组名/设备名+控制命令</font>"));
        mVoiceBackground.stop();
        mVoiceImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(String error, int errorCode) {
        // The recognizer's error text is shown as a toast, then the screen returns to the hint
        // state.
        showToast(error);
        mVoiceBackground.setVisibility(View.GONE);
        mTvShowContentData.setVisibility(View.VISIBLE);
        mTvShowContentData.setText(Html.fromHtml("\"<font color= '#FFFFFF'><big><big>把客厅灯调成蓝色</big></big></font>\"<br> <font color ='#A5A6AA'>群组名/设备名+控制命令</font>"));
        mVoiceBackground.stop();
        mVoiceImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(String result) {
        // The text goes to the parser before it is shown, and the title shrinks from 28 to 22 to
        // make room for the result.
        VoiceCommandParser.handleText(result);
        mTvTitle.setTextSize(22);
        mTvShowContentData.setVisibility(View.VISIBLE);
        mTvShowContentData.setText(result);
        mVoiceImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVolumeChange(int volume) {
        // The reported volume drives the wave drawing.
        mVoiceBackground.setVolume(volume);
    }

    @Override
    public void onEndSpeech() {
        mVoiceBackground.stop();
        mVoiceBackground.setVisibility(View.GONE);
        mVoiceImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish(String message) {
        // The recognizer's final message replaces the title.
        mTvTitle.setText(message);

    }
}
