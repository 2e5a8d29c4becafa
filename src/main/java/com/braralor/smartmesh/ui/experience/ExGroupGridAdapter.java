/*
 * Lists mesh groups for the group section of ExLinearAdapter, with a fixed all-devices tile at row
 * 0 and one row per group after it. Groups come from the static ExLinearAdapter.mGroupArray,
 * either copied into mGroupList by refreshData or added and removed one at a time through
 * notifyData, so row n shows mGroupList entry n - 1. Each row can expand an extra action panel,
 * and only one panel is open at a time. Deleting a group removes it from both the list and the
 * shared array, then tells GroupRemoveListener so the count label can refresh.
 */
package com.braralor.smartmesh.ui.experience;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.SecondActivity;
import com.braralor.smartmesh.ui.adapter.GridViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.IconStorage;
import unnamed.MeshCommands;
import unnamed.MeshGroup;

public class ExGroupGridAdapter extends RecyclerView.Adapter {

    /**
     * When false, getItemCount reports only the all-devices tile, which collapses the section
     * without touching mGroupList.
     */
    private boolean isShowAllGroup = true;

    /**
     * Adapter position of the row whose action panel is open, or -1 when none is. Every change
     * calls notifyDataSetChanged, so the previously open row closes on the same redraw.
     */
    private int mCurrGroupPosition = -1;

    private Activity mContext;

    protected List<MeshGroup> mGroupList = new ArrayList<>();

    private GroupRemoveListener mGroupRemoveListener;

    public ExGroupGridAdapter(Activity activity) {
        mContext = activity;
    }

    public void setGroupRemoveListener(GroupRemoveListener groupRemoveListener) {
        mGroupRemoveListener = groupRemoveListener;
    }

    /**
     * Called after deleteGroup has removed a group from the shared array, so the listener sees the
     * new size.
     */
    interface GroupRemoveListener {
        void onGroupRemoved();
    }

    public synchronized void refreshData() {
        if (ExLinearAdapter.mGroupArray == null) return;
        mGroupList.clear();
        for (int i = 0; i < ExLinearAdapter.mGroupArray.size(); i++) {
            MeshGroup group = ExLinearAdapter.mGroupArray.valueAt(i);
            if (group != null) mGroupList.add(group);

        }

        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_recycler_group_details_item, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GridViewHolder vh = (GridViewHolder) holder;

        //判断是否显示item详细操作
        if (mCurrGroupPosition == position) {
            vh.mMoreContent.setVisibility(View.VISIBLE);
        } else {
            vh.mMoreContent.setVisibility(View.GONE);
        }

        vh.mOperationMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the open row's button closes it, and tapping another row moves the panel
                // there. For example, with row 2 open, a tap on row 3 sets 3, and a second tap on
                // row 3 sets -1.
                if (position == mCurrGroupPosition) {
                    mCurrGroupPosition = -1;
                } else {
                    mCurrGroupPosition = position;
                }
                notifyDataSetChanged();
            }
        });

        //判断是否是All group
        if (position == 0) {
            vh.mGroupImg.setImageResource(R.drawable.icon_all_light);
            vh.mGroupName.setText(mContext.getString(R.string.all_device));
            vh.mGroupManage.setVisibility(View.GONE);
            vh.mGroupDelete.setVisibility(View.GONE);
            vh.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", 0xFFFF);
                    intent.putExtra("name", mContext.getString(R.string.all_device));
                    intent.putExtra("is_virtual", true);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                }
            });

        } else {
            // Offset by one because row 0 is the all-devices tile, so row 1 shows the first group.
            final MeshGroup group = mGroupList.get(position - 1);
            vh.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", 0xFFFF);
                    intent.putExtra("name", mContext.getString(R.string.all_device));
                    intent.putExtra("is_virtual", true);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                    return true;
                }
            });
            // The icon file name is built from the group status, so a new group, whose status
            // addGroup sets to 0, loads "0.png".
            vh.mGroupImg.setImageBitmap(IconStorage.loadGroupIcon(mContext, group.status + ".png"));
            vh.mGroupManage.setVisibility(View.VISIBLE);
            vh.mGroupDelete.setVisibility(View.VISIBLE);

            vh.mGroupManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showToast(mContext.getString(R.string.login_remind));
                }
            });

            vh.mGroupDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the open position first keeps the panel from reappearing on the row
                    // that slides into this position after removal.
                    if (position == mCurrGroupPosition) {
                        mCurrGroupPosition = -1;
                    }

                    deleteGroup(group.localId);
                }
            });

            vh.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", 0xFFFF);
                    intent.putExtra("is_virtual", true);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                }
            });

            vh.mGroupName.setText(group.name);

            vh.mGroupOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            vh.mGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // There is always at least one row. With groups shown and N groups the count is N + 1;
        // otherwise it is 1.
        if (isShowAllGroup) {
            if (AppUtils.isEmpty(mGroupList)) {
                return 1;
            } else {
                return mGroupList.size() + 1;
            }
        } else {
            return 1;
        }
    }

    public void setAllGroup(boolean isShow) {
        isShowAllGroup = isShow;
        notifyDataSetChanged();
    }

    /**
     * type selects the change. 1 appends and animates an insert, 2 redraws the row at the group's
     * list index, 3 removes, 4 redraws everything and 5 redraws the given position. position is
     * read only by type 5.
     */
    public void notifyData(MeshGroup group, int position, int type) {
        if (mGroupList == null) return;
        switch (type) {
            case 1:
                mGroupList.add(group);
                // The +1 maps the list index to the adapter row past the all-devices tile; for
                // example, the first group added to an empty list is inserted at row 1.
                notifyItemInserted(mGroupList.indexOf(group) + 1);
                break;

            case 2:
                notifyItemChanged(mGroupList.indexOf(group));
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

    private void deleteGroup(int id) {
        // id is the group's localId, which is also its key in the shared array; an unknown id does
        // nothing.
        MeshGroup group = ExLinearAdapter.mGroupArray.get(id);
        if (group != null) {
            MeshCommands.sendGroupQuery(id, id);
            // The list entry is removed first and the array entry second. The listener runs last,
            // so showGroupNum reads the reduced array size.
            notifyData(group, -1, 3);
            ExLinearAdapter.mGroupArray.delete(id);
            if (mGroupRemoveListener != null) mGroupRemoveListener.onGroupRemoved();
        }
    }
}
