/*
 * Supplies a view pager with the tab fragment at each position from the given list, and titles
 * each page with the name at the same index of a parallel list.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BuyFragmentStateAdapter extends FragmentStatePagerAdapter {  
    private List<TabGoodsPagerFragment> fragments;  
    private ArrayList<String> lateralListName;  
    public BuyFragmentStateAdapter(FragmentManager fm, List<TabGoodsPagerFragment> fragments,ArrayList<String> lateralListName) {  
        super(fm);  
        this.fragments = fragments;  
        this.lateralListName=lateralListName;
    }  
    @Override  
    public Fragment getItem(int position) {  
        return fragments.get(position);  
    }  
      
    
    @Override
	public CharSequence getPageTitle(int position) {
		return lateralListName.get(position);
	}

	/**
	 * The page count follows the fragment list only, so the name list needs at least as many
	 * entries or getPageTitle fails for the extra positions.
	 */
	@Override  
    public int getCount() {  
        return fragments.size();  
    }     
}
