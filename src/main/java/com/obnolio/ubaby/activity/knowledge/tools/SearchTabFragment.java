/*
 * Hosts seven search tabs in a ViewPager with a sliding tab strip, and passes the same search text
 * to every page. newInstance stores the query and the starting tab. onCreate reads them back, and
 * onCreateView finds the strip and pager. onViewCreated then builds the pager adapter, links the
 * strip to the pager and jumps to the stored tab. The adapter sends each tab position to its own
 * kind of result fragment.
 */
package com.obnolio.ubaby.activity.knowledge.tools;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.base.BaseFragment;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.search.ShoppingSearchDataFragment;
import com.obnolio.ubaby.ximalaya.XimalayaSearchFragment;

public class SearchTabFragment  extends BaseFragment {


    private ViewPager viewPager;
    private PagerSlidTabStrip tabStrip;
    private String searchContent;
    private FragmentStatePagerAdapter pagerAdapter;
    private int tabIndex;
    /**
     * The length of this array sets the page count, so tab positions run from 0 to 6, and the
     * routing in getItem relies on that order.
     */
    private String[] tabTitles = {"知识", "话题", "攻略", "商品", "工具", "用户", "音频"};
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            searchContent = bundle.getString("searchcontentstrkey");
            tabIndex = bundle.getInt("indexlabkey");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shoppingsearchfragment, container, false);
        tabStrip = view.findViewById(R.id.pss_search);
        viewPager = view.findViewById(R.id.vp_search);

        return view;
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
        // setDividerColor is also called above; this later call with 0 is the one that remains.
        tabStrip.setDividerColor(0);

        // Built on the child fragment manager, so the pages are nested under this fragment. The
        // state adapter may destroy off-screen pages and create them again through getItem.
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Positions 2 and 3 share one fragment class and receive 3 plus their own
                // position. Positions 0 and 1 fall to the final else, where SearchResultFragment
                // turns them into request types "4" and "3".
                if(position == 2||position == 3){
                    return ShoppingSearchDataFragment.newInstance(3,position,searchContent);
                }else if(position == 4){
                    // The tracking event fires each time the tools page is created, which can
                    // happen more than once if the adapter rebuilds it.
                    PageTracker.getInstance().onEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_Search_Tools.toKey()});
                    return SearchToolsFragment.newInstance(position, searchContent);
                }else if(position == 5){
                    return SearchResultFragment2.newInstance(position, searchContent);
                }else if(position == 6){
                    // This page receives only the search text, not its position.
                    return XimalayaSearchFragment.newInstance(searchContent);
                } else {
                    return SearchResultFragment.newInstance(position, searchContent);
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

        };
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // This runs after setViewPager, so the tab strip follows the jump to the stored tab.
        viewPager.setCurrentItem(tabIndex);

    }

    public static SearchTabFragment newInstance(String searchcontent,int index) {
        SearchTabFragment fragment = new SearchTabFragment();
        Bundle args = new Bundle();
        args.putString("searchcontentstrkey", searchcontent);
        args.putInt("indexlabkey",index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns 0 before the view exists, the same value as the first tab.
     */
    public int getCurrentTab() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }
}
