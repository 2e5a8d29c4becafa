/*
 * Holds the views of one group row, found once when the holder is created: icon, name, on and off
 * labels, control, manage and delete buttons, and the expandable detail area.
 */
package com.braralor.smartmesh.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.smartmesh.R;

public class GridViewHolder extends RecyclerView.ViewHolder{

    /**
     * Flag for the row's expanded state, false when the holder is created; holders are recycled by
     * RecyclerView, so the flag stays with the holder, not with the group shown in it.
     */
    public boolean isExpends = false;
    public View mMoreContent ;
    public ImageView mGroupImg;
    public TextView mGroupName,mGroupOpen,mGroupClose;
    public Button mGroupCtrl,mGroupManage,mGroupDelete;
    public View mOperationMore;

    public GridViewHolder(View itemView) {
        super(itemView);
        mMoreContent = itemView.findViewById(R.id.group_more_content);
        mGroupImg = (ImageView) itemView.findViewById(R.id.iv_group_icon);
        mGroupName = (TextView) itemView.findViewById(R.id.tv_group_name);
        mGroupOpen = (TextView) itemView.findViewById(R.id.group_switch_on);
        mGroupClose = (TextView) itemView.findViewById(R.id.group_switch_off);
        mGroupCtrl = (Button) itemView.findViewById(R.id.group_ctrl);
        mGroupManage = (Button) itemView.findViewById(R.id.group_manage);
        mGroupDelete = (Button) itemView.findViewById(R.id.group_delete);

        mOperationMore = itemView.findViewById(R.id.ll_group_info);
    }
}
