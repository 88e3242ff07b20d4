/*
 * Feeds a fixed list of shopping tab fragments and their titles to a view pager, with position i
 * mapping to fragment i and title i.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShoppingPagerAdapter extends FragmentStatePagerAdapter {

    private List<ShoppingTabBaseFragment> fragments;
    private ArrayList<String> titles;


    public ShoppingPagerAdapter(FragmentManager fm, List<ShoppingTabBaseFragment> fragments, ArrayList<String> titles) {
        super(fm);
        // Both lists are stored as given, not copied. The count comes from fragments, so titles
        // needs at least as many entries.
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
