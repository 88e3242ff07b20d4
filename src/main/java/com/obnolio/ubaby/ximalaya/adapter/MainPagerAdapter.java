/*
 * Backs a ViewPager with a list of fragments and a parallel array of titles, where each position
 * indexes both.
 */
package com.obnolio.ubaby.ximalaya.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obnolio.ubaby.ximalaya.BaseFragment;

import java.util.List;

/**
 * Pages of the Ximalaya main screen, titled by position.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;
    private String[] titles;

    public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, String[] titles) {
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
        // titles needs an entry for every fragment, because getCount uses the list size and an
        // index past the array throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
