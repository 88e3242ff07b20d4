/*
 * Shows a scrollable row of six text tabs over a pager holding six pages inflated from the same
 * layout. Tapping a tab starts TabFactoryGroupicList2Activity with a group id chosen by the tab's
 * position, rather than switching the pager page. bindViews has to run before setupTabsAndPager,
 * which uses both views it finds. The inner ViewListPagerAdapter adds each page to the pager once
 * and keeps it, returning the cached view on later requests.
 */
package com.obnolio.ubaby.testassistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicList2Activity;
import com.obnolio.dayima.v2.view.scrolltab.ScrollableTabView;
import com.obnolio.dayima.v2.view.scrolltab.TextTabProvider;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopAssistantActivity extends Main {
    private NoScrollViewPager viewPager;
    private ScrollableTabView tabView;
    private TextTabProvider tabAdapter;
    private ScrollableTabView.OnTabSelectedListener tabCallback;
    /**
     * Page index matches tab position; filled in setupTabsAndPager.
     */
    final ArrayList<View> pageViews = new ArrayList<View>();  //定义要切换的页面列表

    /**
     * Only ever 0 in this code, so sameTab is true just for taps on the first tab.
     */
    private int selectedTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        setupTabsAndPager();
    }

    private void bindViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.tabpager);
        tabView = (ScrollableTabView) findViewById(R.id.scrollabletabview);
    }

    private void setupTabsAndPager() {
        String[] tabs = {"二胎妈妈", "囤货交流", "家庭情感", "营养美食", "意见反馈", "活动中心"};
        tabAdapter = new TextTabProvider(tabs);
        // The tab count comes from the array, so adding or removing a title changes the tab row
        // with it.
        tabView.setAdapter(tabAdapter, tabs.length);
        tabView.setViewPage(0);
        tabCallback = new ScrollableTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // serviceCommand is always passed as false from here.
                openGroupForTab(position, false, position == selectedTab);

            }
        };
        tabView.setTabCallBack(tabCallback);

        // Each of the six tabs has a page view of its own, so the page count matches the six tabs.
        View view = MiscUtils.inflateView(R.layout.mainforumtab1);
        pageViews.add(view);
        pageViews.add(MiscUtils.inflateView(R.layout.mainforumtab1));
        pageViews.add(MiscUtils.inflateView(R.layout.mainforumtab1));
        pageViews.add(MiscUtils.inflateView(R.layout.mainforumtab1));
        pageViews.add(MiscUtils.inflateView(R.layout.mainforumtab1));
        pageViews.add(MiscUtils.inflateView(R.layout.mainforumtab1));
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // A limit of six is at least the number of pages, so every page stays within range and the
        // pager keeps all of them.
        viewPager.setOffscreenPageLimit(6);

    }

    private void openGroupForTab(int position, boolean serviceCommand, boolean sameTab) {
        Intent intent = new Intent(this, TabFactoryGroupicList2Activity.class);
        // A position outside 0 to 5 sets no group id, yet the intent is still started.
        switch (position) {
            case 0:
                intent.putExtra("interest_group_groupid", "89");
                break;
            case 1:
                intent.putExtra("interest_group_groupid", "83");
                break;
            case 2:
                intent.putExtra("interest_group_groupid", "54");
                break;
            case 3:
                intent.putExtra("interest_group_groupid", "45");
                break;
            case 4:
                intent.putExtra("interest_group_groupid", "145");
                break;
            case 5:
                intent.putExtra("interest_group_groupid", "129");
                break;

        }
        MiscUtils.startNewTask(intent);

    }


    private class ViewListPagerAdapter extends PagerAdapter {
        private List<View> views;

        /**
         * Keyed by position; a view found here is already attached, and adding it again would fail
         * because a view can have only one parent.
         */
        private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

        public ViewListPagerAdapter(List<View> list) {
            this.views = list;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Pages are the views themselves, so instantiateItem's returned object is compared
            // directly with the view.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {

            return super.getItemPosition(object);
        }

        /**
         * Views are left in the container, which is what allows instantiateItem to return a cached
         * view without adding it again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            View childView = null;
            if (viewCache.containsKey(position)) {
                childView = viewCache.get(position);
            } else {
                childView = views.get(position);
                viewCache.put(position, childView);
                ((ViewPager) container).addView(childView);
            }
            return childView;
        }
    }
}
