/*
 * Lets the user move mesh devices into and out of one group, shown as two four-column grids:
 * devices already in the group and eligible devices outside it. onCreateView fills both lists from
 * the shared MeshState maps before the views are wired, so the adapters always get lists that
 * already hold data. A first tap on a tile shows its action mark and sends a dim query to that
 * device. A second tap while the mark shows calls the group's blueMeshGroup add or remove. On
 * success, the device moves between the lists, a mesh group-assignment command goes out, and the
 * group's device set is saved through GroupDao.
 */
package com.braralor.smartmesh.ui.fragment.groupmanage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.Opcode;
import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupDao;
import unnamed.MeshCommands;
import unnamed.MeshDevice;
import unnamed.MeshGroup;
import unnamed.MeshState;

// 设备编辑页面
public class GroupManageDeviceFragment extends BaseFragment {

    /**
     * Looked up in MeshState.groups by the intent's address. After every successful add or remove,
     * updateGroupList replaces its devices map as a whole.
     */
    private MeshGroup mGroup;

    // 当前组里存在的设备列表
    private List<MeshDevice> mAddedGroupList;
    // 允许加入组的设备列表
    private List<MeshDevice> mNoAddedGroupList;
    /**
     * These hold the position whose action mark is shown, or -1 when none is shown.
     * mNotAddedMarkPosition belongs to the not-added list and mAddedMarkPosition to the added list.
     */
    private int mAddedMarkPosition = -1;
    private int mNotAddedMarkPosition = -1;

    private DeviceAddedAdapter mAddedAdapter;
    private DeviceNotAddedAdapter mNotAddedAdapter;

    /**
     * Read once from the "mesh_address" intent extra. It is the key for finding mGroup and also
     * supplies the two address bytes in allocDeviceGroup.
     */
    private int mGroupAddress;

    private RelativeLayout mRlayoutBack;
    private TextView mTvDone;

