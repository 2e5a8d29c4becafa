/*
 * Shows the logged-in user's account page, with account, nickname and avatar, and handles avatar
 * change, nickname change, password reset and logout. onCreateView loads the saved MeshConfig once
 * into mUserBean. Its meshName serves as the account, factoryName as the country code and
 * factoryPassword as the nickname. onResume refreshes the labels from that object and from the
 * TuyaUser session, writes a changed nickname back to preferences, and fetches the remote avatar
 * on a TaskScheduler worker. A new avatar picked from the gallery or camera comes back in
 * onActivityResult and is scaled, stored through IconStorage and uploaded by uploadUserIcon.
 */
package com.braralor.smartmesh.ui.fragment.account;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.activity.ThirdContentActivity;
import com.braralor.smartmesh.ui.activity.account.PhoneResetPasswordActivity;
import com.braralor.smartmesh.ui.activity.account.ResetEmailPasswordActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import unnamed.AppPrefs;
import unnamed.AppStateManager;
import unnamed.AppUtils;
import unnamed.IconStorage;
import unnamed.MeshConfig;
import unnamed.MeshState;
import unnamed.TaskScheduler;

public class PersonalAccountFragment extends BaseFragment {

    private RelativeLayout            mChangeUserIcon;
    private RelativeLayout            mChangeUserName;
    private Button                    mExitLogin;
    private RelativeLayout            mChangePassword;
    private TextView                  mTvUserInfoAccount;
    private ImageView                 mUserIcon;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int          CHOOSE_PICTURE = 100;
    private static final int TAKE_PHOTO_WITH_DATA = 111;
    /**
     * Preferences copy loaded once in onCreateView; nickname edits change it in place and write it
     * back with AppPrefs.saveUserInfo, so the stored copy and this object stay in step.
     */
    private MeshConfig                mUserBean;
    private TextView                  mTvUserName;
    /**
     * Forwarded to the password reset screens; the account's shape (email or not) picks which
     * screen opens.
     */
    String mUserAccount;
    String mUserCountry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_personal_account, null);
        // 获取用户保存的用户信息
        mUserBean = AppPrefs.loadUserInfo();
        // Copied only here, so the password button keeps these values until the view is created
        // again, even if preferences change meanwhile.
        mUserAccount = mUserBean.meshName;
        mUserCountry = mUserBean.factoryName;
        // 初始化界面显示
        initView(view);
        // initView has to run first: the listeners are attached to fields that initView assigns,
        // and would hit null fields otherwise.
        initListener(view);
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page, so the labels show the stored values first and
        // getNickName then replaces the nickname if the session has a newer one.
        mTvUserInfoAccount.setText(mUserBean.meshName);
        mTvUserName.setText(mUserBean.factoryPassword);
        // 获取用户昵称
        getNickName();
        // 设置用户头像
        if (IconStorage.getUserIcon() != null) {
            // The locally stored icon is shown at once, so the page has an avatar while the remote
            // one loads; if none is stored the view keeps its layout default.
            mUserIcon.setImageBitmap(IconStorage.getUserIcon());
        }
        // 获取用户头像
        TaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread; a null or empty head picture URL skips the download and
                // leaves the stored icon in place.
                final String headPicUrl = TuyaUser.getUserInstance().getUser().getHeadPic();
                Log.d("neu_data", "userPtah" + headPicUrl);
                // Final copy of tempBitmap so the main-thread Runnable below can capture it.
                final Bitmap bitmap;
                if (!TextUtils.isEmpty(headPicUrl)) {

                    Bitmap tempBitmap = null;
                    try {
                        // Blocks this worker until the image is decoded at 200x200. On
                        // interruption or a load failure tempBitmap stays null, and nothing is
                        // cached or shown. Off the main thread Glide loads with the application
                        // context, which is there even after the user has left the page.
                        tempBitmap = Glide.with(SmartMeshApplication.getApp()).load(headPicUrl).asBitmap().into(200, 200).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    bitmap = tempBitmap;
                    if (bitmap != null) {
                        Log.i("neu_data", "bitmap is not null");
                        // 保存头像图片
                        IconStorage.saveUserIcon(false, bitmap);
                        // The ImageView may only be touched on the main thread, so the update goes
                        // through the shared MeshState.mainHandler; onDestroy clears that
                        // handler's queue.
                        MeshState.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mUserIcon.setImageBitmap(bitmap);
                            }
                        });
                    } else
                    {
                        Log.i("neu_data", "bitmap is null");
                    }
                }

            }
        });
    }

    /**
     * 获取用户昵称
     */
    private void getNickName(){
        // 获取用户昵称
        String userNickName = TuyaUser.getUserInstance().getUser().getNickName();
        // Only a difference triggers a save and label update. Example: stored "Ann", session "Bo",
        // so factoryPassword becomes "Bo", preferences are written, and the label shows "Bo";
        // equal names do nothing.
        if (!userNickName.equals(mUserBean.factoryPassword)){
            mUserBean.factoryPassword = userNickName;
            AppPrefs.saveUserInfo(mUserBean);
            mTvUserName.setText(mUserBean.factoryPassword);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending callback and message on the shared main handler, so an avatar post
        // queued in onResume cannot reach this fragment's views after it is destroyed.
        MeshState.mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * anchor is the fragment's root view; the avatar popup is placed against it at the bottom of
     * the screen.
     */
    private void initListener(final View anchor) {
        // 修改用户头像
        mChangeUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拍照还是相册
                popChangeIconWindow(anchor);
            }
        });
        // 修改用户昵称
        mChangeUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeName();
            }
        });

        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是邮箱修改密码还是手机号修改密码
                if (ValidatorUtil.isEmail(mUserAccount)){
                    Intent intent = new Intent(getActivity(),ResetEmailPasswordActivity.class);
                    intent.putExtra("logway", 1);
                    intent.putExtra("account", mUserAccount);
                    intent.putExtra("countryCode", mUserCountry);
                    getActivity().startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), PhoneResetPasswordActivity.class);
                    intent.putExtra("logway", 1);
                    intent.putExtra("account", mUserAccount);
                    intent.putExtra("countryCode", mUserCountry);
                    getActivity().startActivity(intent);
                }
            }
        });
        //退出登录
        mExitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示等待框
                showDialog(getActivity());
                // 退出登录
                TuyaUser.getUserInstance().logout(new ILogoutCallback() {
                    @Override
                    public void onSuccess() {
                        Log.i("neu_data","onSuccess");

                        showDialog(getActivity());
                        // Preferences are reloaded rather than using mUserBean, and only meshName
                        // is blanked; the other stored fields are kept.
                        MeshConfig currentUser = AppPrefs.loadUserInfo();
                        // 将信息置为空
                        currentUser.meshName = "";
                        // 保存用户信息
                        AppPrefs.saveUserInfo(currentUser);
                        // 删除数据库
                        boolean delete = SmartMeshApplication.getApp().deleteDatabase("SmartMesh.db");
                        // Every activity in the shared map is finished except the one stored under
                        // ThirdContentActivity's simple name.
                        for (Map.Entry<String, BaseActivity> entry : MeshState.activities.entrySet()) {
                            if (!entry.getKey().equals(ThirdContentActivity.class.getSimpleName())) {
                                entry.getValue().finish();
                            }
                        }
                        Log.i("braralor", "delete is Ok" + delete);
                        // The rest of the teardown runs 500 ms later through
                        // TaskScheduler.schedule. The order is: close the waiting dialog, clear
                        // the current mesh, reset app state, put the light service into idle mode,
                        // then relaunch.
                        TaskScheduler.getInstance().schedule(new Runnable() {
                            @Override
                            public void run() {
                                // 关闭等待框
                                dismiss();
                                // 清空当前Mesh
                                MeshState.getInstance().setMesh((Mesh) null);
                                // 重置状态
                                AppStateManager.getInstance().reset();
                                // 休眠蓝牙服务
                                TelinkLightService.Instance().idleMode(true);
                                // The package's own launch intent is started with
                                // FLAG_ACTIVITY_CLEAR_TOP and the host activity is finished, so
                                // the app comes back at its entry screen with the stored account
                                // cleared.
                                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(launchIntent);
                                getActivity().finish();
                            }
                        }, 500);
                    }
                    @Override
                    public void onError(String errorCode, String error) {
                        // On failure nothing stored is changed; the SDK's message is shown and the
                        // waiting dialog closed.
                        showToast(error);
                        // 关闭等待框
                        dismiss();
                    }
                });
            }
        });
    }

    /**
     * 设置用户昵称
     */
    private void changeName() {
        // The dialog is shown before its window gets the custom layout, so setContentView replaces
        // the window's content after it is created.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        // 设置对话框的布局
        window.setContentView(R.layout.dialog_user_info_change_name);
        // Clearing these two flags lets the EditText in the custom layout take focus and receive
        // the soft keyboard, which the next line asks to show.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // 编辑修改后的用户昵称
        final EditText etNewName = (EditText) window.findViewById(R.id.new_user_name);
        // 确认
        Button btnConfirm = (Button) window.findViewById(R.id.change_user_name_confirm);
        // 取消
        Button btnCancel = (Button) window.findViewById(R.id.change_user_name_cancel);
        // 取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces counts as empty and is rejected.
                final String nickname = etNewName.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    // 用户名不能为空
                    showToast(getString(R.string.nickname_warning));
                    return;
                }
                // The limit counts encoded bytes, not characters, using the default charset (UTF-8
                // on Android). Example: 16 CJK characters at 3 bytes each make 48 and pass, while
                // 17 make 51 and are rejected.
                if (nickname.getBytes().length > 48) {
                    // 昵称不能超过48字节
                    showToast(getString(R.string.nickname_too_long));
                    return;
                }
                // 设置用户昵称
                TaskScheduler.getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Local state is updated only after the server accepts the name; on error
                        // the dialog stays open so the user can edit and try again.
                        TuyaUser.getUserInstance().reRickName(nickname, new IReNickNameCallback() {

                            @Override
                            public void onSuccess() {
                                // 更新保存用户信息
                                mUserBean.factoryPassword = nickname;
                                AppPrefs.saveUserInfo(mUserBean);
                                mTvUserName.setText(etNewName.getText().toString().trim());
                                showToast(getString(R.string.nickname_save_success));
                                // The dialog closes only on success.
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(String code, String error) {
                                showToast(error);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 初始化界面控件
     */
    private void initView(View view) {
        // The back area closes the whole host activity, not just this fragment.
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mChangeUserIcon = (RelativeLayout) view.findViewById(R.id.user_info_img);
        mChangeUserName = (RelativeLayout) view.findViewById(R.id.user_info_name);
        mChangePassword = (RelativeLayout) view.findViewById(R.id.user_info_change_password);
        mTvUserInfoAccount = (TextView) view.findViewById(R.id.tv_user_info_account);
        mUserIcon = (ImageView) view.findViewById(R.id.iv_user_info_icon);
        mExitLogin = (Button) view.findViewById(R.id.exit_login);
        mTvUserName = (TextView) view.findViewById(R.id.tv_user_info_icon);
    }



    /**
     * 设置用户头像时候的弹窗显示
     */
    private void popChangeIconWindow(View anchor) {
        // The popup spans the full screen width and 30% of the screen height.
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_change_user_icon, null);
        final PopupWindow popupWindow = new PopupWindow(popView, AppUtils.getScreenWidth(getActivity()), (int) (AppUtils.getScreenHeight(getActivity()) * 0.3));
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        // 选择相册修改用户头像
        Button btnChoseUserIcon = (Button) popView.findViewById(R.id.chose_user_img_from_photos);

        btnChoseUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any image type may be picked; the result returns with CHOOSE_PICTURE.
                popupWindow.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                getActivity().startActivityForResult(intent, CHOOSE_PICTURE);
            }
        });
        // 选择照相机修改用户头像
        Button btnChoseUserIconCamera = (Button) popView.findViewById(R.id.chose_user_img_from_camera);
        btnChoseUserIconCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No output Uri is passed, so the camera returns only a small thumbnail in the
                // "data" extra, which onActivityResult reads.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                getActivity().startActivityForResult(intent,TAKE_PHOTO_WITH_DATA);
                popupWindow.dismiss();

            }
        });
        // 取消
        Button btnCancel = (Button) popView.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // With a soft navigation bar the popup is lifted by the bar's height so its buttons are
        // not covered.
        if (AppUtils.hasSoftNavigationBar(getActivity())) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, AppUtils.getNavigationBarHeight(getActivity()));
        } else {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 代表拍照的图片的对象
        Bitmap orgBitmap = null;
        // Gallery branch: a null Intent means the pick was cancelled. Otherwise the full-size
        // image is read through MediaStore from the returned content Uri.
        if (requestCode==CHOOSE_PICTURE){
            Log.i("neu_data","data is ok1");
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    if (data == null) {
                        return;
                    }
                    Log.i("neu_data","data is ok2");
                    Uri uri = data.getData();
                    // 显示等待框
                    showDialog(getActivity());
                    //  返回的结果
                    if(uri == null){
                        return;
                    }
                    uri.getPath();
                    // An IOException closes the waiting dialog and leaves orgBitmap null, so the
                    // check below returns without uploading.
                    ContentResolver resolver = getActivity().getContentResolver();
                    try {
                        // 读取图片
                        orgBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // 关闭等待框
                        dismiss();
                    }
                    // Nothing to upload when the file could not be read or is no picture.
                    if (orgBitmap == null) {
                        dismiss();
                        return;
                    }
                    uploadUserIcon(orgBitmap);
                    break;
            }
        }

        else if(requestCode==TAKE_PHOTO_WITH_DATA){
            // Camera branch: a null Intent or a missing "data" thumbnail returns before the
            // waiting dialog is shown, so nothing is left open.
            if (data == null) {
                // 点击拍照取消按钮
                return;
            }
            Bitmap bitmap = data.getParcelableExtra("data");
            Log.i("neu_data","data is ok"+ (bitmap==null));
            if (bitmap== null)
            {
                return;
            }

            // 显示等待框
            showDialog(getActivity());
            uploadUserIcon(bitmap);

        }
    }



    /**
     * Callers show the waiting dialog first, because both upload outcomes dismiss it. The bitmap
     * is scaled to 160x160 and saved as the temporary icon. After a 1000 ms delay on the main
     * executor that temporary icon is uploaded. On success the same bitmap is saved as the final
     * icon and shown; on error the final icon is left as it was.
     */
    private void uploadUserIcon(Bitmap orgBitmap) {


        // 缩放图片
        final Bitmap scaledBitmap = IconStorage.scaleBitmap(orgBitmap, 160, 160);
        // 保存用户的临时bitmp
        IconStorage.saveUserIcon(true, scaledBitmap);
        // The upload reads IconStorage.getTempUserIcon(), so the temporary save just above must
        // finish before this runs.
        TaskScheduler.getMainExecutor().executeDelayed(new Runnable() {
            @Override
            public void run() {
                TuyaUser.getUserInstance().uploadUserAvatar(IconStorage.getTempUserIcon(), new IBooleanCallback() {
                    @Override
                    public void onSuccess() {

                        // 保存最终的头像icon
                        IconStorage.saveUserIcon(false, scaledBitmap);
                        // The user may have left the page while the upload ran.
                        if (!isAdded()) {
                            return;
                        }
                        showToast(getString(R.string.avatar_save_success));
                        // 关闭等待框
                        dismiss();
                        // The ImageView update is posted to the host activity's UI thread rather
                        // than done directly in the callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 重新设置界面的值
                                mUserIcon.setImageBitmap(scaledBitmap);
                            }
                        });

                    }
                    @Override
                    public void onError(String code, String error) {
                        // 保存头像失败
                        showToast(error);
                        // 关闭等待框
                        dismiss();
                    }
                });
            }

        }, 1000);


    }
}
