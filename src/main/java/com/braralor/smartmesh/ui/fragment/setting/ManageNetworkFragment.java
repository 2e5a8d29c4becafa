/*
 * Lists the mesh networks held in the shared MeshState.meshes map and lets the user switch the
 * active one, rename one, delete one or create a new one. onCreateView copies the map's values
 * into mMeshes, which backs the RecyclerView adapter, then asks MeshSynchronizer for a fresh list;
 * refreshSuccess later rebuilds mMeshes from the updated map. Cloud calls go through TuyaBlueMesh,
 * and on success the code updates mMeshes, MeshState.meshes and NetworkDao together. Switching
 * goes through loginMesh, which changes the current mesh and reloads its data, drops any Bluetooth
 * login and reconnects one second later in loginNewNetwork. mCurrNetWorkId decides which row is
 * drawn as the active network.
 */
package com.braralor.smartmesh.ui.fragment.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.deal.SaveDataListener;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.activity.FourActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.SynchNetworkDataListener;
import com.braralor.smartmesh.views.DividerGridItemDecoration;
import com.braralor.smartmesh.views.SwipeMenuLayout;
import com.braralor.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.CodeChecker;
import unnamed.ParameterFactory;
import unnamed.DeviceStatus;
import unnamed.ConnectParameters;
import unnamed.MeshDeviceSync;
import unnamed.MeshNameManager;
import unnamed.MeshState;
import unnamed.MeshSynchronizer;
import unnamed.NetworkDao;

/**
 * Receives MeshSynchronizer refresh callbacks: it registers in onCreateView and unregisters in
 * onDestroy.
 */
public class ManageNetworkFragment extends BaseFragment implements SynchNetworkDataListener {

    private RecyclerView mNetWorkView;
    /**
     * Adapter positions index straight into this list, so every add or remove here must be matched
     * by an adapter notification and by the same change in MeshState.meshes.
     */
    public List<Mesh> mMeshes = new ArrayList<>();
    private View mView;
    private NetworkListAdapter mNetworkListAdapter;
    /**
     * netId of the active mesh; loginMesh updates it and onBindViewHolder compares each row's
     * netId against it.
     */
    public String mCurrNetWorkId;
    private ImageView mAddNetwork;
    /**
     * Stops a second popup from opening while one is on screen; the popup's dismiss listener
     * clears it.
     */
    private boolean isShowPop;
    /**
     * Byte limit for a new network's name as returned by String.getBytes(); for example
     * "Livingroom" is 10 bytes and passes, while "Living room" is 11 and is rejected.
     */
    private static final int NAME_LENGTH = 10;
    /**
     * Request code given to the QR scan activity and checked again in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.fragment_manage_network_list, null);
        mNetWorkView = (RecyclerView) mView.findViewById(R.id.network_list);
        mAddNetwork = (ImageView) mView.findViewById(R.id.add_new_network);
        final View backView = mView.findViewById(R.id.ll_back_view);
        mNetWorkView.setItemAnimator(new DefaultItemAnimator());
        // Registered before queryMeshes is called further down, so the result of that query can
        // reach refreshSuccess.
        MeshSynchronizer.getInstance().setListener(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mAddNetwork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignores taps while the popup is already open.
                if (isShowPop) return;
                popWindow(v);
            }
        });

        // The shared map is filled from the database only once; after that, later screens reuse
        // the map that is already in memory.
        if (MeshState.meshes == null) {
            MeshState.meshes = NetworkDao.getInstance().loadNetworks();
        }
        // mMeshes follows the map's iteration order, which is therefore the row order on screen.
        for (Map.Entry<String, Mesh> entry : MeshState.meshes.entrySet()) {
            mMeshes.add(entry.getValue());
        }
        mCurrNetWorkId = MeshState.getInstance().getMesh().netId;
        mNetWorkView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNetWorkView.addItemDecoration(new DividerGridItemDecoration(getActivity(), 4,
                getActivity().getResources().getColor(R.color.status_bar)));
        mNetworkListAdapter = new NetworkListAdapter();
        mNetWorkView.setAdapter(mNetworkListAdapter);
        // Asynchronous: the answer arrives in refreshSuccess or refreshFail, and the list built
        // above is shown until then.
        MeshSynchronizer.getInstance().queryMeshes();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row so the group and device counts of the current mesh are updated when
        // the user comes back from another screen, such as the add-device page.
        mNetworkListAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshSuccess() {
        // Rebuilds the list from the map, which the synchroniser has updated, instead of patching
        // it row by row.
        mMeshes.clear();
        for (Map.Entry<String, Mesh> entry : MeshState.meshes.entrySet()) {
            mMeshes.add(entry.getValue());
        }
        // If the current mesh's id is no longer in the refreshed map, the first mesh in the list
        // becomes the active one.
        if (MeshState.meshes.get(MeshState.getInstance().getMesh().netId) == null) {
            loginMesh(mMeshes.get(0));
        }
        MeshState.getInstance().initBlueMesh();
        // The listener is registered at the top of onCreateView, before the adapter is created, so
        // the adapter may still be null here.
        if (mNetworkListAdapter != null) {
            mNetworkListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshFail(String errorMsg) {

    }

    /**
     * One row per entry of mMeshes; each row's click handlers capture that row's Mesh object
     * rather than its position.
     */
    class NetworkListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = View.inflate(getActivity(), R.layout.adapter_network_chose_item, null);
            return new NetworkListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final Mesh mesh = mMeshes.get(position);
            final NetworkListViewHolder networkListViewHolder = (NetworkListViewHolder) viewHolder;
            networkListViewHolder.mTvName.setText(mesh.netName);
            // A mesh named "Fulife" is shown under the localized default-home label and has no
            // delete icon.
            if ("Fulife".equals(mesh.netName)) {
                networkListViewHolder.mTvName.setText(getString(R.string.defalut_home));
                networkListViewHolder.mDeleteNetWork.setVisibility(View.GONE);
                networkListViewHolder.mAddDevice.setBackgroundResource(R.drawable.icon_network_item_add_device_bg);
            } else {
                networkListViewHolder.mAddDevice.setBackgroundResource(R.drawable.icon_network_item_add_device_gray_bg);
                networkListViewHolder.mDeleteNetWork.setVisibility(View.VISIBLE);
            }

