/*
 * Shows mesh groups as rows in a RecyclerView. Adapter position 0 is a fixed entry that addresses
 * every device through mesh address 65535. Each later position p shows mGroupList entry p - 1,
 * which refreshData copies from the non-null values of MeshState.groups. At most one row shows its
 * extra panel, tracked by mCurrGroupPosition, and the row buttons switch lights through
 * MeshCommands, open SecondActivity with a page_type extra, or delete the group. A deletion
 * removes the group from the cloud, this list, MeshState and GroupDao, then calls
 * GroupRemoveListener.
 */
package com.braralor.smartmesh.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.activity.SecondActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.GroupDao;
import unnamed.IconStorage;
import unnamed.MeshCommands;
import unnamed.MeshGroup;
import unnamed.MeshState;

public class GroupGridAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    /**
     * When false, getItemCount reports only the fixed all-devices row, which hides every group row
     * without clearing mGroupList; it starts true and is changed through setAllGroup.
     */
    private boolean isShowAllGroup;

    /**
     * Adapter position whose extra panel is shown, or -1 when none is; it holds a position rather
     * than a group, which is why the delete button resets it when the expanded row is deleted.
     */
    private int mCurrGroupPosition = -1;
    /**
     * Optional, and called only after a successful deletion, so a listener can update anything
     * derived from MeshState.groups.
     */
    private GroupRemoveListener mGroupRemoveListener;

    public void setGroupRemoveListener(GroupRemoveListener mGroupRemoveListener) {
        this.mGroupRemoveListener = mGroupRemoveListener;
    }

    interface GroupRemoveListener {
        void onGroupRemoved();
    }

    /**
     * Holds groups only; the all-devices row is not in it, so list index i corresponds to adapter
     * position i + 1.
     */
    protected List<MeshGroup> mGroupList = new ArrayList<>();

    public GroupGridAdapter(Activity context) {
        this.isShowAllGroup = true;
        this.mContext = context;
    }

    /**
     * Rebuilds mGroupList from MeshState.groups, skipping null values, and redraws every row; when
     * MeshState.groups is null the old list and display stay as they are. Synchronized so two
     * refreshes of this adapter cannot interleave their clear and add steps.
     */
    public synchronized void refreshData(){
        if (MeshState.groups == null) {
            return;
        }
        //copy data to list
        mGroupList.clear();
        int count = MeshState.groups.size();
        MeshGroup group;
        for (int i = 0; i < count; i++) {
            group = MeshState.groups.valueAt(i);
            if (group != null) {
                mGroupList.add(group);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_recycler_group_details_item, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final GridViewHolder groupHolder = (GridViewHolder) holder;

        // Every other row is set GONE explicitly because a recycled holder keeps the visibility
        // from its previous binding.
        if (mCurrGroupPosition == position) {
            groupHolder.mMoreContent.setVisibility(View.VISIBLE);
        } else {
            groupHolder.mMoreContent.setVisibility(View.GONE);
        }

        //If click the more image, then show and hide the above group operation buttons
        groupHolder.mOperationMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open row closes it with -1, and tapping another row moves the single
                // open slot there; the full redraw collapses the previously open row as well.
                if (position == mCurrGroupPosition) {
                    mCurrGroupPosition = -1;
                } else {
                    mCurrGroupPosition = position;
                }
                notifyDataSetChanged();
            }
        });

        //Setup first group (all devices)
        if (position == 0) {
            //set group image
            groupHolder.mGroupImg.setImageResource(R.drawable.icon_all_light);
            //set group item operation
            groupHolder.mGroupManage.setVisibility(View.GONE);
            // The all-devices entry has no group to manage or delete, so these buttons are hidden
            // here and made visible again in the else branch for recycled holders.
            groupHolder.mGroupDelete.setVisibility(View.GONE);
            groupHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline guard repeated in every command handler: the action goes ahead when
                    // either TelinkLightService reports a login or MeshState.blueMeshInstance is
                    // set, and the toast appears only when both fail.
                    if (!TelinkLightService.Instance().isLogin() && (MeshState.blueMeshInstance == null)) {
                        AppUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    // 65535 is the mesh address this adapter uses for the all-devices entry;
                    // page_type 1 opens the same control page that group rows open with their own
                    // address.
                    intent.putExtra("mesh_address", 65535);
                    intent.putExtra("name", mContext.getString(R.string.all_device));
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                }
            });

            groupHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TelinkLightService.Instance().isLogin() && (MeshState.blueMeshInstance == null)) {
                        AppUtils.showToastRes(R.string.offline_reminder);
                        // Returning false leaves the long press unconsumed while offline; a press
                        // that opens the page returns true.
                        return false;
                    }

                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", 65535);
                    intent.putExtra("name", mContext.getString(R.string.all_device));
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                    return true;
                }
            });
            //set group name
            groupHolder.mGroupName.setText(mContext.getString(R.string.all_device));
            //set group operation
            groupHolder.mGroupOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin() && (MeshState.blueMeshInstance == null)) {
                        AppUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    // Switches every device at once by sending to the all-devices address instead
                    // of looping over the groups.
                    MeshCommands.sendSwitch(65535, true);
                }
            });
            groupHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin() && (MeshState.blueMeshInstance == null)) {
                        AppUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    MeshCommands.sendSwitch(65535, false);
                }
            });
        } else {
            //Setup another group
            final MeshGroup group = mGroupList.get(position - 1);
            //Long click to group detail page
            groupHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TelinkLightService.Instance().isLogin() && (MeshState.blueMeshInstance == null)) {
                        AppUtils.showToastRes(R.string.offline_reminder);
                        return false;
                    }

                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", group.localId);
                    intent.putExtra("name", group.name);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                    return true;
                }
            });
            //set group image
            groupHolder.mGroupImg.setImageBitmap(IconStorage.loadGroupIcon(mContext, group.status + ".png"));
            //set group item operation
            groupHolder.mGroupManage.setVisibility(View.VISIBLE);
            groupHolder.mGroupDelete.setVisibility(View.VISIBLE);
            // Management opens page_type 2 without a name extra, and unlike the control actions it
            // has no offline guard.
            groupHolder.mGroupManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", group.localId);
                    intent.putExtra("page_type", 2);
                    mContext.startActivity(intent);
                }
            });
            groupHolder.mGroupDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expanded marker is cleared when this row is the open one, so after
                    // removal the panel does not reappear on the row that moves into this
                    // position.
                    if (position == mCurrGroupPosition) {
                        mCurrGroupPosition = -1;
                    }
                    // deleteGroup looks the group up again by local id, so a group already missing
                    // from MeshState.groups is ignored.
                    deleteGroup(group.localId);
                }
            });

            groupHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin() && (MeshState.blueMeshInstance == null)) {
                        AppUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }

                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", group.localId);
                    intent.putExtra("name", group.name);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                }
            });
            //set group name
            groupHolder.mGroupName.setText(group.name);
            //set group operation
            groupHolder.mGroupOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin() && (MeshState.blueMeshInstance == null)) {
                        AppUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    // Sends to the group's local id, the same value passed as mesh_address when
                    // opening its pages.
                    MeshCommands.sendSwitch(group.localId, true);
                }
            });
            groupHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TelinkLightService.Instance().isLogin() && (MeshState.blueMeshInstance == null)) {
                        AppUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    MeshCommands.sendSwitch(group.localId, false);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // One row for all devices plus one per group, so three shown groups give 4; with groups
        // hidden or the list empty the count is 1, so position 0 always exists.
        if (isShowAllGroup) {
            if (AppUtils.isEmpty(mGroupList)) {
                return 1;
            }
            return mGroupList.size() + 1;
        }
        return 1;
    }

    /**
     * The item count changes with this flag, so every row is redrawn.
     */
    public void setAllGroup(boolean isShowAllGroup) {
        this.isShowAllGroup = isShowAllGroup;
        notifyDataSetChanged();
    }

    /**
     * Applies one change selected by operate: 1 appends group and inserts its row, 2 redraws its
     * row, 3 removes it and redraws everything, 4 redraws everything, and 5 redraws the given
     * adapter position. Any other code does nothing. position is read only by code 5, and codes 1
     * and 2 add one to the list index to skip the all-devices row.
     */
    public void notifyData(MeshGroup group, int position, int operate) {
        if (mGroupList != null) {
            switch (operate) {
                case 1:
                    mGroupList.add(group);
                    // indexOf returns the first equal element, so a new group appended to a list
                    // of two is found at index 2 and inserted at adapter position 3.
                    notifyItemInserted(mGroupList.indexOf(group) + 1);
                    break;
                case 2:
                    // item 0 is the "all devices" entry, so list entries are shifted by one
                    notifyItemChanged(mGroupList.indexOf(group) + 1);
                    break;
                case 3:
                    mGroupList.remove(group);
                    notifyDataSetChanged();
                    break;
                case 4:
                    notifyDataSetChanged();
                    break;
                case 5:
                    notifyItemChanged(position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the group's cloud object to dismiss the group while a progress dialog is shown; both
     * callbacks close the dialog, and on error nothing local changes and the message is shown as a
     * toast.
     */
    private void deleteGroup(final int address) {
        final MeshGroup group = MeshState.groups.get(address);
        if (group != null) {
            AppUtils.showLoginNetworkDialog();
            group.blueMeshGroup.dismissGroup(new IResultCallback() {

                @Override
                public void onError(String code, String error) {
                    AppUtils.showToast(error);
                    AppUtils.dismissLoginNetworkDialog();
                }

                @Override
                public void onSuccess() {
                    // Local cleanup runs in this order: a group query on the group's own address,
                    // removal from this adapter's list, from MeshState.groups and from the stored
                    // groups. The listener therefore counts MeshState.groups after the group is
                    // already gone.
                    MeshCommands.sendGroupQuery(address, address);
                    notifyData(group, -1, 3);
                    MeshState.groups.delete(address);
                    GroupDao.getInstance().deleteGroup(group);
                    AppUtils.dismissLoginNetworkDialog();
                    if (mGroupRemoveListener != null) {
                        mGroupRemoveListener.onGroupRemoved();
                    }
                }
            });
        }
    }
}
