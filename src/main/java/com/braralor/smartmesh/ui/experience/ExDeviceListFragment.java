/*
 * Hosts the two-section ExLinearAdapter list and exposes the entry points for device and group
 * updates. notifyDataSetChanged forwards a device array to the adapter on the UI thread, but only
 * while the list is not being scrolled. refreshGroup passes straight through to the adapter.
 */
package com.braralor.smartmesh.ui.experience;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.ui.fragment.BaseFragment;

import unnamed.MeshDevice;

public class ExDeviceListFragment extends BaseFragment {

    private RecyclerView mShowRecyclerView;
    private ExLinearAdapter mLinearAdapter;
    /**
     * Last scroll state reported by the listener below. It starts at 0, which equals
     * SCROLL_STATE_IDLE, so updates pass before any scroll has happened.
     */
    private int mCurrState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_virtual_device_list, container, false);

        mShowRecyclerView = view.findViewById(R.id.show_data);
        mShowRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLinearAdapter = new ExLinearAdapter(getActivity());
        mShowRecyclerView.setAdapter(mLinearAdapter);

        mShowRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mCurrState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void notifyDataSetChanged(final SparseArray<MeshDevice> devices) {
        // Updates arriving while the list is dragged or settling are dropped, not queued; the next
        // update after scrolling stops brings the list up to date.
        if (mCurrState == RecyclerView.SCROLL_STATE_IDLE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null after onDestroy, so a runnable posted just before destruction does
                    // nothing.
                    if (mLinearAdapter == null) {
                        return;
                    }
                    mLinearAdapter.refreshData(devices);
                }
            });
        }
    }

    public void refreshGroup() {
        if (mLinearAdapter != null) mLinearAdapter.refreshGroup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLinearAdapter = null;
    }
}
