/*
 * Shows an about screen whose rows open a web page, compose an email, place a call, pop up a QR
 * code image or close the host activity, and whose version label is filled from the package
 * manager in onStart. Tapping the check-version text starts a version query with this fragment as
 * the IVersionCheck callback. The answer comes back through versionCheck or checkError, possibly
 * off the main thread, so UI work there is posted with runOnUiThread and guarded by isAdded.
 * Results are stored through AppPrefs, and the last offered version is recorded whichever button
 * the user picks in the update dialog.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.utils.IVersionCheck;

import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.VersionCheck;

public class AboutUsFragment extends BaseFragment implements IVersionCheck {
    private TextView mCheckVersion;
    private RelativeLayout mWeChat;
    private LinearLayout mLlBackView;
    private TextView mTvVersionInfo;
    /**
     * Root of the inflated layout, kept so the QR code popup can use it as its anchor.
     */
    private View mView;
    private RelativeLayout mRlWebsites,mRlEmail,mRlIphone;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // passing true would add it to the container a second time.
        mView = inflater.inflate(R.layout.fragment_about_us, container, false);
        // initView must run before initListener, since the listeners are set on fields that
        // initView assigns and would otherwise still be null.
        initView(mView);
        initListener();
        return mView;
    }

    private void initListener() {
        mWeChat.setOnClickListener(new View.OnClickListener() {    //微信
            @Override
            public void onClick(View v) {
                popQrCodeWindow(mView); //显示分享的二维码
            }
        });
        mLlBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity rather than popping only this fragment.
                getActivity().finish();
            }
        });
        mRlWebsites.setOnClickListener(new View.OnClickListener() {     //网址
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An implicit VIEW intent, so the system picks whichever installed app handles the
                // web address; startActivity throws ActivityNotFoundException if none does.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.meshvendor.example");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        mRlEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri=Uri.parse("mailto:android_dev@meshvendor.example");
                String[] email={"android_dev@meshvendor.example"};
                // SENDTO with a mailto URI limits the choice to email apps; the same address is
                // also passed as the carbon-copy extra.
                Intent intent=new Intent(android.content.Intent.ACTION_SENDTO,uri);
                intent.putExtra(android.content.Intent.EXTRA_CC, email);
                startActivity(intent);

            }
        });
        mRlIphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The CALL action places the call at once instead of opening the dialer as
                // ACTION_DIAL would, and the platform requires the CALL_PHONE permission for it.
                intent .setAction("android.intent.action.CALL");
                intent .setData(Uri.parse("tel:555-0100"));
                startActivity(intent);

            }
        });



    }

    /**
     * 分享二维码图片
     */
    private void popQrCodeWindow(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.qr_code_img, null);
        //当前的做法是PopupWindow的高和宽一样
        PopupWindow popupWindow = new PopupWindow(contentView, AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenWidth(getActivity()));
        // A background drawable is set so that touches outside the popup can dismiss it, which
        // setOutsideTouchable alone does not do on older Android versions.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_network_custom_dialog));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.qr_code_img);
        // The image is decoded again each time the popup opens.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.doonne_wechat_logo);
        imageView.setImageBitmap(bitmap);
        contentView.findViewById(R.id.close_share_network).setOnClickListener(new View.OnClickListener() {  //控制弹出框隐藏
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // With BOTTOM gravity the y offset is measured up from the bottom edge, so adding the
        // navigation bar height keeps the popup above a soft navigation bar instead of behind it.
        if (AppUtils.hasSoftNavigationBar(getActivity())) {
           popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, AppUtils.getNavigationBarHeight(getActivity()));
        } else {
           popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    private void initView(View view) {
        mCheckVersion = (TextView) view.findViewById(R.id.check_version);  //检查版本，
        mWeChat = (RelativeLayout) view.findViewById(R.id.we_chat_number);  //微信，
        mLlBackView = (LinearLayout) view.findViewById(R.id.ll_back_view); //后退键
        mTvVersionInfo = (TextView) view.findViewById(R.id.app_info_version);
        mRlWebsites=(RelativeLayout)view.findViewById(R.id.rl_websites);  //网址
        mRlEmail=(RelativeLayout)view.findViewById(R.id.rl_email);        //邮箱
        mRlIphone=(RelativeLayout)view.findViewById(R.id.rl_iphone);      //iphone
        mCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The installed version comes from a fresh VersionCheck, while the query itself
                // goes through getInstance with the package name and this fragment, so its result
                // arrives in versionCheck or checkError.
                VersionCheck thisVc = VersionCheck.newInstance(getActivity());
                String thisVersion = thisVc.getCurrentVersion();
                VersionCheck.getInstance(getActivity().getApplicationInfo().packageName,AboutUsFragment.this)
                        .check(thisVersion, "SmartMesh", VersionCheck.isChinaSim(getActivity().getApplicationContext()));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        PackageManager manager = getActivity().getPackageManager();
        try {
            // Looks up this app's own package; a versionName of 2.1.0 is shown as "V 2.1.0", and
            // on NameNotFoundException the label keeps its layout text.
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            mTvVersionInfo.setText("V " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void versionCheck(boolean isNeedUpdate, String info, String version, String downloadUrl) {
        // Saved before the isAdded test, so the flag is stored even when the answer arrives after
        // the page is gone.
        AppPrefs.saveNeedUpdate(isNeedUpdate);
        Log.i("SMARTMESH", "解析的参数 " + "需要更新 " + isNeedUpdate + " 描述 -> " + info + " 当前版本号 -> " + version + " 升级地址 -> " + downloadUrl);
        // The answer can arrive after the user has left this page; then nothing is shown.
        if (!isAdded()) {
            return;
        }

        if (isNeedUpdate) {
            String appCurrentVersion = VersionCheck.newInstance(getActivity()).getCurrentVersion(); //当前APP版本号
            // An update reported for the version already installed shows nothing; installed 2.1.0
            // and reported 2.1.0 return here.
            if (appCurrentVersion.equals(version))
                return;
            // Posted to the main thread because the callback may come from a worker thread;
            // isAdded is tested again inside run since the fragment can detach between posting and
            // running.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        popVersionUpdateDialog(info, version, downloadUrl);
                    }
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        showToast(R.string.last_version);
                    }
                }
            });
            // When no update is needed, the version reported by the check is stored as the last
            // version.
            AppPrefs.setLastVersion(version);
        }
    }

    @Override
    public void checkError(int code) {
        // Errors are only logged, so the user gets no message when the check fails.
        Log.i("SMARTMESH", "Code==" + code);
    }

    private void popVersionUpdateDialog(final String info, final String version, final String downloadUrl) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // show() is called before the content view is replaced, so the dialog's own layout is
        // installed first and then overridden with dialog_version_check.
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setContentView(R.layout.dialog_version_check);
        // Clearing these flags lets the dialog window take focus and soft input.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);

        tvContent.setText(getString(R.string.fix_bug));
        // The title joins the new-version text with the reported version, for example version
        // 2.2.0 gives that text followed by "(v2.2.0)"; the body is a fixed string resource.
        tvTitle.setText(String.format("%s(v%s)", SmartMeshApplication.getApp().getString(R.string.find_new_version), version));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // Both buttons store the offered version before dismissing, so it is recorded
                // whether the user downloads or cancels.
                AppPrefs.setLastVersion(version);
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setLastVersion(version);
                dialog.dismiss();
            }
        });
    }

}
