/*
 * Serves the home pages to a ViewPager from the list it is given, which it keeps rather than
 * copies, so the page count follows that list's size.
 */
package com.braralor.smartmesh.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.braralor.smartmesh.ui.fragment.BaseFragment;

import java.util.List;

/**
 * The home screen's pages, one fragment each, in the order MainActivity lists them.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> mFragmentList;

    public HomePagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for an item only when it holds no fragment yet for that
        // position.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
