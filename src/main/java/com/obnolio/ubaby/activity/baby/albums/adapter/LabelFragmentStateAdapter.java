/*
 * Pages a list of ThemeLabelFragments in a ViewPager, using a parallel list of names as tab
 * titles. Fragments are held by the fragment manager's state adapter, and stale pages are dropped
 * when the data set changes.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obnolio.ubaby.activity.baby.albums.fragments.ThemeLabelFragment;

import java.util.ArrayList;
import java.util.List;

public class LabelFragmentStateAdapter extends FragmentStatePagerAdapter {
    private List<ThemeLabelFragment> fragments;
    private ArrayList<String> lateralListName;

    /**
     * Both lists are held by reference and read by index, so the name list must be at least as
     * long as the fragment list.
     */
    public LabelFragmentStateAdapter(FragmentManager fm,List<ThemeLabelFragment> fragments,ArrayList<String> mInfoList) {
        super(fm);
        this.fragments=fragments;
        this.lateralListName =mInfoList;

    }
    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return lateralListName.get(position);
    }
    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public int getItemPosition(Object object) {// ViewPager刷新时会调用FragmentStatePagerAdapter的这个方法，返回POSITION_NONE会刷新TAB
        return POSITION_NONE;
    }
}
