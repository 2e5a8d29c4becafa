/*
 * Builds a two-section list: position 0 is a group section that hosts a GroupGridAdapter in a
 * vertical list, and position 1 is a device section that hosts a DeviceGridAdapter in a
 * three-column grid. Both child adapters are created on first bind and reused afterwards. The
 * count labels of the bound holders are kept in mGroupNum and mDevNum so later refreshes can
 * rewrite them. New groups take the first free address from 32785 to 32984, are created through
 * MeshState.blueMeshInstance, and are then stored in GroupDao and MeshState.groups.
 */
package com.braralor.smartmesh.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.application.SmartMeshApplication;
import com.braralor.smartmesh.views.DividerGridItemDecoration;

import unnamed.AppUtils;
import unnamed.GroupDao;
import unnamed.MeshDevice;
import unnamed.MeshGroup;
import unnamed.MeshState;

public class LinearAdapter extends RecyclerView.Adapter {

    private static final String TAG = "LinearAdapter";
    private Activity mContext;

    /**
     * Created the first time row 0 is bound and kept for later binds, so the nested list keeps its
     * data and expanded row when the section is rebound; the device adapter below follows the same
     * rule for row 1.
     */
    private GroupGridAdapter mGroupGridAdapter;
    private DeviceGridAdapter mDeviceGridAdapter;
    /**
     * Device row count label captured at bind time, in the same bind that creates
     * mDeviceGridAdapter, so refresh methods that first check that adapter for null can write to
     * it.
     */
    private TextView mDevNum;
    private TextView mGroupNum;
    /**
     * Created once, and only the bind that creates it adds it to the nested list, so repeated
     * binds do not stack extra spacing.
     */
    private DividerGridItemDecoration mDividerGridItemDecoration;

    public LinearAdapter(Activity context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LinearItemViewHolder(LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.adapter_recycler_linear_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        //Get item view holder
        final LinearItemViewHolder itemHolder = (LinearItemViewHolder) holder;
        switch (position) {
            case 0:
                itemHolder.mTvItemTile.setText(SmartMeshApplication.getApp().getString(R.string.group));
                itemHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                if (mGroupGridAdapter == null) {
                    mGroupGridAdapter = new GroupGridAdapter(mContext);
                }
                itemHolder.mMoreArrow.setVisibility(View.VISIBLE);
                itemHolder.mAddGroup.setVisibility(View.VISIBLE);
                // Both positions use one holder layout, so each case sets the arrow, add button
                // and reminder text explicitly; the reminder shows only in the device section.
                itemHolder.mReminderText.setVisibility(View.GONE);

                if (mDividerGridItemDecoration == null) {
                    mDividerGridItemDecoration = new DividerGridItemDecoration(
                            mContext, (int) AppUtils.dpToPx(5), 0, false);
                    itemHolder.mRecyclerView.addItemDecoration(mDividerGridItemDecoration);
                }
                //show groups data
                mGroupNum = itemHolder.mShowDeviceNum;
                // mGroupNum must be assigned before showGroupNum writes to it.
                showGroupNum();
                itemHolder.mRecyclerView.setAdapter(mGroupGridAdapter);

                if (mGroupGridAdapter != null) {
                    mGroupGridAdapter.refreshData();
                }

                // Set again on every bind, replacing the previous listener, so the count after a
                // deletion goes to the most recently bound group label.
                mGroupGridAdapter.setGroupRemoveListener(new GroupGridAdapter.GroupRemoveListener() {
                    @Override
                    public void onGroupRemoved() {
                        showGroupNum();
                    }
                });

                itemHolder.mAddGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addGroup();
                        // A collapsed list is expanded by a simulated arrow click, so the new group
                        // can be seen.
                        if (itemHolder.isCollapsed) {
                            itemHolder.mMoreArrow.performClick();
                        }
                    }
                });