    private RecyclerView mRlCurrentDevice;
    private RecyclerView mRlNotAddedDevice;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.fragment_group_edit_dev, null);

        // The order matters. initData creates the adapters and findViews assigns the RecyclerView
        // and button fields. initViews uses both, so it has to run last.
        initData();
        findViews(v);
        initViews();

        return v;
    }

    private void initViews() {
        // 已存在的设备
        mRlCurrentDevice.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRlCurrentDevice.addItemDecoration(new DividerGridItemDecoration(
                getActivity(),
                8,
                0
        ));
        mRlCurrentDevice.setAdapter(mAddedAdapter);

        // 其余设备
        mRlNotAddedDevice.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mRlNotAddedDevice.addItemDecoration(new DividerGridItemDecoration(
                getActivity(),
                8,
                0
        ));
        mRlNotAddedDevice.setAdapter(mNotAddedAdapter);

        mRlayoutBack.setOnClickListener(mFinishOnClickListener);
        mTvDone.setOnClickListener(mFinishOnClickListener);
    }

    /**
     * The back area and the Done text share this listener, and both only finish the host activity.
     * Nothing is saved here, because each add or remove has already been sent and stored when its
     * callback succeeded.
     */
    private View.OnClickListener mFinishOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };


    private void initData() {
        // If the intent has no such extra, the default 0xffff becomes the lookup key for
        // MeshState.groups.
        mGroupAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);

        mGroup = MeshState.groups.get(mGroupAddress);
        mAddedGroupList = new ArrayList<>();

        // 组里的设备列表
        for (int i = 0; i < mGroup.devices.size(); i++) {
            // The group's devices map stores mesh addresses as values. Each address is resolved to
            // its MeshDevice through MeshState.devices.
            mAddedGroupList.add(MeshState.devices.get(mGroup.devices.valueAt(i)));
        }

        mNoAddedGroupList = new ArrayList<>();

        // A device becomes a candidate when its type is not 49408 and its connectionStatus is set
        // and not OFFLINE. Offline devices and devices with no status never appear in the lower
        // grid.
        for (int i = 0; i < MeshState.devices.size(); i++) {
            MeshDevice meshDevice = MeshState.devices.get(MeshState.devices.keyAt(i));

            if (meshDevice.type != 49408) {
                if (meshDevice.connectionStatus != null
                        && meshDevice.connectionStatus != ConnectionStatus.OFFLINE) {
                    mNoAddedGroupList.add(meshDevice);
                }
            }
        }

        // Drops every candidate that is already in the group, matching by meshAddress. The inner
        // loop walks backwards and breaks at the first match, so each group device removes at most
        // one candidate. Example: group {5} and candidates {3, 5, 7} leave {3, 7}.
        for (int i = 0; i < mAddedGroupList.size(); i++) {
            int address = mAddedGroupList.get(i).meshAddress;
            for(int j=mNoAddedGroupList.size()-1; j >= 0; j--) {
                if(address == mNoAddedGroupList.get(j).meshAddress) {
                    mNoAddedGroupList.remove(mNoAddedGroupList.get(j));
                    break;
                }
            }
        }

        // The adapters are built only after both lists exist, because their getItemCount and
        // onBindViewHolder read those lists directly.
        mNotAddedAdapter = new DeviceNotAddedAdapter(getActivity());
        mAddedAdapter = new DeviceAddedAdapter(getActivity());
    }

    private void findViews(View v) {
        mRlCurrentDevice = (RecyclerView) v.findViewById(R.id.rl_edit_current_device);
        mRlNotAddedDevice = (RecyclerView) v.findViewById(R.id.rl_edit_device_not_added);

        mRlayoutBack = (RelativeLayout) v.findViewById(R.id.ll_back_view);
        mTvDone = (TextView) v.findViewById(R.id.tv_done);
    }


    /**
     * Sends opcode D7 to one device with three parameter bytes: an action flag (0x01 add, 0x00
     * remove), then the group address low byte, then the high byte. The two branches send the same
     * opcode and differ only in params[0].
     */
    private void allocDeviceGroup(MeshDevice meshDevice, boolean isRemove) {
        int devAddr = meshDevice.meshAddress;

        int groupAddr = this.mGroupAddress;

        byte[] params = new byte[3];
        // The shift binds tighter than the mask, so byte 2 is (groupAddr >> 8) & 0xff. Example:
        // group address 0x8003 yields params {flag, 0x03, 0x80}.
        params[1] = (byte) (groupAddr & 0xff);
        params[2] = (byte) (groupAddr >> 8 & 0xff);

        if (isRemove) {
            // 删
            params[0] = 0x00;

            MeshCommands.sendMeshCommand(
                    devAddr,
                    Opcode.BLE_GATT_OP_CTRL_D7.getValue(),
                    params
            );

        } else {
            // 加
            params[0] = 0x01;

            MeshCommands.sendMeshCommand(
                    devAddr,
                    Opcode.BLE_GATT_OP_CTRL_D7.getValue(),
                    params
            );
        }
    }


    /**
     * Rebuilds the group's device map from the given list, using meshAddress as both key and
     * value, so a repeated address ends up as one entry. It then persists the group with GroupDao.
     * This overwrites the single put or remove on mGroup.devices that each success path makes just
     * before calling it.
     */
    private void updateGroupList(List<MeshDevice> list) {
        SparseArray<Integer> groupDevices = new SparseArray<>();
        for (int i = 0; i < list.size(); i++) {
            groupDevices.put(list.get(i).meshAddress, list.get(i).meshAddress);
        }

        mGroup.devices = groupDevices;
        GroupDao.getInstance().updateGroupDevice(mGroup);
    }


    /**
     * Both adapters use this holder with the same item layout. llayoutMark is the overlay that
     * shows the add or delete icon and title for the second tap.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;
        private TextView tvName;

        private ImageView ivMarkIcon;
        private TextView tvMarkTitle;
        private LinearLayout llayoutMark;
        private LinearLayout llayoutItem;


        DeviceViewHolder(View itemView) {
            super(itemView);

            llayoutItem = (LinearLayout) itemView.findViewById(R.id.llayout_item);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_device_edit_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_device_edit_name);

            llayoutMark = (LinearLayout) itemView.findViewById(R.id.llayout_mark);
            ivMarkIcon = (ImageView) itemView.findViewById(R.id.iv_device_mark_img);
            tvMarkTitle = (TextView) itemView.findViewById(R.id.tv_device_mark_name);
        }
    }


    /**
     * 没加入组的列表数据
     */
    class DeviceNotAddedAdapter extends RecyclerView.Adapter {

        private Context mContext;


        DeviceNotAddedAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_device_edit_item, parent, false);
            return new DeviceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
            final MeshDevice device = mNoAddedGroupList.get(position);
            device.refresh();

            viewHolder.ivIcon.setImageResource(device.iconResId);
            viewHolder.tvName.setText(device.name);
            viewHolder.ivMarkIcon.setImageResource(R.drawable.icon_group_add);
            viewHolder.tvMarkTitle.setText(getString(R.string.add));

            // Holders are recycled, so every bind sets the mark state explicitly. Only the tile at
            // mNotAddedMarkPosition shows the mark; all others are hidden.
            if (mNotAddedMarkPosition == position) {
                viewHolder.llayoutMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llayoutMark.setVisibility(View.GONE);
            }

            viewHolder.llayoutItem.setOnClickListener(new View.OnClickListener() {
                // A new hide task is made with each bound listener. When it runs it hides this
                // tile's mark, resets the list's marked position to -1, and redraws the grid. It
                // is posted on MeshState.mainHandler with a 3000 ms delay.
                private Runnable hideMarkTask = new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.llayoutMark.setVisibility(View.GONE);
                        mNotAddedMarkPosition = -1;
                        notifyDataSetChanged();
                    }
                };


                @Override
                public void onClick(View v) {

                    // The mark's visibility picks the step. While the mark is hidden, a tap
                    // queries the device, marks this position and schedules the hide. While it is
                    // visible, a tap starts the add.
                    if (viewHolder.llayoutMark.getVisibility() == View.GONE) {
                        MeshCommands.sendDimQuery(device.meshAddress);

                        mNotAddedMarkPosition = position;
                        notifyDataSetChanged();

                        MeshState.mainHandler.postDelayed(hideMarkTask, 3000);
                    } else {
                        // The progress dialog stays up until the group call answers, and both
                        // callbacks dismiss it. On error, only a toast is shown and both lists
                        // stay as they were.
                        showDialog(getActivity());

                        mGroup.blueMeshGroup.addDevice(device.devId, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                dismiss();
                                showToast(error);
                            }

                            @Override
                            public void onSuccess() {
                                dismiss();
                                finishAddDevice();
                            }

                            // The order of steps matters. The pending hide task is cancelled so it
                            // cannot clear a later mark. The device then moves from the candidate
                            // list to the added list using the position captured at bind time.
                            // After that, the mesh add command is sent, the new member set is
                            // saved, and both grids are redrawn.
                            private void finishAddDevice() {
                                MeshState.mainHandler.removeCallbacks(hideMarkTask);
                                viewHolder.llayoutMark.setVisibility(View.GONE);
                                mNotAddedMarkPosition = -1;

                                // 添加已经存在的组列表
                                mAddedGroupList.add(mNoAddedGroupList.get(position));
                                mNoAddedGroupList.remove(position);

                                // Whatever this put adds is replaced a few lines later, when
                                // updateGroupList rebuilds mGroup.devices from mAddedGroupList.
                                mGroup.devices.put(device.meshAddress, device.meshAddress);
                                allocDeviceGroup(device, false);

                                updateGroupList(mAddedGroupList);

                                mAddedAdapter.notifyDataSetChanged();
                                mNotAddedAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero when the group or its device map is null. Otherwise the count is simply
            // the candidate list size.
            if (mGroup == null || mGroup.devices == null) {
                return 0;
            }
            return mNoAddedGroupList.size();
        }
    }


    /**
     * 已经加入组的列表数据
     */
    class DeviceAddedAdapter extends RecyclerView.Adapter {

        private Context mContext;


        DeviceAddedAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_device_edit_item, parent, false);
            return new DeviceViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
            final MeshDevice device = mAddedGroupList.get(position);
            device.refresh();

            viewHolder.ivIcon.setImageResource(device.iconResId);
            viewHolder.tvName.setText(device.name);
            viewHolder.ivMarkIcon.setImageResource(R.drawable.group_icon_delete_dev);
            viewHolder.tvMarkTitle.setText(getString(R.string.del));

            // Works like the candidate adapter's bind. Only the tile at mAddedMarkPosition shows
            // its delete mark, since recycled holders would otherwise keep an old state.
            if (mAddedMarkPosition == position) {
                viewHolder.llayoutMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llayoutMark.setVisibility(View.GONE);
            }

            viewHolder.llayoutItem.setOnClickListener(new View.OnClickListener() {
                private Runnable hideMarkTask = new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.llayoutMark.setVisibility(View.GONE);
                        mAddedMarkPosition = -1;
                        notifyDataSetChanged();
                    }
                };

                @Override
                public void onClick(View v) {

                    // The first tap marks the tile and queries the device. A tap while the delete
                    // mark is visible removes the device from the group.
                    if (viewHolder.llayoutMark.getVisibility() == View.GONE) {
                        MeshCommands.sendDimQuery(device.meshAddress);

                        mAddedMarkPosition = position;
                        notifyDataSetChanged();

                        // Cancels this listener's pending hide before posting again, so each first
                        // tap restarts the full three-second window.
                        MeshState.mainHandler.removeCallbacks(hideMarkTask);
                        MeshState.mainHandler.postDelayed(hideMarkTask, 3000);
                    } else {
                        showDialog(getActivity());

                        // Mirrors the add path. The group's removeDevice runs first, and local
                        // lists and the mesh command change only after it reports success.
                        mGroup.blueMeshGroup.removeDevice(device.devId, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                showToast(error);
                                dismiss();
                            }

                            @Override
                            public void onSuccess() {
                                dismiss();
                                finishRemoveDevice();
                            }

                            // Moves the device back to the end of the candidate list by its bound
                            // position. It then sends the remove flag to the device and saves the
                            // remaining members. Both grids are redrawn, since each one changed
                            // size.
                            private void finishRemoveDevice() {
                                MeshState.mainHandler.removeCallbacks(hideMarkTask);
                                viewHolder.llayoutMark.setVisibility(View.GONE);
                                mAddedMarkPosition = -1;

                                mNoAddedGroupList.add(mAddedGroupList.get(position));
                                mAddedGroupList.remove(position);

                                // Whatever this remove takes out is then replaced by
                                // updateGroupList, which rebuilds the map from what is left in
                                // mAddedGroupList.
                                mGroup.devices.remove(device.meshAddress);
                                allocDeviceGroup(device, true);

                                updateGroupList(mAddedGroupList);

                                mAddedAdapter.notifyDataSetChanged();
                                mNotAddedAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Shares the null guard with the candidate adapter. With a group present, the count is
            // the number of devices currently in the added list.
            if (mGroup == null || mGroup.devices == null) {
                return 0;
            }
            return mAddedGroupList.size();
        }
    }
}