            // This branch runs after the name check and sets the same views again, so its values
            // win; for example, the current mesh keeps its delete icon hidden whatever its name.
            if (mesh.netId.equals(mCurrNetWorkId)) {
                networkListViewHolder.mAddDevice.setBackgroundResource(R.drawable.icon_network_item_add_device_bg);
                networkListViewHolder.mAddDevice.setVisibility(View.VISIBLE);
                networkListViewHolder.mDeleteNetWork.setVisibility(View.GONE);
                networkListViewHolder.mIvChose.setVisibility(View.GONE);
                networkListViewHolder.mAddDevice.setVisibility(View.VISIBLE);
                networkListViewHolder.mChangeMode.setVisibility(View.VISIBLE);
                // MeshState.groups and MeshState.devices hold data for the active mesh only, so
                // only the current row shows counts and the other rows are blanked.
                networkListViewHolder.mGroNum.setText(MeshState.groups.size() + "");
                networkListViewHolder.mTvDevNum.setText(MeshState.devices.size() + "");
            } else {
                networkListViewHolder.mAddDevice.setBackgroundResource(R.drawable.icon_network_item_add_device_gray_bg);
                networkListViewHolder.mIvChose.setVisibility(View.VISIBLE);
                networkListViewHolder.mAddDevice.setVisibility(View.GONE);
                networkListViewHolder.mDeleteNetWork.setVisibility(View.VISIBLE);
                networkListViewHolder.mChangeMode.setVisibility(View.INVISIBLE);
                networkListViewHolder.mGroNum.setText("");
                networkListViewHolder.mTvDevNum.setText("");
            }

