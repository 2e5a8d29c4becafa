/*
 * RecyclerView adapter for device rows in group editing, holding a device list and the activity
 * used to inflate each row. Rows use their own inner holder with the edit item's name and icon
 * views, separate from the shared DeviceViewHolder.
 */
package com.braralor.smartmesh.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.smartmesh.R;

import java.util.List;

import unnamed.MeshDevice;

public class GroupEditDeviceAdapter extends RecyclerView.Adapter {

    private List<MeshDevice> mDatas;
    private Activity mContext;

    /**
     * Keeps the given list reference rather than a copy.
     */
    public GroupEditDeviceAdapter(List<MeshDevice> mDatas, Activity mContext) {
        this.mDatas = mDatas;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored activity and the parent without attaching, leaving the
        // RecyclerView to add the row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_device_edit_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Inner holder with the same simple name as the package's DeviceViewHolder; references inside
     * this adapter resolve to this class.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView mDeviceName;
        public ImageView mDeviceIcon;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            mDeviceName = (TextView) itemView.findViewById(R.id.tv_device_edit_name);
            mDeviceIcon = (ImageView) itemView.findViewById(R.id.iv_device_edit_icon);
        }
    }

}
