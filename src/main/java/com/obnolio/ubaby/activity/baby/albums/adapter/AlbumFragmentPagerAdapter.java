/*
 * Serves pager pages from two parallel caller-owned lists: the fragment and the tab title at the
 * same index make one page. Returning POSITION_NONE from getItemPosition makes every
 * notifyDataSetChanged rebuild all pages, so the lists can be changed in place and refreshed.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obnolio.ubaby.activity.baby.albums.fragment.LabelCategoryFragment;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<LabelCategoryFragment> fragments;
    private ArrayList<String> titles;
    public AlbumFragmentPagerAdapter(FragmentManager fm, List<LabelCategoryFragment> fragments, ArrayList<String> titles) {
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
        // The titles list must have an entry for every fragment index, or this get throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
