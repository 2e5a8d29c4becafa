/*
 * Grid adapter that shows every device in MeshState.devices, reading rows by position and keying
 * changes by mesh address. A tap toggles a light's switch, and a long press opens a detail screen
 * chosen by device type and connection state. For gateway devices with network available, the long
 * press asks GatewayBindManager to bind; the answer returns through the RequestGatewayDataListener
 * callbacks, which close the waiting dialog and open the matching screen.
 */
package com.braralor.smartmesh.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.braralor.smartmesh.R;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.activity.FourActivity;
import com.braralor.smartmesh.ui.activity.SecondActivity;
import com.braralor.smartmesh.ui.interfaces.RequestGatewayDataListener;

import unnamed.AppUtils;
import unnamed.GatewayBindManager;
import unnamed.MeshCommands;
import unnamed.MeshDevice;
import unnamed.MeshState;

public class DeviceGridAdapter extends RecyclerView.Adapter implements RequestGatewayDataListener {

    private static final String TAG = "DeviceGridAdapter";
    /**
     * Action codes for refreshData(MeshDevice, int); any other value does nothing.
     */
    public static final int ADD_DEV = 1;
    public static final int UPDATE_DEV = 2;
    public static final int DEL_DEV = 3;
    private Activity mContext;

    public DeviceGridAdapter(Activity activity) {
        this.mContext = activity;

        // Registers this adapter as the bind listener, so gateway bind results come back to
        // requestSuccess and requestFail.
        GatewayBindManager.getInstance().setListener(this);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_device_details_item, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
        // Rows follow the order of MeshState.devices, so position n is its n-th value.
        final MeshDevice device = MeshState.devices.valueAt(position);
        // Status, address, brightness and type are captured at bind time; the listeners act on
        // these values until the row is bound again, such as through refreshData with UPDATE_DEV.
        final ConnectionStatus status = device.connectionStatus;
        final int address = device.meshAddress;
        final int brightness = device.brightness;
        final int type = device.type;
        deviceHolder.mDeviceIcon.setImageResource(device.iconResId);
        deviceHolder.mDeviceName.setText(device.name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playPulseAnimation(deviceHolder.mDeviceIcon);
                if (status == ConnectionStatus.OFFLINE) {
                    AppUtils.showToast(mContext.getString(R.string.offline_reminder));
                } else {
                    // The exact type 0xC100 only shows a hint that gateways are set up by long
                    // press.
                    if (type == 0xC100) {
                        AppUtils.showToast(mContext.getString(R.string.gateway_long_press_config));
                    } else if (type >> 12 == 10) {
                        if (status == ConnectionStatus.ON) {
                            MeshCommands.sendSwitch(address, false);
                        } else if (status == ConnectionStatus.OFF) {
                            MeshCommands.sendSwitch(address, true);
                        }
                    } else {
                        AppUtils.showToast(mContext.getString(R.string.can_not_operation_device));
                    }
                }
            }
        });

        deviceHolder.mClickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Matches every type from 0xC100 to 0xC1FF, so this branch covers more gateway
                // types than the exact check in the tap handler.
                if (type >> 8 == 0xC1) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        Intent intent = new Intent(mContext, SecondActivity.class);
                        intent.putExtra("mesh_address", address);
                        intent.putExtra("page_type", 17);
                        mContext.startActivity(intent);
                        // Without network the gateway screen is opened directly with page type 17
                        // and the long press reports itself as not consumed.
                        return false;
                    } else {
                        // With network the bind request is sent and a dialog shown; the result
                        // later arrives at requestSuccess or requestFail.
                        GatewayBindManager.getInstance().requestBindGateway(address);
                        AppUtils.showLoginNetworkDialog();

                    }
                } else if (type >> 12 == 10) {
                    if (status == ConnectionStatus.OFFLINE) {
                        Intent intent = new Intent(mContext, FourActivity.class);
                        intent.putExtra("mesh_address", address);
                        intent.putExtra("page_type", 2);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, SecondActivity.class);
                        intent.putExtra("mesh_address", address);
                        intent.putExtra("page_type", 1);
                        intent.putExtra("brightness", brightness);
                        mContext.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(mContext, SecondActivity.class);
                    intent.putExtra("mesh_address", address);
                    intent.putExtra("page_type", 1);
                    mContext.startActivity(intent);
                }

                return true;
            }
        });
    }


    @Override
    public int getItemCount() {
        // Returns 0 when the device collection is null, so the grid shows no rows instead of
        // failing.
        return MeshState.devices != null && MeshState.devices.size() != 0 ? MeshState.devices.size() : 0;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    public void refreshData(MeshDevice dev, int action) {
        if (MeshState.devices == null) return;
        switch (action) {
            case ADD_DEV:
                MeshState.devices.put(dev.meshAddress, dev);
                // The device is stored first so its index can be looked up for the insert notice.
                notifyItemInserted(MeshState.devices.indexOfValue(dev));
                break;
            case UPDATE_DEV:
                notifyItemChanged(MeshState.devices.indexOfValue(dev));
                break;
            case DEL_DEV:
                // The index is read before removal because the value can no longer be found once
                // it is removed.
                int indexOfValue = MeshState.devices.indexOfValue(dev);
                MeshState.devices.remove(dev.meshAddress);
                notifyItemRemoved(indexOfValue);
                break;
        }
    }

    public void requestSuccess(boolean isGatewayConnected) {

    }

    @Override
    public void requestSuccess(boolean isGatewayConnected, int meshAddress) {
        AppUtils.dismissLoginNetworkDialog();
        // Reads the device by mesh address from MeshState.devices and opens the gateway screen
        // that matches the mesh login state and the gateway connection result.
        if (TelinkLightService.Instance().isLogin() && MeshState.devices.get(meshAddress).connectionStatus != ConnectionStatus.OFFLINE) {
            if (isGatewayConnected) {
                Intent intent = new Intent(mContext, FourActivity.class);
                intent.putExtra("mesh_address", meshAddress);
                intent.putExtra("page_type", 3);
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, SecondActivity.class);
                intent.putExtra("mesh_address", meshAddress);
                intent.putExtra("page_type", 17);
                intent.putExtra("gateway_type", 0);
                mContext.startActivity(intent);
            }
        } else {
            // When not logged in to the mesh, or the device is offline, the same screen as a
            // connected gateway is opened.
            Intent intent = new Intent(mContext, FourActivity.class);
            intent.putExtra("mesh_address", meshAddress);
            intent.putExtra("page_type", 3);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void requestFail(String error) {
        // Failure only closes the waiting dialog; no screen is opened.
        AppUtils.dismissLoginNetworkDialog();
    }

}
