/*
 * Shows a three-column grid of function tiles for one mesh device or group, chosen by the
 * mesh_address intent extra. onCreateView builds the tile list once through
 * AppUtils.buildSceneItems and hands it to the inner adapter, which binds an icon and a title to
 * each tile. Tapping a tile's icon opens ThirdContentActivity with that tile's page type and the
 * same address. If setMode has marked the fragment virtual, the tap only shows a login reminder
 * toast instead.
 */
package com.braralor.smartmesh.ui.fragment.devicedetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.activity.ThirdContentActivity;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.views.DividerGridItemDecoration;

import java.util.List;

import unnamed.AppUtils;
import unnamed.DeviceTypes;
import unnamed.FunctionItem;
import unnamed.MeshState;

public class MoreFragment extends BaseFragment {

    private RecyclerView mMoreFunction;
    private int mDeviceMeshAddress;
    private List<FunctionItem> mFunctionItemList;
    /**
     * Read when an icon is tapped, not when a tile is bound, so setMode can change it after the
     * grid is shown and the next tap follows the new value.
     */
    boolean isVirtual = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_more, container, false);

        mMoreFunction = root.findViewById(R.id.more_function_list);


        // A missing extra yields 0xffff, which falls in the group range below.
        mDeviceMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xffff);

        // Addresses 1 to 0x7fff take the type of the stored device, and 0x8000 to 0xffff are
        // resolved as groups. Anything else, such as 0 or a negative value, falls back to type
        // 0xa0ff.
        if (mDeviceMeshAddress > 0 && mDeviceMeshAddress < 0x8000) {
            mFunctionItemList = AppUtils.buildSceneItems(MeshState.devices.get(mDeviceMeshAddress).type);
        } else if (mDeviceMeshAddress >= 0x8000 && mDeviceMeshAddress <= 0xffff) {

            mFunctionItemList = AppUtils.buildSceneItems(DeviceTypes.getDeviceTypeByAddress(mDeviceMeshAddress));

        } else {
            mFunctionItemList = AppUtils.buildSceneItems(0xa0ff);
        }

        mMoreFunction.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mMoreFunction.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppUtils.dpToPx(1.0), getActivity().getResources().getColor(R.color.status_bar)));
        mMoreFunction.setAdapter(new FunctionListAdapter());
        return root;
    }

    public void setMode(boolean isVirtual) {

        this.isVirtual = isVirtual;


    }

    class FunctionListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = View.inflate(getActivity(), R.layout.adapter_item_breath_view, null);
            return new FunctionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            FunctionViewHolder viewHolder = (FunctionViewHolder) holder;
            final FunctionItem item = mFunctionItemList.get(position);
            viewHolder.mIcon.setImageResource(item.iconRes);
            viewHolder.mTitle.setText(item.titleRes);

            // The listener captures this position's item, so each tap sends the page type of its
            // own tile.
            viewHolder.mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isVirtual) {

                        showToast(getActivity().getString(R.string.login_remind));
                        return;
                    }

                    Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
                    intent.putExtra("page_type", item.pageType);
                    intent.putExtra("mesh_address", mDeviceMeshAddress);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns the list size for any address, and 0 before onCreateView has built the list.
            if (mFunctionItemList != null) {
                if (mDeviceMeshAddress < 0x8000) {
                    return mFunctionItemList.size();
                } else {
                    return mFunctionItemList.size();
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Holds the title and icon views of one tile, so binding does not search the layout again.
     */
    static class FunctionViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;
        ImageView mIcon;

        FunctionViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.breath_text);
            mIcon = itemView.findViewById(R.id.breath_img);
        }
    }
}
