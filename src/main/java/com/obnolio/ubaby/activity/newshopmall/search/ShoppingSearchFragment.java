/*
 * Shows search results for one query as three swipeable tabs, each page being a
 * ShoppingSearchDataFragment built from its tab position and the query text. getFragment packs the
 * query and starting tab into the arguments, and onCreate reads them back. onCreateView finds the
 * tab strip and pager, then onViewCreated wires them together and jumps to the starting tab.
 * getCurrentIndex reports the visible tab to callers.
 */
package com.obnolio.ubaby.activity.newshopmall.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.fragments.BaseFragment;
import com.obnolio.ubaby.R;

/**
 * 搜索结果fragment
 */
public class ShoppingSearchFragment extends BaseFragment {
    private PagerSlidTabStrip pagerSlidTabStrip;
    /**
     * The page count and tab labels both come from this array, so adding a title adds a page.
     */
    private String[] titles = new String[]{"商品" , "攻略" , "妈妈经验"};
    private FragmentStatePagerAdapter adapter;
    private ViewPager viewPager;
    public static final String INDEX_STR = "indexlabkey";
    public static final String CONTENT_STR = "searchcontentstrkey";
    private String content;
    /**
     * Stays 0 (the first tab) when the fragment has no arguments.
     */
    private int index;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            content = arguments.getString(CONTENT_STR);
            index = arguments.getInt(INDEX_STR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shoppingsearchfragment, container, false);
        pagerSlidTabStrip = (PagerSlidTabStrip) rootView.findViewById(R.id.pss_search);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_search);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // onCreateView has already run here, so both views are set before initView uses them.
        initView();
    }

    private void initView() {
        pagerSlidTabStrip.setShouldExpand(true);
        pagerSlidTabStrip.setTextColor(0xff666666);
        pagerSlidTabStrip.setScrollOffset(30);
        pagerSlidTabStrip.setTabPaddingLeftRight(0);
        pagerSlidTabStrip.setDividerPadding(0); //分割线padding
        pagerSlidTabStrip.setDividerWidth(0);// 分割线的宽度
        pagerSlidTabStrip.setDividerColor(0xfffafaf0); // 分割线color
        pagerSlidTabStrip.setIndicatorColor(0xff40d9df);
        pagerSlidTabStrip.setIndicatorHeight(4);
        pagerSlidTabStrip.setDividerColor(Color.TRANSPARENT);

        // Pages are owned by this fragment's child manager, and offscreen pages may be dropped and
        // rebuilt through getItem.
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Position 0, 1 or 2 matches the titles order, and every page gets the same query
                // text.
                return ShoppingSearchDataFragment.newInstance(position,content);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
        viewPager.setAdapter(adapter);
        // The adapter must be set first because the strip reads the page count and titles from it.
        pagerSlidTabStrip.setViewPager(viewPager);
        // For example, index 2 opens the third tab; ViewPager clamps out-of-range values to the
        // valid pages.
        viewPager.setCurrentItem(index);
    }

    public static ShoppingSearchFragment getFragment(String content, int position) {
        ShoppingSearchFragment shoppingSearchFragment = new ShoppingSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_STR, content);
        bundle.putInt(INDEX_STR, position);
        shoppingSearchFragment.setArguments(bundle);
        return shoppingSearchFragment;
    }

    public int getCurrentIndex() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        // Before the view exists this reports the first tab.
        return 0;
    }
}
