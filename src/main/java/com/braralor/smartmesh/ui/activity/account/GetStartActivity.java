/*
 * Entry screen for a user without a network. It offers an experience mode and a dialog for
 * creating a new home mesh. Creation checks the name, creates the mesh through TuyaBlueMesh,
 * builds a Mesh from the returned id, and saves it through MeshNameManager. After a successful
 * save the mesh is stored in MeshState, the local database and the preferences, and the app moves
 * to MainActivity.
 */
package com.braralor.smartmesh.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.deal.SaveDataListener;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.ui.activity.BaseActivity;
import com.braralor.smartmesh.ui.activity.MainActivity;
import com.braralor.smartmesh.ui.experience.ExMainActivity;

import unnamed.AppPrefs;
import unnamed.CodeChecker;
import unnamed.DeviceStatus;
import unnamed.MeshNameManager;
import unnamed.MeshState;
import unnamed.NetworkDao;
import unnamed.StatusBarUtil;

public class GetStartActivity extends BaseActivity {

    private static final int NAME_LENGTH = 16;

    /**
     * Holds the trimmed name from the dialog, and the asynchronous create and save callbacks read
     * it again later.
     */
    String newNetworkName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getstart);
        StatusBarUtil.setStatusBarColor(this,getApplicationContext().getResources().getColor(R.color.main_item_content_color));
    }


    /**
     * Click handler named in the layout. It opens the experience flow without creating anything.
     */
    public void exOnClick(View view){
        startActivity(new Intent(GetStartActivity.this, ExMainActivity.class));
    }


    public void createOnClick(View view){
        addNetwork();
    }

    /**
     * 去创建自己的家（网络）
     */
    private void addNetwork() {

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_change_network_view);
        // Clearing these flags lets the EditText inside the AlertDialog receive focus and the soft
        // keyboard, and the soft input mode asks for the keyboard to be visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText nameEditText=(EditText) window.findViewById(R.id.new_network_name);
        TextView titleTv = (TextView) window.findViewById(R.id.tv_title);
        titleTv.setText(R.string.create_home);
        nameEditText.setHint(R.string.new_home_name);
        nameEditText.setFocusable(true);
        nameEditText.setFocusableInTouchMode(true);
        // Waits 100 ms so the dialog window is attached before the field takes focus and the
        // keyboard is toggled.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        final Button createBtn= (Button) window.findViewById(R.id.add_new_network_ok);
        Button cancelBtn= (Button) window.findViewById(R.id.add_new_network_cancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newNetworkName=nameEditText.getText().toString().trim();
                // The checks run in order: reserved name, then empty, then byte length. Each
                // failure shows a toast and leaves the dialog open for another try.
                if ("DemoMesh".equals(newNetworkName)) {
                    showToast(getString(R.string.cant_create_network));
                    return;
                }
                if (TextUtils.isEmpty(newNetworkName)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                //超出10个字节
                if(newNetworkName.getBytes().length > 10) {
                    showToast(getString(R.string.netname_too_long));
                    return;
                }
                dialog.dismiss();
                // The dialog is already dismissed here, so any error from this point is reported
                // only by a toast.
                TuyaBlueMesh.getMeshInstance().createBlueMesh(CodeChecker.cloudName(newNetworkName), new IBlueMeshCreateCallback() {
                    @Override
                    public void onError(String code, String error) {
                        dismiss();
                        showToast(code + error);
                    }
                    @Override
                    public void onSuccess(BlueMeshBean meshBean) {
                        // The cloud name, the local display name and the password all derive from
                        // the entered name. The factory name and password are fixed values stored
                        // alongside them.
                        final Mesh mesh = new Mesh();
                        mesh.mGateWayArray = new SparseArray<>();
                        mesh.netName = CodeChecker.cloudName(newNetworkName);
                        mesh.localName = newNetworkName;
                        mesh.password = CodeChecker.meshPassword(mesh.localName);
                        mesh.factoryPassword="2846";
                        mesh.factoryName="DemoMesh";

                        // The cloud-assigned mesh id becomes netId, which later keys
                        // MeshState.meshes, the new blue mesh instance and the saved account.
                        mesh.netId = meshBean.getMeshId();

                        mesh.mDayNightBean = new DeviceStatus();
                        MeshNameManager.getInstance().saveMeshName(mesh, new SaveDataListener() {

                            @Override
                            public void onSaveData(String result, String error) {
                                dismiss();
                                showToast(error);
                            }

                            @Override
                            public void onSaveComplete() {
                                // Runs only after the name is saved. It stores the mesh in memory,
                                // creates its TuyaBlueMesh instance, inserts it into the database,
                                // and then initialises and enters the main page.
                                dismiss();

                                MeshState.meshes.put(mesh.netId, mesh);
                                MeshState.blueMeshInstance = TuyaBlueMesh.newBlueMeshInstance(mesh.netId);
                                NetworkDao.getInstance().insertNetwork(mesh);
                                MeshState.meshes.put(mesh.netId, mesh);
                                //初始化信息
                                initMesh(mesh);
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * 初始化信息
     * @param mesh
     */
    private void initMesh(Mesh mesh) {
        // Makes the new mesh current, saves its id as the account, and initialises the blue mesh
        // before opening the main page.
        MeshState.getInstance().setMesh(mesh);
        AppPrefs.saveMeshAccount(mesh.netId);
        MeshState.getInstance().initBlueMesh();
        enterMainPage();
    }


    /**
     * 进入主页面
     */
    private void enterMainPage() {
        Intent intent = new Intent(GetStartActivity.this, MainActivity.class);
        // The "way" extra of 1 tells MainActivity how it was reached.
        intent.putExtra("way",1);
        startActivity(intent);
        // Clears the shared list of registered activities before finishing, so screens from the
        // start flow are no longer tracked.
        MeshState.activities.clear();
        finish();
    }
}
