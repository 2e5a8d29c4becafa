/*
 * Shows one mesh group and lets the user rename it, change its icon, toggle controller key
 * bindings and open device management. onCreateView first runs initData, which looks up the group
 * in MeshState by the "mesh_address" intent extra and builds both adapters, and only then binds
 * views, because initViews needs mGroup and mDeviceAdapter. The name dialog saves only after the
 * SDK rename callback succeeds. The icon dialog and IconItemAdapter share mCurrentIconIndex until
 * confirm or cancel. Key taps update mKeyList and send mesh commands at once. The fragment is the
 * GroupDeviceSync listener from initData until onDestroy.
 */
package com.braralor.smartmesh.ui.fragment.groupmanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.ThirdContentActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.SynchGroupDevDataListener;
import com.braralor.smartmesh.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.DeviceDao;
import unnamed.GroupDao;
import unnamed.GroupDeviceSync;
import unnamed.IconStorage;
import unnamed.MeshCommands;
import unnamed.MeshDevice;
import unnamed.MeshGroup;
import unnamed.MeshState;

public class GroupManageFragment extends BaseFragment implements SynchGroupDevDataListener {
    private ImageView mIvGroupIcon;
    private ImageView mDelIcon;
    private ImageView mAddIcon;
    private RecyclerView mRlCurrentDev;
    private TextView mTvGroupName;
    private TextView mTvBindKeyNum;
    private RelativeLayout mRlayoutBack;
    private LinearLayout mLlayoutIconChoose;
    private LinearLayout mLlayoutGroupName;
    private LinearLayout mLlayoutKeyBind;
    /**
     * Key codes currently toggled on in the bind dialog, in tap order; only the four codes in
     * mKeyBindOnClickListener are ever added, and each at most once.
     */
    private List<Integer> mKeyList = new ArrayList<>();
    /**
     * Icon index shared by the icon dialog and IconItemAdapter: a tap changes it at once, confirm
     * stores it in mGroup.status, and cancel restores the value saved when the dialog opened.
     */
    private int mCurrentIconIndex;
    private List<Bitmap> bitmaps;
    private IconItemAdapter mIconItemAdapter;
    private DeviceAdapter mDeviceAdapter;
    private MeshGroup mGroup;
    /**
     * Mesh address of the group being edited, read from the intent; 0xFFFF when the extra is
     * absent.
     */
    private int mGroupAddress;
    /**
     * Devices of the group keyed by mesh address, filled by initData and onSuccess; entries are
     * added or overwritten here but never removed.
     */
    private SparseArray<MeshDevice> mDevSparseArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initData must build mGroup and the adapters before findViews and
        // initViews use them, and addListener needs the views that findViews found.
        View view = View.inflate(getActivity(), R.layout.fragment_group_manager, null);
        initData();
        findViews(view);
        initViews();
        addListener();
        return view;
    }

    @Override
    public void onStart() {
        // Rebinds the device grid each time the fragment becomes visible, so changes made in the
        // device management screen opened by mDeviceManagerOnClickListener show up on return.
        super.onStart();
        if (mDeviceAdapter != null)
            mDeviceAdapter.notifyDataSetChanged();
    }

    private void initData() {
        mGroupAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xFFFF);
        bitmaps = IconStorage.loadChooseIcons();
        mGroup = MeshState.groups.get(mGroupAddress);
        GroupDeviceSync.getInstance().setListener(this);
        // The group's status field holds the icon index; it also names the icon file, as
        // "<status>.png".
        mCurrentIconIndex = mGroup.status;
        mIconItemAdapter = new IconItemAdapter(getActivity());
        mDeviceAdapter = new DeviceAdapter(getActivity());
        if (mDevSparseArray == null) {
            mDevSparseArray = new SparseArray<>();
        }
        // Walks backwards so that removing entry i shifts only entries already visited. Any member
        // whose address has no MeshDevice in MeshState.devices is dropped from mGroup.devices,
        // which keeps DeviceAdapter.onBindViewHolder from getting null.
        for (int i = mGroup.devices.size() - 1; i >= 0; i--) {
            MeshDevice dev = MeshState.devices.get(mGroup.devices.valueAt(i));
            if (dev != null) {
                mDevSparseArray.put(dev.meshAddress, dev);
            } else {
                mGroup.devices.remove(mGroup.devices.keyAt(i));
            }
        }
        // Started once mDevSparseArray and mDeviceAdapter exist, which onSuccess uses.
        GroupDeviceSync.getInstance().loadGroupDevices(mGroupAddress);
    }

    private void findViews(View view) {
        mTvGroupName = (TextView) view.findViewById(R.id.tv_manager_group_name);
        mTvBindKeyNum = (TextView) view.findViewById(R.id.tv_manager_bind_num);
        mIvGroupIcon = (ImageView) view.findViewById(R.id.iv_manager_group_icon);
        mDelIcon = (ImageView) view.findViewById(R.id.iv_manager_del_icon);
        mAddIcon = (ImageView) view.findViewById(R.id.iv_manager_add_icon);
        mRlCurrentDev = (RecyclerView) view.findViewById(R.id.rl_manager_current_device);
        mRlayoutBack = (RelativeLayout) view.findViewById(R.id.ll_back_view);
        mLlayoutIconChoose = (LinearLayout) view.findViewById(R.id.llayout_icon_choose);
        mLlayoutGroupName = (LinearLayout) view.findViewById(R.id.llayout_group_name);
        mLlayoutKeyBind = (LinearLayout) view.findViewById(R.id.llayout_bind_key);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sync singleton would otherwise keep this fragment and hand it later results.
        GroupDeviceSync.getInstance().setListener(null);
    }

    private void initViews() {
        mTvGroupName.setText(MeshState.groups.get(mGroupAddress).name);
        mRlCurrentDev.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRlCurrentDev.addItemDecoration(new DividerGridItemDecoration(getActivity(), 8, 0));
        mRlCurrentDev.setAdapter(mDeviceAdapter);
        // Loads the icon file named after the saved index, e.g. status 3 loads "3.png".
        mIvGroupIcon.setImageBitmap(IconStorage.loadGroupIcon(getActivity(),
                mGroup.status + ".png"));
    }

    /**
     * Builds the label from mKeyList, e.g. [0x8003, 0x8001] gives "k3 k1 " and then "k3 k1" once
     * the trailing space is cut. An empty list shows the not_bind string instead.
     */
    private void refreshBindListText() {
        StringBuilder bindKeyBuilder = new StringBuilder();
        // controller key codes
        for (int key : mKeyList) {
            switch (key) {
                case 0x8001:
                    bindKeyBuilder.append("k1 ");
                    break;
                case 0x8002:
                    bindKeyBuilder.append("k2 ");
                    break;
                case 0x8003:
                    bindKeyBuilder.append("k3 ");
                    break;
                case 0x8004:
                    bindKeyBuilder.append("k4 ");
                    break;
            }
        }
        // Strips the single trailing space left by the loop; the check keeps an empty builder from
        // getting a negative index.
        if (bindKeyBuilder.length() > 0) {
            bindKeyBuilder = bindKeyBuilder.replace(bindKeyBuilder.length() - 1, bindKeyBuilder.length(), "");
        }
        if (mKeyList.size() > 0) {
            mTvBindKeyNum.setText(bindKeyBuilder.toString());
        } else {
            mTvBindKeyNum.setText(getResources().getString(R.string.not_bind));
        }
    }

    private void addListener() {
        mLlayoutGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popNameEditDialog();
            }
        });
        mLlayoutIconChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popIconChooseDialog();
            }
        });
        mLlayoutKeyBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popKeyBindDialog();
            }
        });
        mAddIcon.setOnClickListener(mDeviceManagerOnClickListener);
        mDelIcon.setOnClickListener(mDeviceManagerOnClickListener);
        mRlayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /*编辑组名对话框*/
    private void popNameEditDialog() {
        // show() comes before setContentView, because AlertDialog sets up its own content when
        // first shown, and that would replace a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setContentView(R.layout.dialog_change_group_name);
        // Clearing these flags lets the EditText in the custom layout take focus and receive the
        // soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText edt_input = (EditText) window.findViewById(R.id.edt_change_group_name_input);
        edt_input.setHint(mGroup.name);
        edt_input.setFocusable(true);
        //显示软键盘
        edt_input.setFocusableInTouchMode(true);
        // The focus request and keyboard toggle wait 100 ms, until the dialog window is on screen.
        MeshState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                edt_input.requestFocus();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String input = edt_input.getText().toString().trim();
                // Checks run in order: reserved all-device names, empty input, byte length, then
                // duplicates. The first failure shows a toast and leaves the dialog open for
                // another try.
                if (input.contains("全部设备") || input.contains("所有设备") || input.contains("全部灯") | input.contains("所有灯")) {
                    showToast(getString(R.string.all_device_name_reminder));
                    return;
                }
                //名字不为空
                if (TextUtils.isEmpty(input)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                //判断名字长度
                if (input.getBytes().length > 16) {
                    showToast(getString(R.string.name_too_long));
                    return;
                }
                //判断本地设备和分组数据是否存在此名字
                if (DeviceDao.getInstance().hasLocalName(input) || GroupDao.getInstance().hasGroupName(input)) {
                    showToast(getString(R.string.name_exist));
                    return;
                }
                // The mesh group is renamed through the SDK first, and the local name changes only
                // in onSuccess. On onError the message is shown and the dialog stays open.
                mGroup.blueMeshGroup.renameGroup(input, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                    }

                    @Override
                    public void onSuccess() {
                        changeGroupName(input, dialog);
                    }
                });
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 修改当前组名
     */
    private void changeGroupName(String input, AlertDialog dialog) {
        // Updates the label, the in-memory group and the database in that order. The dialog closes
        // even when updateLocalName reports no rows changed.
        mTvGroupName.setText(input);
        mGroup.name = input;
        if (GroupDao.getInstance().updateLocalName(mGroup) > 0) {
            Log.i("GroupManagerActivity", "ChangeGroupNameSuccess");
        }
        dialog.dismiss();
    }

    /*编辑组图标对话框*/
    private void popIconChooseDialog() {
        // Snapshot taken before the adapter can change mCurrentIconIndex, so the cancel button can
        // undo taps made in this dialog.
        final int savedIconIndex = mCurrentIconIndex;
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setContentView(R.layout.dialog_choose_group_icon);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        RecyclerView rl_icon_list = (RecyclerView) window.findViewById(R.id.rl_choose_group_item);
        rl_icon_list.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rl_icon_list.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppUtils.dpToPx(1.0), 0));
        // The single mIconItemAdapter is reused on each open, so the highlight starts at whatever
        // mCurrentIconIndex holds.
        rl_icon_list.setAdapter(mIconItemAdapter);
        Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvGroupIcon.setImageBitmap(IconStorage.loadGroupIcon(getActivity(),
                        mCurrentIconIndex + ".png"));
                // The chosen index is kept in the group's status field and saved through
                // updateGroupIcon. The header image was reloaded just above from the same index.
                mGroup.status = mCurrentIconIndex;
                if (GroupDao.getInstance().updateGroupIcon(mGroup) > 0) {
                    Log.i("GroupManagerActivity", "ChangeGroupIconSuccess");
                }
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentIconIndex = savedIconIndex;
                dialog.dismiss();
            }
        });
    }

    /*编辑绑定按钮对话框*/
    private void popKeyBindDialog() {
        // Key taps take effect at once in mKeyBindOnClickListener, so the confirm and cancel
        // buttons here both just close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setContentView(R.layout.dialog_bind_controller_view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView iv_key1 = (ImageView) window.findViewById(R.id.iv_key1);
        ImageView iv_key2 = (ImageView) window.findViewById(R.id.iv_key2);
        ImageView iv_key3 = (ImageView) window.findViewById(R.id.iv_key3);
        ImageView iv_key4 = (ImageView) window.findViewById(R.id.iv_key4);
        iv_key1.setOnClickListener(mKeyBindOnClickListener);
        iv_key2.setOnClickListener(mKeyBindOnClickListener);
        iv_key3.setOnClickListener(mKeyBindOnClickListener);
        iv_key4.setOnClickListener(mKeyBindOnClickListener);
        Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Each key image toggles one code: if the code is in mKeyList it is removed, the image goes to
     * its "nor" drawable and MeshCommands.sendGroupQuery is sent; otherwise it is added, the image
     * goes to "sel" and MeshCommands.sendSceneQuery is sent. Both paths pass mGroupAddress and the
     * key code.
     */
    private View.OnClickListener mKeyBindOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView keyView = (ImageView) v;
            switch (v.getId()) {
                case R.id.iv_key1: {
                    int k1 = 0x8001;
                    // The == compares an unboxed Integer with an int, so it matches on value.
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == k1) {
                            // remove(int) removes by position: with [0x8002, 0x8001], tapping key1
                            // matches at i = 1 and leaves [0x8002], shown as "k2".
                            mKeyList.remove(i);
                            keyView.setImageResource(R.drawable.key_1_icon_nor);
                            MeshCommands.sendGroupQuery(mGroupAddress, k1);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    // Add path: the code goes at the end of the list, so the label lists keys in
                    // tap order.
                    mKeyList.add(k1);
                    keyView.setImageResource(R.drawable.key_1_icon_sel);
                    MeshCommands.sendSceneQuery(mGroupAddress, k1);
                    break;
                }
                case R.id.iv_key2: {
                    int k2 = 0x8002;
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == k2) {
                            mKeyList.remove(i);
                            keyView.setImageResource(R.drawable.key_2_icon_nor);
                            MeshCommands.sendGroupQuery(mGroupAddress, k2);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(k2);
                    keyView.setImageResource(R.drawable.key_2_icon_sel);
                    MeshCommands.sendSceneQuery(mGroupAddress, k2);
                    break;
                }
                case R.id.iv_key3: {
                    int k3 = 0x8003;
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == k3) {
                            mKeyList.remove(i);
                            keyView.setImageResource(R.drawable.key_3_icon_nor);
                            MeshCommands.sendGroupQuery(mGroupAddress, k3);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(k3);
                    keyView.setImageResource(R.drawable.key_3_icon_sel);
                    MeshCommands.sendSceneQuery(mGroupAddress, k3);
                    break;
                }
                case R.id.iv_key4: {
                    int k4 = 0x8004;
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == k4) {
                            mKeyList.remove(i);
                            keyView.setImageResource(R.drawable.key_4_icon_nor);
                            MeshCommands.sendGroupQuery(mGroupAddress, k4);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(k4);
                    keyView.setImageResource(R.drawable.key_4_icon_sel);
                    MeshCommands.sendSceneQuery(mGroupAddress, k4);
                    break;
                }
            }
            // Reached only on the add path. The remove path refreshes through bindKeyRefreshList.
            refreshBindListText();
        }
    };

    /**
     * Refresh used on the remove path; it just calls refreshBindListText.
     */
    private void bindKeyRefreshList() {
        refreshBindListText();
    }

    /**
     * The add and delete icons share this listener and open the same screen with page type 12 and
     * the group address. The grid refreshes in onStart on return.
     */
    private View.OnClickListener mDeviceManagerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
            intent.putExtra("mesh_address", mGroupAddress);
            intent.putExtra("page_type", 12);
            startActivity(intent);
        }
    };

    @Override
    public void onSuccess(SparseArray<Integer> groupDevices) {
        // Rebuilds from mGroup.devices, not from the groupDevices argument, with the same backward
        // prune as initData, so rows without a known MeshDevice are dropped before the grid binds.
        for (int i = mGroup.devices.size() - 1; i >= 0; i--) {
            MeshDevice dev = MeshState.devices.get(mGroup.devices.valueAt(i));
            if (dev != null) {
                mDevSparseArray.put(dev.meshAddress, dev);
            } else {
                mGroup.devices.remove(mGroup.devices.keyAt(i));
            }
        }
        // Posted to the UI thread, so the adapter is told to rebind on that thread whichever
        // thread the sync reports on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeviceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFail(String message) {
        // Sync failures only show the message; the grid keeps the device list it already had.
        showToast(message);
    }

    /**
     * Grid of selectable group icons. Position p shows bitmaps[p], and the tapped position becomes
     * mCurrentIconIndex, which confirm later uses as the icon file number.
     */
    class IconItemAdapter extends RecyclerView.Adapter {

        private Context mContext;

        public IconItemAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_group_icon_item, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            IconViewHolder iconHolder = (IconViewHolder) holder;
            iconHolder.ivIcon.setBackgroundColor(Color.parseColor("#EAEAEA"));
            // The background is first reset to the normal grey because holders are recycled; only
            // the row whose position equals mCurrentIconIndex gets the darker highlight.
            if (position == mCurrentIconIndex) {
                iconHolder.ivIcon.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
            iconHolder.ivIcon.setImageBitmap(bitmaps.get(position));
            iconHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes the shared index and rebinds every row, so the highlight moves from
                    // the old icon to the new one.
                    mCurrentIconIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        class IconViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivIcon;

            IconViewHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.iv_group_icon_item);
            }
        }
    }

    /**
     * Device grid driven by mGroup.devices: row count is its size, and row p uses the value at
     * index p as a key into MeshState.devices.
     */
    class DeviceAdapter extends RecyclerView.Adapter {

        private Context mContext;

        public DeviceAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_device_edit_item, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            // Relies on the prune in initData and onSuccess: a member with no MeshDevice would
            // make dev null here.
            MeshDevice dev = MeshState.devices.get(mGroup.devices.valueAt(position));
            // refresh() runs before iconResId and name are read, so the row shows the values
            // refresh sets.
            dev.refresh();
            deviceHolder.ivIcon.setImageResource(dev.iconResId);
            deviceHolder.tvName.setText(dev.name);
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the group and its device map exist, so the grid shows no rows
            // instead of failing.
            if (mGroup != null && mGroup.devices != null) {
                return mGroup.devices.size();
            } else {
                return 0;
            }
        }

        class DeviceViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivIcon;
            private TextView tvName;

            DeviceViewHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.iv_device_edit_icon);
                tvName = (TextView) itemView.findViewById(R.id.tv_device_edit_name);
            }
        }
    }
}
