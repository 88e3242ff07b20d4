/*
 * Builds the pages of a user's profile ViewPager and links them to a sliding tab strip. init picks
 * the page set: home and topic always, then diary on the viewer's own profile, or knowledge plus a
 * product page (when the showProduct flag is "1") on someone else's. The manager records the
 * selected page so that refreshCurrentTab can scroll it to the top, and it logs an analytics event
 * for each selected tab. The constructor must be followed by init before refreshCurrentTab or
 * setHomeData, which need the page list and home tab that init creates.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;

import java.util.ArrayList;
import java.util.List;

public class SelfTabManager {


    private PagerSlidTabStrip  tabStrip;
    private ViewPager viewPager;
    private List<View> tabViews;
    private String targetOpenId;
    private String targetUserName;
    /**
     * Null until init runs; setHomeData dereferences it.
     */
    public SelfHomeTabView homeTab;
    private SelfTopicTabView topicTab;
    /**
     * Created only for someone else's profile; productTab is built there even when its page is
     * left out.
     */
    private SelfKnowledgeTabView knowledgeTab;
    private SelfDiaryTabView diaryTab;
    private SelfProductTabView productTab;

    private boolean isMine;
    private int relation;


    /**
     * Title arrays are indexed by page position, and their lengths match the page counts init can
     * build: 3 for the own profile, 4 for others with products, 3 for others without.
     */
    private String[] titlesMine = {"", "", ""};
    private String[] titlesWithProduct = {"", "", "", ""};
    private String[] titlesDefault = {"", "", ""};

    /**
     * This list is given to the home tab at construction; setHomeData passes its own list to
     * updateItems instead.
     */
    private List<ViewStateProvider> dataList = new ArrayList<>();

    private boolean showProduct = false;

    /**
     * Starts at 0, the pager's first page, and changes only through the pager listener in
     * setupTabs.
     */
    private int currentPage = 0;

    public SelfTabManager(PagerSlidTabStrip tabStrip, ViewPager viewPager, String targetOpenId, String targetUserName){
         this.tabStrip = tabStrip;
        this.viewPager = viewPager;
        this.targetOpenId = targetOpenId;
        this.targetUserName = targetUserName;
    }


    public void init(Context context, boolean isMine,String showProduct, int relation){
        tabViews = new ArrayList<>();
        this.isMine = isMine;
        this.relation = relation;
        // Only the exact string "1" turns the product page on; null, empty or any other value
        // turns it off, and the else branch also resets the flag if init runs again.
        if(!TextUtils.isEmpty(showProduct) && showProduct.equals("1")){
            this.showProduct = true;
        }else{
            this.showProduct = false;
        }
        homeTab = new SelfHomeTabView(context, null, dataList, isMine);
        homeTab.setRelation(relation);
        homeTab.setTarget_openid(targetOpenId);
        homeTab.setTarget_user_name(targetUserName);
        topicTab = new SelfTopicTabView(context, null, targetOpenId);
        tabViews.add(homeTab);
        tabViews.add(topicTab);

        if(isMine){
            diaryTab = new SelfDiaryTabView(context, null, targetOpenId);
            tabViews.add(diaryTab);
        }else{
            knowledgeTab = new SelfKnowledgeTabView(context, null, targetOpenId);
            productTab = new SelfProductTabView(context, null, targetOpenId);
            tabViews.add(knowledgeTab);
            if (this.showProduct) {
                tabViews.add(productTab);
            }
        }
        // This must run after tabViews is filled, because the adapter's page count and pages are
        // read from it.
        setupTabs();
    }

    public void refreshCurrentTab(){
        // The guard avoids an index error on an empty list. The cast requires every page to extend
        // SelfTabBaseView.
        if(tabViews.size() > 0)
            ((SelfTabBaseView)tabViews.get(currentPage)).scrollToTop(0);
    }

    public void setupTabs() {
        viewPager.setAdapter(new TabPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage matching the visible page, so refreshCurrentTab scrolls the
                // right view.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        tabStrip.setTextColor(0xff666666);
        tabStrip.setScrollOffset(30);
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setDividerPadding(0);
        tabStrip.setDividerWidth(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0xfffafaf0);
        tabStrip.setIndicatorColor(0xff40d9df);
        tabStrip.setIndicatorHeight(4);

        // Attaching the pager lets the strip read page titles from TabPagerAdapter.getPageTitle.
        tabStrip.setViewPager(viewPager);
        tabStrip.setDividerColor(0);

        //设置点击监听同时统计， 和上面的不冲突
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 2 stands for the diary tab on the own profile and the knowledge tab
                // otherwise; position 3 exists only when the product page was added.
                switch (position){
                    case 0:
                        PageTracker.getInstance().track("SelfZoneTabActivity", PageTracker.TrackEvent.MeZone_Navigation_Homepage.toKey());
                        break;
                    case 1:
                        PageTracker.getInstance().track("SelfZoneTabActivity", PageTracker.TrackEvent.MeZone_Navigation_Topic.toKey());
                        break;
                    case 2:
                        if(isMine){
                            PageTracker.getInstance().track("SelfZoneTabActivity", PageTracker.TrackEvent.MeZone_Navigation_Diary.toKey());
                        }else{
                            PageTracker.getInstance().track("SelfZoneTabActivity", PageTracker.TrackEvent.MeZone_Navigation_Knowledge.toKey());
                        }
                        break;
                    case 3:
                        PageTracker.getInstance().track("SelfZoneTabActivity", PageTracker.TrackEvent.MeZone_Navigation_Product.toKey());
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setHomeData(List<ViewStateProvider> dataList){
        homeTab.updateItems(dataList);
    }


    class TabPagerAdapter extends PagerAdapter {
        public TabPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Always 3 or 4, because init adds home, topic and then either diary or knowledge,
            // plus an optional product page.
            return tabViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Chooses the array that matches the page set init built, so the position stays in
            // bounds; for example, another user with products has 4 pages and titlesWithProduct
            // has 4 entries.
            return isMine? titlesMine[position]: (showProduct? titlesWithProduct[position] : titlesDefault[position]);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(tabViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(tabViews.get(position));
            return tabViews.get(position);
        }
    }
}