                itemHolder.mMoreArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isCollapsed starts false while GroupGridAdapter starts out showing all
                        // groups, so the first click collapses the list to rotation 0 with only
                        // the all-devices row, and the next click rotates to 180 and shows every
                        // group again.
                        if (itemHolder.isCollapsed) {
                            v.setRotation(180);
                            if (mGroupGridAdapter != null) {
                                mGroupGridAdapter.setAllGroup(true);
                            }
                        } else {
                            v.setRotation(0);
                            if (mGroupGridAdapter != null) {
                                mGroupGridAdapter.setAllGroup(false);
                            }
                        }
                        itemHolder.isCollapsed = !itemHolder.isCollapsed;
                    }
                });
                break;
            case 1:
                itemHolder.mTvItemTile.setText(SmartMeshApplication.getApp().getString(R.string.device));
                itemHolder.mMoreArrow.setVisibility(View.GONE);
                itemHolder.mAddGroup.setVisibility(View.GONE);
                itemHolder.mReminderText.setVisibility(View.VISIBLE);

                mDevNum = itemHolder.mShowDeviceNum;
                if (MeshState.devices != null) {
                    // Written as a dash followed by the count, so 7 devices give "— 7"; the label
                    // is hidden when the count is zero.
                    itemHolder.mShowDeviceNum.setText("\u2014 " + MeshState.devices.size());
                    itemHolder.mShowDeviceNum.setVisibility(MeshState.devices.size() == 0 ? View.GONE : View.VISIBLE);
                }
                itemHolder.mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                itemHolder.mRecyclerView.setItemAnimator(null);
                if (mDeviceGridAdapter == null) {
                    mDeviceGridAdapter = new DeviceGridAdapter(mContext);
                }
                itemHolder.mRecyclerView.setAdapter(mDeviceGridAdapter);
                break;
        }

    }

    /**
     * Depends on mGroupNum having been set by binding row 0, and does nothing while
     * MeshState.groups is null; the label shows a dash and the count and is hidden at zero.
     */
    private void showGroupNum() {
        if (MeshState.groups != null) {
            mGroupNum.setText("\u2014 " + MeshState.groups.size());
            mGroupNum.setVisibility(MeshState.groups.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at two sections, group then device, matching the two cases in onBindViewHolder.
        return 2;
    }

    /**
     * The chosen name and address are kept in fields so the asynchronous success callback can
     * build the stored group from them; each addGroup call resets them first.
     */
    private String groupName = "";
    private int groupMeshAddress = 0;

    private void addGroup() {
        groupName = "";
        groupMeshAddress = 0;
        // pick the first free group address
        for (int address = 32785; address < 32985; address++) {
            if (null == MeshState.groups.get(address)) {
                groupMeshAddress = address;
                groupName = mContext.getString(R.string.single_group) + (address - 32784);
                break;
            }
        }

        // Both values keep their reset state when every address is taken, so no request is sent.
        if (TextUtils.isEmpty(groupName) || groupMeshAddress == 0) {
            AppUtils.showToast("sorry, your groups number too much!!!");
            return;
        }

        AppUtils.showLoginNetworkDialog();
        // The address is sent as hexadecimal text, so 32785 becomes "8011".
        MeshState.blueMeshInstance.addGroup(groupName, "", Integer.toHexString(groupMeshAddress),
                new IAddGroupCallback() {
                    @Override
                    public void onSuccess(long groupId) {
                        // The new group gets status 0, an empty device map and a cloud group
                        // object for the returned id, and is saved by GroupDao and put into
                        // MeshState.groups under its local address.
                        MeshGroup group = new MeshGroup();
                        group.localId = groupMeshAddress;
                        group.groupId = groupId;
                        group.name = groupName;
                        group.status = 0;
                        group.devices = new SparseArray<>();
                        group.blueMeshGroup = TuyaBlueMesh.newMeshGroupInstance(groupId);
                        GroupDao.getInstance().insertGroup(group);
                        MeshState.groups.put(group.localId, group);
                        // The list refresh and count update are posted through
                        // MeshState.mainHandler rather than run inside the callback, while the
                        // dialog is dismissed directly.
                        MeshState.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mGroupGridAdapter != null) {
                                    mGroupGridAdapter.refreshData();
                                }
                                showGroupNum();
                            }
                        });

                        AppUtils.dismissLoginNetworkDialog();
                    }

                    @Override
                    public void onError(String code, String message) {
                        AppUtils.showToast(message);
                        AppUtils.dismissLoginNetworkDialog();
                    }
                });

    }

    /**
     * Refreshes the device grid and its count; before row 1 has been bound there is no device
     * adapter, so only a log line is written.
     */
    public void refreshData() {
        if (mDeviceGridAdapter != null) {
            mDeviceGridAdapter.refreshData();
            if (MeshState.devices != null) {
                mDevNum.setText("\u2014 " + MeshState.devices.size());
                mDevNum.setVisibility(MeshState.devices.size() == 0 ? View.GONE : View.VISIBLE);
            }
        } else {
            Log.i("braralor", "refresh data null");
        }
    }

    /**
     * Passes one device change to the device grid, then rewrites the count; ignored for a null
     * device or before row 1 has been bound.
     */
    public void refreshData(MeshDevice device, int action) {
        if (device != null && mDeviceGridAdapter != null) {
            mDeviceGridAdapter.refreshData(device, action);
            mDevNum.setText("\u2014 " + MeshState.devices.size());
            mDevNum.setVisibility(MeshState.devices.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Rebinds both sections, which also rewrites the group count, then reloads the group list from
     * MeshState.groups; nothing happens before row 0 has been bound.
     */
    public void refreshGroup() {
        if (mGroupGridAdapter != null) {
            notifyDataSetChanged();
            mGroupGridAdapter.refreshData();
        }
    }

    //Linear item view holder
    class LinearItemViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mRecyclerView;
        private ImageView mMoreArrow;
        private View mAddGroup;
        private TextView mTvItemTile;
        private TextView mShowDeviceNum;
        private TextView mReminderText;
        /**
         * Starts false. It flips on each arrow click.
         */
        private boolean isCollapsed = false;

        LinearItemViewHolder(View itemView) {
            super(itemView);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.specific_data_recyclerView);
            mMoreArrow = (ImageView) itemView.findViewById(R.id.iv_more_room);
            mAddGroup = itemView.findViewById(R.id.main_item_add_group);
            mTvItemTile = (TextView) itemView.findViewById(R.id.tv_main_item_title);
            mShowDeviceNum = (TextView) itemView.findViewById(R.id.tv_current_num);
            mReminderText = (TextView) itemView.findViewById(R.id.item_reminder_text);
        }
    }
}
