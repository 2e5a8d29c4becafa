/*
 * Builds the outer home list of exactly two rows, with groups at position 0 and devices at
 * position 1, each hosting its own nested RecyclerView. The nested ExGroupGridAdapter and
 * ExDeviceGridAdapter are created the first time their row is bound and then reused across
 * rebinds. Groups live in the static mGroupArray, which both this class and ExGroupGridAdapter
 * read and change, while the device array arrives through refreshData. Each section header shows a
 * "— N" count that is hidden when N is 0.
 */
package com.braralor.smartmesh.ui.experience;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.views.DividerGridItemDecoration;

import unnamed.AppUtils;
import unnamed.MeshDevice;
import unnamed.MeshGroup;
import unnamed.MeshState;

public class ExLinearAdapter extends RecyclerView.Adapter {

    private static final String TAG = "ExLinearAdapter";
    /**
     * Last non-null array passed to refreshData; while it is still null, the device row shows no
     * count.
     */
    private SparseArray<MeshDevice> mDevSparseArray;

    /**
     * Keyed by each group's localId. SparseArray keeps its keys sorted ascending, which addGroup
     * relies on to find the largest id.
     */
    public static SparseArray<MeshGroup> mGroupArray = new SparseArray<>();

    private String groupName = "";
    /**
     * Count labels of the two rows, captured when each row is bound. mDevNum is set in the same
     * bind that creates mDeviceGridAdapter, so it is non-null whenever refreshData gets past its
     * guard.
     */
    private TextView mDevNum, mGroupNum;

    private ExGroupGridAdapter mGroupGridAdapter;
    private ExDeviceGridAdapter mDeviceGridAdapter;

    private Activity mContext;

    private DividerGridItemDecoration mDividerGridItemDecoration;

