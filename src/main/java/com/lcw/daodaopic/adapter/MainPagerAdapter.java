package com.lcw.daodaopic.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the main screen's tabs, one fragment a page in the order given (the order of the
 * bottom navigation's items).
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public MainPagerAdapter(List<Fragment> fragments, FragmentManager fragmentManager) {
        // Pages get setUserVisibleHint calls when they become shown or hidden.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        // The list is held as given, so changing it needs notifyDataSetChanged on this adapter.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
