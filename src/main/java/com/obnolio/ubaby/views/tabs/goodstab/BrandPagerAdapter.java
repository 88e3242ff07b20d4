/*
 * Pager adapter backed by two parallel lists: fragment i is shown with title i, and the page count
 * is the number of fragments.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obnolio.ubaby.ximalaya.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BrandPagerAdapter extends FragmentStatePagerAdapter {
    private List<BaseFragment> fragments;
    private ArrayList<String> titles;

    /**
     * Both lists are kept by reference. titles needs at least as many entries as fragments,
     * because getPageTitle indexes it by the same position.
     */
    public BrandPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, ArrayList<String> titles) {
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
