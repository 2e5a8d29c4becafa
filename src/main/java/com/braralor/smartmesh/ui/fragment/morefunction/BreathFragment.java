/*
 * Shows nine lighting effect presets as a three-column grid of icon-and-label tiles. Tapping a
 * tile sends a raw command to the mesh address taken from the activity intent. The payload is the
 * byte 0x0A followed by the tile's 1-based number. mBreathString and mBreathImg are parallel
 * arrays, and the tile count comes from mBreathString.
 */
package com.braralor.smartmesh.ui.fragment.morefunction;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.views.DividerGridItemDecoration;

import unnamed.AppUtils;
import unnamed.MeshCommands;

public class BreathFragment extends BaseFragment {
    /**
     * Labels in grid order; a tile's position here also sets the effect number it sends, so
     * reordering changes which effect each tile triggers.
     */
    private static final int[] mBreathString = {
            R.string.breath_rainbow,//彩虹效果
            R.string.breath_heartbeat,//心跳红
            R.string.breath_heartbeat_gs,//心跳绿
            R.string.breath_heartbeat_bs,//心跳蓝
            R.string.breath_alarm,//来电
            R.string.breath_flash,//闪烁
            R.string.breath_flash_ls,//闪光灯
            R.string.breath_green_feel,//绿源
            R.string.breath_sunset,//日落
    };
    /**
     * Icons parallel to mBreathString and needing at least as many entries, since the tile count
     * is taken from mBreathString.
     */
    private static final int[] mBreathImg = {
            R.drawable.breath_rainbow,
            R.drawable.breath_heartbeat,
            R.drawable.breath_heartbeat_gs,
            R.drawable.breath_heartbeat_bs,
            R.drawable.breath_alarm,
            R.drawable.breath_twinkle,
            R.drawable.breath_twinkle_ls,
            R.drawable.breath_green_feel,
            R.drawable.breath_sunset,
    };
    /**
     * Payload of the most recent tap, rebuilt on every tap.
     */
    private byte[] params;
    private int mMeshAddress;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to 0xFFFF when the intent has no mesh_address extra.
        mMeshAddress = getActivity().getIntent().getIntExtra("mesh_address", 0xFFFF);

        View view=inflater.inflate(R.layout.fragment_breath,container,false);
        RecyclerView showBreathMode=(RecyclerView)  view.findViewById(R.id.show_breath_mode);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        showBreathMode.setLayoutManager(new GridLayoutManager(getActivity(),3));
        // Draws 1 dp dividers between tiles in the status_bar colour.
        showBreathMode.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppUtils.dpToPx(1.0),getActivity().getResources().getColor(R.color.status_bar)));
        showBreathMode.setAdapter(new BreathAdapter());
        return view;
    }
    /**
     * Holds the icon and label views of one grid tile.
     */
    class BreathViewHolder extends RecyclerView.ViewHolder{
        ImageView mBreathImg;
        TextView mBreathText;
        BreathViewHolder(View itemView){
            super(itemView);
            mBreathImg=(ImageView)itemView.findViewById(R.id.breath_img);
            mBreathText=(TextView) itemView.findViewById(R.id.breath_text);
        }
    }

    class BreathAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=View.inflate(getActivity(),R.layout.adapter_item_breath_view,null);
            BreathViewHolder viewHolder=new BreathViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            BreathViewHolder viewHolder=(BreathViewHolder)holder;
            viewHolder.mBreathText.setText(mBreathString[position]);
            viewHolder.mBreathImg.setImageResource(mBreathImg[position]);
            viewHolder.mBreathImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playPulseAnimation(v);
                    // The effect number is position + 1, so the first tile (rainbow) sends 1 and
                    // the last (sunset) sends 9; the mask keeps only the low byte.
                    params = new byte[]{0x0A, (byte) ((position + 1) & 0xFF)};
                    MeshCommands.sendRawCommand(mMeshAddress, (byte) 0xE2, params);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mBreathString.length;
        }
    }
}
