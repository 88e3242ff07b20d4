/*
 * Pager adapter that looks up both the fragment and the tab title by position in two parallel
 * lists. The page count comes from the fragment list, so the title list must have at least that
 * many entries.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obnolio.ubaby.ximalaya.XimaLaYaBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GoodsFragmentStateAdapter extends FragmentStatePagerAdapter {

    private List<XimaLaYaBaseFragment> fragments;
    private ArrayList<String> lateralListName;
    /**
     * Both lists are kept by reference, so later changes made by the caller show through getItem,
     * getPageTitle and getCount.
     */
    public GoodsFragmentStateAdapter(FragmentManager fm, List<XimaLaYaBaseFragment>  fragments,ArrayList<String>  lateralListName) {
        super(fm);
        this.fragments  =  fragments;
        this.lateralListName =  lateralListName;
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
