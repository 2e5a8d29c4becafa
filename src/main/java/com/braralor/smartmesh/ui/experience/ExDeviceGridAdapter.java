/*
 * Shows mesh devices as a grid of icon-and-name tiles inside the device section of
 * ExLinearAdapter. refreshData copies the non-null values of a SparseArray into an ordered list
 * and redraws, and onBindViewHolder then reads each device at its list position. A tap flips the
 * device between ON and OFF in place and redraws the whole grid. A long press opens SecondActivity
 * with that device's mesh address.
 */
package com.braralor.smartmesh.ui.experience;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.SecondActivity;
import com.braralor.smartmesh.ui.adapter.DeviceViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.MeshDevice;

public class ExDeviceGridAdapter extends RecyclerView.Adapter {
    private static final String TAG = "ExDeviceGridAdapter";

    private Activity mContext;
    /**
     * Filled only by refreshData, in the SparseArray's key order; never null, since the
     * constructor creates it.
     */
    private List<MeshDevice> mDeviceList;

    public ExDeviceGridAdapter(Activity activity) {
        mContext = activity;
        mDeviceList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_device_details_item, parent, false);

        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
        final MeshDevice device = mDeviceList.get(position);
        if (device == null) return;

        // Status, address and brightness are captured at bind time and the listeners below use
        // these copies. They stay current because every tap ends in notifyDataSetChanged, which
        // rebinds the tile.
        final ConnectionStatus status = device.connectionStatus;
        final int meshAddress = device.meshAddress;
        final int brightness = device.brightness;

        deviceHolder.mDeviceIcon.setImageResource(device.iconResId);
        deviceHolder.mDeviceName.setText(device.name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playPulseAnimation(deviceHolder.mDeviceIcon);
                // Only ON and OFF toggle. Any other status, such as OFFLINE, leaves the device
                // unchanged, but the tile still pulses and the grid still redraws.
                if (status == ConnectionStatus.ON) {
                    device.connectionStatus = ConnectionStatus.OFF;
                } else if (status == ConnectionStatus.OFF) {
                    device.connectionStatus = ConnectionStatus.ON;
                }

                device.refresh();
                notifyDataSetChanged();
            }
        });

        deviceHolder.mClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Both branches open the same screen with the same extras; the brightness extra is
                // added only when the device is not OFFLINE.
                if (status == ConnectionStatus.OFFLINE) {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", meshAddress);
                    intent.putExtra("is_virtual", true);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", meshAddress);
                    intent.putExtra("is_virtual", true);
                    intent.putExtra("page_type", 1);
                    intent.putExtra("brightness", brightness);
                    mContext.startActivity(intent);

                }
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        if (mDeviceList == null || mDeviceList.size() == 0) {
            return 0;
        }
        return mDeviceList.size();
    }

    public void refreshData(SparseArray<MeshDevice> devices) {
        if (devices == null) {
            return;
        }
        // The list is rebuilt from scratch, so a device missing from the new array disappears; a
        // null array leaves the current tiles as they are.
        mDeviceList.clear();

        for (int i = 0; i < devices.size(); i++) {
            MeshDevice device = devices.valueAt(i);
            if (device != null) mDeviceList.add(device);
        }

        notifyDataSetChanged();
    }

}
