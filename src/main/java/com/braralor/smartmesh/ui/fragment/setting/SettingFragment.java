/*
 * Shows the settings menu and routes each row tap to another screen. It shows the current mesh
 * network's name, shows the voice-control row only under Simplified or Taiwan Chinese, and shows
 * an update badge when AppPrefs reports one is needed. Views are bound in initView and listeners
 * attached in initListener, both during onCreateView, and the network name is refreshed in
 * onStart. A row tap opens ThirdContentActivity with a page_type code, opens ExMainActivity for
 * the virtual experience, or closes the host activity.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.ui.activity.ThirdContentActivity;
import com.braralor.smartmesh.ui.experience.ExMainActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import java.util.Locale;

import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.MeshState;

public class SettingFragment extends BaseFragment implements OnClickListener {


    /**
     * Menu rows; initListener gives each of them this fragment as its click listener.
     */
    private RelativeLayout mRlAccountInfo,mEnterNetworkSetting, mRlMoreInfo, mRlChoseLanguage,mVirtualExperience;
    LinearLayout mBackView;
    private TextView mTvCurrentNetWorkName, mTvDone;
    private ImageView mUpdateRemind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(rootView);
        initListener();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no mesh loaded, the name text keeps whatever the layout defines.
        if (!MeshState.getInstance().isMeshEmpty()) {
            Mesh mesh = MeshState.getInstance().getMesh();
            // A mesh named exactly "Homelight" is shown with the localized defalut_home string
            // instead of its stored name; any other name is shown as is.
            if (mesh.netName.equals("Homelight")) {
                mTvCurrentNetWorkName.setText(getString(R.string.defalut_home));
            } else {
                mTvCurrentNetWorkName.setText(mesh.netName);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void initListener() {
        mBackView.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
        mRlMoreInfo.setOnClickListener(this);
        mRlChoseLanguage.setOnClickListener(this);
        mEnterNetworkSetting.setOnClickListener(this);
        mRlAccountInfo.setOnClickListener(this);
        mVirtualExperience.setOnClickListener(this);
    }

    private void initView(View view) {
        mUpdateRemind = (ImageView) view.findViewById(R.id.update_remind);
        // The voice row is kept only as a local, so its listener is attached here rather than in
        // initListener.
        RelativeLayout virtualVoice = (RelativeLayout) view.findViewById(R.id.rl_voice_mode);
        virtualVoice.setOnClickListener(this);
        mRlAccountInfo = (RelativeLayout) view.findViewById(R.id.account_info);
        mVirtualExperience = (RelativeLayout) view.findViewById(R.id.rl_virtual_experience);
        mEnterNetworkSetting = (RelativeLayout) view.findViewById(R.id.enter_network_setting);
        mBackView = (LinearLayout) view.findViewById(R.id.ll_back_view);
        mTvDone = (TextView) view.findViewById(R.id.tv_setting_done);
        mTvCurrentNetWorkName = (TextView) view.findViewById(R.id.tv_current_network_name);
        mRlMoreInfo = (RelativeLayout) view.findViewById(R.id.rl_more_setting_info);
        mRlChoseLanguage = (RelativeLayout) view.findViewById(R.id.set_language);
        // The comparison uses toString, so a locale equal in value to zh_CN or zh_TW shows the
        // voice row even if it is a different Locale object; "en_US", for example, hides it.
        if (AppUtils.getCurrentLocale().toString().equals(Locale.SIMPLIFIED_CHINESE.toString())
                || AppUtils.getCurrentLocale().toString().equals(Locale.TAIWAN.toString())) {
            virtualVoice.setVisibility(View.VISIBLE);
        } else {
            virtualVoice.setVisibility(View.GONE);
        }
        // The badge is decided only when the view is created, so a later change in AppPrefs shows
        // up only after the view is rebuilt.
        if (AppPrefs.isNeedUpdate()) {
            mUpdateRemind.setVisibility(View.VISIBLE);
        }else {
            mUpdateRemind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        // page_type codes sent to ThirdContentActivity: 11 more info, 9 language, 7 network
        // settings, 10 voice mode, 8 account info.
        switch (v.getId()) {

            case R.id.rl_more_setting_info:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type",11);
               getActivity().startActivity(intent);
                break;
            case R.id.set_language:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type",9);
                getActivity().startActivity(intent);
                break;
            case R.id.enter_network_setting:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type",7);
                getActivity().startActivity(intent);
                break;
            // Back and Done share one case and both just close the host activity.
            case R.id.ll_back_view:
            case R.id.tv_setting_done:
                getActivity().finish();
                break;
            case R.id.rl_voice_mode:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type",10);
                getActivity().startActivity(intent);
                break;
            case R.id.account_info:
                intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type",8);
               getActivity().startActivity(intent);
                break;
            case R.id.rl_virtual_experience:
                // The virtual experience opens its own activity, with no page_type extra.
                intent = new Intent(getActivity(), ExMainActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }
}
