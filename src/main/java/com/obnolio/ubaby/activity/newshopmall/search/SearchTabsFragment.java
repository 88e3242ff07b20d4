/*
 * Shows search results as three swipeable tabs, one per entry in titles, each page built by
 * ShoppingSearchDataFragment.newInstance from the tab position and the search text. newInstance
 * packs the search text and starting tab into the fragment arguments, and onCreate reads them
 * back. onCreateView finds the tab strip and pager. onViewCreated then wires them together and
 * jumps to the starting tab.
 */
package com.obnolio.ubaby.activity.newshopmall.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.base.BaseFragment;
import com.obnolio.ubaby.R;

public class SearchTabsFragment extends BaseFragment{

	private ViewPager viewPager;
	private PagerSlidTabStrip tabStrip;
    private FragmentStatePagerAdapter pagerAdapter;
	private String[] titles={"商品","攻略","妈妈经验"};
	private int startIndex;
	private String searchContent;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no arguments, searchContent stays null and startIndex stays 0, so the first tab
		// opens.
		Bundle  bundle = getArguments();
		if(bundle!=null){
			searchContent = bundle.getString("searchcontentstrkey");
			startIndex = bundle.getInt("indexlabkey");					
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.shoppingsearchfragment, container, false);
		tabStrip = (PagerSlidTabStrip) root.findViewById(R.id.pss_search);
		viewPager = (ViewPager) root.findViewById(R.id.vp_search);
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		setupTabs();
	}


	private void setupTabs() {
        tabStrip.setShouldExpand(true);
        tabStrip.setTextColor(0xff666666);
        tabStrip.setScrollOffset(30);
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setDividerPadding(0);
        tabStrip.setDividerWidth(0);
        tabStrip.setDividerColor(0xfffafaf0);
        tabStrip.setIndicatorColor(0xff40d9df);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setDividerColor(0);

        // The adapter uses the child fragment manager, so the pages belong to this fragment. The
        // page count follows titles.length, so adding a title adds a page.
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
			        return titles.length;
			}
			@Override
			public Fragment getItem(int position) {
			    return ShoppingSearchDataFragment.newInstance(position, searchContent);
			}

			@Override
			public CharSequence getPageTitle(int position) {
			    return titles[position];
			}
        };
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // ViewPager clamps an out-of-range index into 0..2; for example, an index of 1 opens the
        // second tab.
        viewPager.setCurrentItem(startIndex);
	}

	/**
	 * These argument keys must match the ones onCreate reads, or the search text and index are
	 * lost.
	 */
	public static SearchTabsFragment newInstance(String searchcontentstrkey, int index) {
		
		SearchTabsFragment fragment = new SearchTabsFragment();
		Bundle bundle=new Bundle();
		bundle.putString("searchcontentstrkey", searchcontentstrkey);
		bundle.putInt("indexlabkey", index);
		
		fragment.setArguments(bundle);
		return fragment;
	}
	public int getCurrentIndex() {	
		// Returns 0 until onCreateView has run and assigned the pager.
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}
}
