/*
 * Pages order list fragments in a ViewPager, taking the page count from the fragment list and each
 * page title from the titles list at the same index.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference and parallel to titles. Titles needs at least as many entries as there are
     * fragments, or getPageTitle goes out of range.
     */
    private List<OrderListFragment> fragments;
    private ArrayList<String> titles;


    public OrderPagerAdapter(FragmentManager fm, List<OrderListFragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