            networkListViewHolder.mIvChose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing the row that is already active does nothing; any other row shows
                    // the progress dialog and starts the switch, and the dialog is closed in
                    // loginNewNetwork.
                    if (mesh.netId.equals(mCurrNetWorkId)) {
                        return;
                    }
                    showDialog(getActivity());
                    loginMesh(mesh);

                }
            });

            networkListViewHolder.mAddDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // page_type 4 tells FourActivity which page to open; only the current row
                    // shows this button.
                    Intent intent = new Intent(getActivity(), FourActivity.class);
                    intent.putExtra("page_type", 4);
                    startActivity(intent);
                }
            });

            networkListViewHolder.mChangeNetworkName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeNetworkName(mesh.netId);
                }
            });

            networkListViewHolder.mDeleteNetWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe menu is closed first, so it does not stay open when one of the
                    // checks below stops the delete.
                    networkListViewHolder.mSwipeMenu.smoothClose();
                    // Checks run in this order: network connectivity, then not the active mesh,
                    // then a non-empty list; the first one that fails shows its toast and stops.
                    if (!NetworkUtil.isNetworkAvailable(SmartMeshApplication.getApp())) {
                        showToast(getString(R.string.ty_network_error));
                        return;
                    }
                    if (mesh.netId.equals(mCurrNetWorkId)) {
                        showToast(getResources().getString(R.string.delete_current_network_reminder));

                        return;
                    }
                    if (mMeshes.size() == 0) {
                        showToast(getResources().getString(R.string.delete_default_network_reminder));
                        return;
                    }
                    showDialog(getActivity());
                    // The mesh is removed on the cloud first; local state changes only after
                    // onSuccess, so a failure leaves the list, the map and the database as they
                    // were.
                    TuyaBlueMesh.newBlueMeshInstance(mesh.netId).removeMesh(new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            showToast(error);
                            dismiss();
                        }

                        @Override
                        public void onSuccess() {
                            // The row's place now: rows removed since it was bound have moved it up.
                            final int index = mMeshes.indexOf(mesh);
                            // Runs after indexOf, because the index has to be read before the
                            // object leaves the list.
                            mMeshes.remove(mesh);
                            MeshState.meshes.remove(mesh.netId);
                            NetworkDao.getInstance().deleteNetwork(mesh);

                            // Adapter notifications and dismissing the dialog are posted to the UI
                            // thread, so the callback's own thread does not matter.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mNetworkListAdapter.notifyItemRemoved(index);
                                    dismiss();
                                }
                            });
                        }
                    });
                }
            });

        }

        @Override
        public int getItemCount() {
            return mMeshes.size();
        }

    }

    /**
     * 弹出提示框
     *
     * @param view 父视图
     */
    private void popWindow(View view) {
        //取得popwindow布局
        View popView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popwindow_layout, null);
        // The popup fills the screen width and a quarter of its height.
        final PopupWindow popupWindow = new PopupWindow(popView, AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenHeight(getActivity()) / 4);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.add_new_network_custom_dialog));
        // Set before the popup is shown so that a quick second tap on the add button is ignored.
        isShowPop = true;
        popupWindow.setOutsideTouchable(true);
        // Clears the flag on every dismissal, including touches outside the popup, which
        // setOutsideTouchable allows.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPop = false;
            }
        });
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        popView.findViewById(R.id.local_add_new_network)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        addLocalNetwork();
                    }
                });
        TextView textView = (TextView) popView.findViewById(R.id.scan_qr_code_add_network);
        // The scan entry is hidden, so its click handler below cannot be reached from the popup
        // while it stays GONE.
        textView.setVisibility(View.GONE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPop = false;
                Intent intentCaptureActivity = new Intent(getActivity(), CaptureActivity.class);
                intentCaptureActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started from the activity, so the result is delivered to the activity with
                // REQUEST_CODE unchanged.
                getActivity().startActivityForResult(intentCaptureActivity, REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        popView.findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isShowPop = false;
                        popupWindow.dismiss();
                    }
                });

        // Raises the popup by the navigation bar's height so it sits above the on-screen keys
        // instead of behind them.
        if (AppUtils.hasSoftNavigationBar(getActivity())) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, AppUtils.getNavigationBarHeight(getActivity()));
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Caches the row's child views once so onBindViewHolder does not call findViewById again on
     * each bind.
     */
    class NetworkListViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout mSwipeMenu;
        TextView mAddDevice;
        View mChangeNetworkName;
        ImageView mIvChose;
        TextView mGroNum;
        TextView mTvName, mTvDevNum;
        ImageView mDeleteNetWork;
        View mChangeMode;

        NetworkListViewHolder(View itemView) {
            super(itemView);

            mChangeMode = itemView.findViewById(R.id.rl_change_name_text);
            mSwipeMenu = (SwipeMenuLayout) itemView.findViewById(R.id.swipeMenu);
            mDeleteNetWork = (ImageView) itemView.findViewById(R.id.delete_network);
            mTvName = (TextView) itemView
                    .findViewById(R.id.network_name);
            mTvDevNum = (TextView) itemView.findViewById(R.id.device_num);
            mGroNum = (TextView) itemView.findViewById(R.id.group_num);
            mChangeNetworkName = itemView.findViewById(R.id.edit_network_name);
            mIvChose = (ImageView) itemView.findViewById(R.id.choose_current_network);
            mAddDevice = (TextView) itemView.findViewById(R.id.network_add_device);
        }


    }

    private void addLocalNetwork() {
        // The dialog is shown before its content is set, because the layout is applied to the
        // window that show() creates.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_change_network_view);
        // Clearing these flags lets the EditText inside the dialog receive focus and the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText editText = (EditText) window.findViewById(R.id.new_network_name);
        editText.setHint(R.string.new_home_name);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // The 100 ms delay lets the dialog window attach before focus is requested and the
        // keyboard is toggled.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        Button cancel = (Button) window.findViewById(R.id.add_new_network_cancel);
        final Button ok = (Button) window.findViewById(R.id.add_new_network_ok);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = editText.getText().toString().trim();

                // Checks run in this order: reserved default name, empty, ASCII or full-width
                // question mark, byte length, and then duplicates. The first one that fails shows
                // its toast and leaves the dialog open.
                if ("Fulife".equals(name)) {
                    showToast(getString(R.string.cant_create_network));
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                if (name.contains("?") || name.contains("？")) {
                    showToast(getString(R.string.cant_include));
                    return;
                }
                //新建网络名不能超过ASCII码的10位即中文的3个汉子
                if (name.getBytes().length > NAME_LENGTH) {
                    showToast(getString(R.string.netname_too_long));
                    return;
                }
                for (Mesh mesh : mMeshes) {
                    // Both names are passed through CodeChecker.cloudName before they are
                    // compared, so two inputs that map to the same cloud name count as duplicates.
                    if (CodeChecker.cloudName(name).equals(CodeChecker.cloudName(mesh.netName))) {
                        showToast(getString(R.string.network_is_exist));
                        return;
                    }
                }
                // The dialog closes only after every check has passed; addNewNetwork then shows
                // its own progress dialog.
                dialog.dismiss();
                addNewNetwork(name);
            }
        });
    }

    /**
     * Renames the mesh on the cloud and then stores the new name locally; the dialog stays open
     * until the local save completes.
     */
    private void changeNetworkName(final String netId) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_change_network_name);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText editText = (EditText) window.findViewById(R.id.new_network_name);
        editText.setHint(R.string.new_home_name);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        Button cancel = (Button) window.findViewById(R.id.add_new_network_cancel);
        final Button ok = (Button) window.findViewById(R.id.add_new_network_ok);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String name = editText.getText().toString().trim();

                // Only emptiness and duplicates against existing names are checked before the
                // cloud call.
                if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                for (Mesh mesh : mMeshes) {
                    if (CodeChecker.cloudName(name).equals(CodeChecker.cloudName(mesh.netName))) {
                        showToast(getString(R.string.network_is_exist));
                        return;
                    }
                }
                TuyaBlueMesh.newBlueMeshInstance(netId).renameMesh(name, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);

                    }

                    @Override
                    public void onSuccess() {

                        // This is the same Mesh object that mMeshes holds, since both were filled
                        // from the map's values, so setting netName here also changes the text of
                        // the row.
                        final Mesh mesh = MeshState.meshes.get(netId);
                        mesh.netName = name;
                        MeshNameManager.getInstance().saveMeshName(mesh, new SaveDataListener() {
                            @Override
                            public void onSaveComplete() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNetworkListAdapter.notifyDataSetChanged();
                                    }
                                });
                                // The dialog is dismissed only when the save completes; if the
                                // save fails, a toast is shown and the dialog stays open.
                                dialog.dismiss();
                            }

                            @Override
                            public void onSaveData(String key, String error) {
                                showToast(error);
                            }
                        });


                    }
                });

            }
        });
    }


    /**
     * Creates a mesh on the cloud, then builds the local Mesh from the returned id and logs into
     * it.
     */
    private void addNewNetwork(final String netName) {
        // The progress dialog is closed in onError, or in loginNewNetwork after the login has been
        // started.
        showDialog(getActivity());
        TuyaBlueMesh.getMeshInstance().createBlueMesh(CodeChecker.cloudName(netName), new IBlueMeshCreateCallback() {
            @Override
            public void onError(String code, String error) {
                dismiss();

                showToast(error);
            }

            @Override
            public void onSuccess(final BlueMeshBean meshBean) {
                final Mesh mesh = new Mesh();
                mesh.mGateWayArray = new SparseArray<>();
                // The cloud name, the local Bluetooth mesh name and the password are all derived
                // from the same CodeChecker.cloudName result, so the password follows from the
                // name.
                mesh.netName = CodeChecker.cloudName(netName);
                mesh.localName = CodeChecker.cloudName(netName);
                mesh.password = CodeChecker.meshPassword(mesh.localName);
                // Every new mesh gets the same fixed factory name and password.
                mesh.factoryPassword = "2846";
                mesh.factoryName = "Fulife";
                mesh.netId = meshBean.getMeshId();
                // The sparse arrays and the status object start empty instead of null, so the code
                // that reads this mesh gets empty collections.
                mesh.mAlarmBeanSparseArray = new SparseArray<>();
                mesh.mBindBeanSparseArray = new SparseArray<>();
                mesh.mDayNightBean = new DeviceStatus();
                MeshNameManager.getInstance().saveMeshName(mesh, new SaveDataListener() {
                    @Override
                    public void onSaveComplete() {

                        // The mesh goes into the map, the database and the list only after its
                        // name has been saved, and the row appears when loginNewNetwork notifies
                        // the adapter.
                        MeshState.meshes.put(mesh.netId, mesh);
                        NetworkDao.getInstance().insertNetwork(mesh);
                        mMeshes.add(mesh);
                        loginMesh(mesh);
                    }

                    @Override
                    public void onSaveData(String key, String error) {
                        showToast(error);
                    }
                });
            }
        });
    }

    private void loginNewNetwork(Mesh mesh) {
        // The Bluetooth service is put into idle mode before the new connection parameters are
        // used.
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().idleMode(true);
        }
        ConnectParameters connectParams = ParameterFactory.createAutoConnectParameters();
        connectParams.setMeshName(mesh.localName);
        connectParams.setPassword(mesh.password);
        // The attempt to auto-connect to the mesh matching localName and password gives up after 7
        // seconds.
        connectParams.setTimeoutSeconds(7);
        connectParams.setAutoEnableNotification(true);
        TelinkLightService.Instance().autoConnect(connectParams);
        // The progress dialog is closed once the connection has been started; the outcome of the
        // connection is not awaited here.
        dismiss();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNetworkListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 切换网络
     */
    private void loginMesh(final Mesh mesh) {

        // The order matters: the new mesh is set and saved as the account first, then its cloud
        // instance and data are loaded, any current Bluetooth login is dropped, and the reconnect
        // comes last.
        MeshState.getInstance().setMesh(mesh);
        MeshState.getInstance().initBlueMesh();
        AppPrefs.saveMeshAccount(mesh.netId);
        if (!TextUtils.isEmpty(mesh.netId)) {
            // A mesh without a netId has no cloud instance, so its sub-devices and rooms are not
            // loaded.
            MeshState.blueMeshInstance = TuyaBlueMesh.newBlueMeshInstance(mesh.netId);
            MeshDeviceSync.getInstance().loadSubDevices();
            MeshDeviceSync.getInstance().loadRoomAndGroups();
        } else {
            MeshState.blueMeshInstance = null;
        }
        // Updated before the delayed reconnect, so rows bound from now on already show this mesh
        // as current.
        mCurrNetWorkId = mesh.netId;
        if (TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().disconnect();
        }
        // The 1000 ms delay gives the disconnect time to finish before loginNewNetwork starts the
        // new auto-connect.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginNewNetwork(mesh);
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("res_text");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener so that a late refresh result does not call back into this destroyed
        // fragment.
        MeshSynchronizer.getInstance().setListener(null);
    }
}