    public ExLinearAdapter(Activity context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.adapter_recycler_linear_item, parent, false);
        return new LinearItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position alone picks the section, since both rows share one layout and one view
        // type.
        switch (position) {

            case 0:

                LinearItemViewHolder groupHolder = (LinearItemViewHolder) holder;
                groupHolder.mTvItemTile.setText(mContext.getString(R.string.group));
                groupHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                if (mGroupGridAdapter == null) {
                    mGroupGridAdapter = new ExGroupGridAdapter(mContext);
                }
                groupHolder.mMoreArrow.setVisibility(View.VISIBLE);
                groupHolder.mAddGroup.setVisibility(View.VISIBLE);
                groupHolder.mReminderText.setVisibility(View.GONE);
                // The guard adds the decoration only once; adding it on every rebind would stack
                // extra spacing on the same RecyclerView.
                if (mDividerGridItemDecoration == null) {
                    mDividerGridItemDecoration = new DividerGridItemDecoration(mContext, (int) AppUtils.dpToPx(5.0), 0, false);
                    groupHolder.mRecyclerView.addItemDecoration(mDividerGridItemDecoration);
                }


                // showGroupNum writes to mGroupNum, so the label must be assigned before the call.
                mGroupNum = groupHolder.mShowDeviceNum;
                showGroupNum();

                groupHolder.mRecyclerView.setAdapter(mGroupGridAdapter);

                // Re-copies the shared array on every bind, so the nested list matches mGroupArray
                // whenever this row is shown.
                if (mGroupGridAdapter != null)
                    mGroupGridAdapter.refreshData();

                // A fresh listener replaces the previous one on each bind and keeps the group
                // count label in step with deletions.
                mGroupGridAdapter.setGroupRemoveListener(new ExGroupGridAdapter.GroupRemoveListener() {
                    @Override
                    public void onGroupRemoved() {
                        showGroupNum();
                    }
                });

                groupHolder.mAddGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addGroup();

                        // A list collapsed to the all-devices tile is expanded, so the new group
                        // can be seen.
                        if (groupHolder.isCollapsed) groupHolder.mMoreArrow.performClick();
                    }
                });

                // isCollapsed starts false, so the first tap collapses the list with
                // setAllGroup(false). Each tap flips the flag.
                groupHolder.mMoreArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupHolder.isCollapsed) {
                            v.setRotation(180);
                            if (mGroupGridAdapter != null)
                                mGroupGridAdapter.setAllGroup(true);
                        } else {
                            v.setRotation(0);
                            if (mGroupGridAdapter != null)
                                mGroupGridAdapter.setAllGroup(false);
                        }
                        groupHolder.isCollapsed = !groupHolder.isCollapsed;
                    }
                });

                break;

            case 1:
                LinearItemViewHolder deviceHolder = (LinearItemViewHolder) holder;
                deviceHolder.mTvItemTile.setText(mContext.getString(R.string.device));
                deviceHolder.mMoreArrow.setVisibility(View.GONE);
                deviceHolder.mAddGroup.setVisibility(View.GONE);
                deviceHolder.mReminderText.setVisibility(View.VISIBLE);

                mDevNum = deviceHolder.mShowDeviceNum;
                if (mDevSparseArray != null) {
                    deviceHolder.mShowDeviceNum.setText("— " + mDevSparseArray.size());
                    deviceHolder.mShowDeviceNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
                }
                deviceHolder.mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));

                // All item animations are turned off, so the grid shows none when it is redrawn
                // with notifyDataSetChanged after every device update and every tap.
                deviceHolder.mRecyclerView.getItemAnimator().setAddDuration(0);
                deviceHolder.mRecyclerView.getItemAnimator().setChangeDuration(0);
                deviceHolder.mRecyclerView.getItemAnimator().setMoveDuration(0);
                deviceHolder.mRecyclerView.getItemAnimator().setRemoveDuration(0);
                ((SimpleItemAnimator) deviceHolder.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

                if (mDeviceGridAdapter == null) {
                    mDeviceGridAdapter = new ExDeviceGridAdapter(mContext);
                }

                deviceHolder.mRecyclerView.setAdapter(mDeviceGridAdapter);
                break;

            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return 2;
    }

    class LinearItemViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mRecyclerView;
        private ImageView mMoreArrow;
        private boolean isCollapsed = false;
        private TextView mTvItemTile, mShowDeviceNum, mReminderText;

        private View mAddGroup;

        LinearItemViewHolder(View itemView) {
            super(itemView);
            mRecyclerView = itemView.findViewById(R.id.specific_data_recyclerView);
            mMoreArrow = itemView.findViewById(R.id.iv_more_room);
            mAddGroup = itemView.findViewById(R.id.main_item_add_group);
            mTvItemTile = itemView.findViewById(R.id.tv_main_item_title);
            mShowDeviceNum = itemView.findViewById(R.id.tv_current_num);
            mReminderText = itemView.findViewById(R.id.item_reminder_text);
        }

    }

    private void showGroupNum() {
        if (mGroupArray != null) {
            // Relies on row 0 having been bound, since that is where mGroupNum is assigned.
            mGroupNum.setText("— " + mGroupArray.size());
            mGroupNum.setVisibility(mGroupArray.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void addGroup() {

        // The suffix is one more than the current count; for example, with 2 groups the new one
        // gets the single_group string with 3 appended.
        groupName = mContext.getString(R.string.single_group) + (mGroupArray.size() + 1);

        // The check runs before adding, so an array holding 200 groups still accepts one more, and
        // this method stops at 201.
        if (mGroupArray.size() > 200) {
            AppUtils.showToast("sorry, your groups number too much!!!");
            return;
        }

        final MeshGroup group = new MeshGroup();
        // Ids are negative and follow the largest id in use, e.g. the first group gets -65535 and
        // the second -65534.
        group.localId = mGroupArray.size() == 0 ? -65535 : mGroupArray.keyAt(mGroupArray.size() - 1) + 1;
        group.name = groupName;
        group.status = 0;
        group.devices = new SparseArray<>();

        // The group is in the shared array before the posted update runs, so showGroupNum already
        // counts it.
        mGroupArray.put(group.localId, group);

        // Posted to MeshState.mainHandler. There, notifyData type 1 appends the group to the
        // nested list and animates its insert at list index + 1.
        MeshState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGroupGridAdapter != null) {
                    mGroupGridAdapter.notifyData(group, -1, 1);
                }
                showGroupNum();
            }
        });
    }

    public void refreshData(SparseArray<MeshDevice> data) {
        // Until row 1 has been bound the device adapter does not exist, so the update is dropped
        // and mDevSparseArray keeps its previous value.
        if (mDeviceGridAdapter == null) return;

        if (data != null) {
            mDevSparseArray = data;
            mDeviceGridAdapter.refreshData(mDevSparseArray);
            mDevNum.setText("— " + mDevSparseArray.size());
            mDevNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void refreshGroup() {
        if (mGroupGridAdapter != null) {
            // Rebinds both outer rows first, then re-copies the shared group array into the nested
            // adapter.
            notifyDataSetChanged();
            mGroupGridAdapter.refreshData();
        }
    }

}
