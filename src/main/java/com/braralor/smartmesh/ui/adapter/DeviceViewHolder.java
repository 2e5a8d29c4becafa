/*
 * Holds the icon, name and click area of one device grid row, looked up once per holder so binding
 * does not search the layout again.
 */
package com.braralor.smartmesh.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braralor.smartmesh.R;

public class DeviceViewHolder extends RecyclerView.ViewHolder {


    public ImageView mDeviceIcon;
    public TextView mDeviceName;
    /**
     * DeviceGridAdapter puts its long-press listener on this area, while its tap listener goes on
     * the whole row.
     */
    public LinearLayout mClickArea;

    public DeviceViewHolder(View itemView) {
        super(itemView);
        mDeviceIcon = (ImageView) itemView.findViewById(R.id.iv_device_icon);
        mDeviceName = (TextView) itemView.findViewById(R.id.tv_device_name);
        mClickArea = (LinearLayout) itemView.findViewById(R.id.llayout_click_area);
    }
}
