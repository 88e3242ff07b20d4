/*
 * Pages over a fixed list of order-list fragments, returning the fragment and the title at the
 * same index from two lists supplied by the caller. The page count comes from the fragment list
 * alone, so the title list needs at least as many entries or getPageTitle fails with an index
 * error.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderFragmentStateAdapter extends FragmentStatePagerAdapter {
    private List<MallOrderItemFragment> fragments;
    private ArrayList<String> lateralListName;

    public OrderFragmentStateAdapter(FragmentManager fm, List<MallOrderItemFragment> fragments, ArrayList<String>titles) {
        super(fm);
        this.fragments = fragments;
        this.lateralListName=titles;
    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return lateralListName.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


}
