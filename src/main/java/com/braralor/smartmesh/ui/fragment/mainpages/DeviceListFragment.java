/*
 * Shows the mesh devices in a list backed by LinearAdapter, with pull-to-refresh that reloads
 * sub-devices, rooms and groups and then either reconnects or refreshes notifications through the
 * hosting MainActivity. Other code pushes updates through the two notifyDataSetChanged methods and
 * refreshGroup. The two notify methods post their work to a main-looper Handler, so the adapter is
 * touched on the UI thread. The scroll listener records the latest scroll state, and the
 * no-argument refresh is skipped unless that state is idle at the time of the call.
 */
package com.braralor.smartmesh.ui.fragment.mainpages;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braralor.smartmesh.R;
import com.braralor.smartmesh.service.TelinkLightService;
import com.braralor.smartmesh.ui.activity.MainActivity;
import com.braralor.smartmesh.ui.adapter.LinearAdapter;
import com.braralor.smartmesh.ui.fragment.BaseFragment;
import com.braralor.smartmesh.ui.interfaces.ShowRefreshDataListener;

import unnamed.AppPrefs;
import unnamed.MeshDevice;
import unnamed.MeshDeviceSync;
import unnamed.MeshState;

/**
 * des:灯的显示
 */

public class DeviceListFragment extends BaseFragment {
    private LinearAdapter mLinearAdapter;
    private RecyclerView mShowRecyclerView;

    /**
     * Last scroll state from the list's scroll listener; it starts at 0, which equals
     * RecyclerView.SCROLL_STATE_IDLE, so full refreshes pass before any scroll happens.
     */
    private int mCurrState = 0;
    /**
     * Bound to the main looper so notify calls made from any thread reach the adapter on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ShowRefreshDataListener mShowRefreshDataListener;

    public DeviceListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.recycler_device_view, container, false);
        final SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.refresh_data);
        swipeRefreshLayout.setColorSchemeColors(-4602675);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.refresh_bg);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden after a fixed 1000 ms on MeshState.mainHandler, whether or
                // not the loads below have finished.
                MeshState.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
                MeshDeviceSync.getInstance().loadSubDevices();
                MeshDeviceSync.getInstance().loadRoomAndGroups();
                // A pull consumes the saved refresh flag: it is cleared once, and the listener, if
                // set, is told to dismiss its text; with no listener the flag is still cleared.
                if (AppPrefs.isRefreshData()) {
                    AppPrefs.saveRefreshData(false);
                    if (mShowRefreshDataListener != null) {
                        mShowRefreshDataListener.dismissRefreshText();
                    }
                }

                // Not logged in: auto-connect unless the service mode is 8; logged in: refresh
                // notifications instead; the cast requires the fragment to be hosted by
                // MainActivity.
                if (!TelinkLightService.Instance().isLogin()) {
                    if (TelinkLightService.Instance().getMode() != 8) {
                        ((MainActivity) getActivity()).autoConnect();
                    }
                } else {
                    ((MainActivity) getActivity()).refreshNotify();
                }
            }
        });

        mShowRecyclerView = v.findViewById(R.id.show_data);
        mShowRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLinearAdapter = new LinearAdapter(getActivity());
        Log.i("braralor", "onCreateView");
        mShowRecyclerView.setAdapter(mLinearAdapter);
        mShowRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stored so notifyDataSetChanged() can skip full refreshes while the list is
                // dragged or settling.
                mCurrState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recreates the adapter only when it is missing; this relies on mShowRecyclerView already
        // being set in onCreateView.
        if (mLinearAdapter == null) {
            mLinearAdapter = new LinearAdapter(getActivity());
            Log.i("braralor", "onResume");
            mShowRecyclerView.setAdapter(mLinearAdapter);
        }
    }

    /**
     * The scroll state is checked on the caller's thread at call time; a request made while
     * scrolling is only logged and is not replayed later, so a later call is needed to show the
     * data.
     */
    public void notifyDataSetChanged() {

        if (mCurrState == RecyclerView.SCROLL_STATE_IDLE) {
            Log.i("braralor", "State1==" + mCurrState);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("braralor", "mLinearAdapter == null" + (mLinearAdapter == null));
                    // The adapter is null before onCreateView has run, in which case the posted
                    // refresh does nothing.
                    if (mLinearAdapter == null) {
                        return;
                    }
                    mLinearAdapter.refreshData();

                }
            });
        } else {
            Log.i("braralor", "State2==" + mCurrState);
        }
    }

    public void setShowRefreshDataListener(ShowRefreshDataListener showRefreshDataListener) {
        this.mShowRefreshDataListener = showRefreshDataListener;
    }

    /**
     * Per-device update; the action is passed to the adapter unchanged, and unlike the full
     * refresh it runs whatever the scroll state.
     */
    public void notifyDataSetChanged(final MeshDevice device, final int action) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLinearAdapter == null) {
                    return;
                }
                mLinearAdapter.refreshData(device, action);
            }
        });
    }

    /**
     * Runs directly on the caller's thread rather than through mHandler.
     */
    public void refreshGroup() {
        if (mLinearAdapter != null) {
            mLinearAdapter.refreshGroup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void scrollToTop() {
        // Before the view is created there is no list, so the call does nothing.
        if (mShowRecyclerView != null) {
            mShowRecyclerView.smoothScrollToPosition(0);
        }
    }


}
