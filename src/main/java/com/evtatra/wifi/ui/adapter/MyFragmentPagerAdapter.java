/*
 * Serves pages straight from the list it is given, so page N is mFragments.get(N) and the page
 * count follows the list's size.
 */
package com.evtatra.wifi.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager pages, in the order of the list.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    public static final String TAG = "MyFragmentPagerAdapter";
    private ArrayList<Fragment> mFragments;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The caller's list is kept, not copied, so later changes to that list change the pages
        // this adapter reports.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int pos) {
        return mFragments.get(pos);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
