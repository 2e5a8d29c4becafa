/*
 * Binds each song entry to a row, colouring the name of the row at mSelected and forwarding taps
 * to the listener. itemChange moves that mark and redraws every row; the adapter never changes
 * mSelected on a tap itself, so it is the listener that turns a tap into a selection.
 */
package com.braralor.smartmesh.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.smartmesh.R;

import java.util.List;

import unnamed.DeviceBean;

/**
 * The music page's song list: each row shows a song's name and singer (PlayMusicService keeps them
 * in a DeviceBean's name and devId); the playing song is marked, and a tap selects a song.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    private Context mContext;
    private List<DeviceBean> mMusicDatas;
    /**
     * -1 matches no row, so no song is marked until itemChange is called.
     */
    private int mSelected = -1;
    private ItemSelectListener mItemSelectListener;

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    public MusicAdapter(Context context, List<DeviceBean> musicDatas) {
        this.mContext = context;
        this.mMusicDatas = musicDatas;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.mItemSelectListener = listener;
    }

    /**
     * Marks the song at position as the one playing.
     */
    public void itemChange(int position) {
        mSelected = position;
        // The whole list is rebound since both the old and the new marked row need new colours.
        notifyDataSetChanged();
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_music_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder, int position) {
        DeviceBean music = mMusicDatas.get(position);
        holder.mName.setText(music.getName());
        holder.mSinger.setText(music.getDevId());
        // Example: after itemChange(2), row 2 takes status_bar and every other row white.
        holder.mName.setTextColor(mContext.getResources().getColor(position == mSelected ? R.color.status_bar : R.color.white));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemSelectListener != null) {
                    // Reads the position at tap time rather than the bound one, so the listener
                    // gets the row's current place even after items move; it can be NO_POSITION
                    // while the row is being removed.
                    mItemSelectListener.onItemSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mMusicDatas == null ? 0 : mMusicDatas.size();
    }

    static class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mSinger;

        MusicViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.music_item_name);
            mSinger = (TextView) itemView.findViewById(R.id.music_item_singer);
        }
    }
}
