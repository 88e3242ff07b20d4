/*
 * Builds the tabbed profile pages for one target user, given by openid and name. The constructor
 * only stores the pager, the tab strip and the target. initTabView creates the home and topic
 * tabs. It then adds a diary tab for personal accounts, or a knowledge tab for other accounts plus
 * a product tab when the product flag is "1". Finally it wires the ViewPager and the tab strip.
 * onViewClick and updateNotifyDataChange depend on objects made in initTabView, so that method
 * must run first. A pager listener records the selected page so onViewClick can scroll that tab to
 * the top, and a tab strip listener sends one analytics event per page position.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人 ,或公司 公共部分
 */
public class SelfUserView {

    /**
     * The order of this list is the page order, and the title arrays below are read by the same
     * index.
     */
    private List<View> views;
    private ViewPager viewPager;
    private PagerSlidTabStrip mPagerSlidingTabStrip;
    /**
     * The title arrays are indexed by page position and match the tab lists initTabView builds:
     * three personal tabs, four company tabs with products, or three without.
     */
    private String[] personalTitles = {"主页", "帖子", "日记"};
    private String[] companyTitles = {"主页", "帖子", "知识", "商品服务"};
    private String[] companyNoProduct = {"主页", "帖子", "知识"};
    public SelfHomeTabView homeTabView;
    private SelfTopicTabView topicTabView;
    private SelfKnowledgeTabView knowledgeTabView;//知识
    private SelfDiaryTabView diaryTabView;//日記
    /**
     * The same list instance is handed to SelfHomeTabView when it is created.
     */
    private List<ViewStateProvider> homeTabList = new ArrayList<ViewStateProvider>();
    private boolean isPersonal;
    private boolean HasProduct = false;
    private SelfProductTabView productTabView; //商品服务
    /**
     * Holds the current page index; it starts at 0 and is updated by the pager's onPageSelected.
     */
    private int selectPosition = 0;
    private int relation;
    private String target_openid;
    private String target_user_name;

    /**
     * @param mPagerSlidingTabStrip
     * @param viewPager
     * @param target_openid
     * @param target_user_name
     */
    public SelfUserView(PagerSlidTabStrip mPagerSlidingTabStrip, ViewPager viewPager, String target_openid, String target_user_name) {
        this.mPagerSlidingTabStrip = mPagerSlidingTabStrip;
        this.viewPager = viewPager;
        this.target_openid = target_openid;
        this.target_user_name = target_user_name;
    }

    /**
     * @param context         Context
     * @param isPersonal      是否个人
     * @param isHasProduct    是否有商品
     * @param relation
     */
    public void initTabView(Context context, boolean isPersonal, String isHasProduct, int relation) {
        // Each call starts a new list and creates new tab views.
        views = new ArrayList<View>();
        this.isPersonal = isPersonal;
        this.relation = relation;
        // Only the exact string "1" turns the product tab on; null, empty or any other value
        // leaves it off.
        if (!TextUtils.isEmpty(isHasProduct) && isHasProduct.equals("1")) {
            HasProduct = true;
        } else {
            HasProduct = false;
        }
        homeTabView = new SelfHomeTabView(context, null, homeTabList, isPersonal);
        homeTabView.setRelation(relation);
        homeTabView.setTarget_openid(target_openid);
        homeTabView.setTarget_user_name(target_user_name);
        topicTabView = new SelfTopicTabView(context, null, target_openid);
        views.add(homeTabView);
        views.add(topicTabView);
        if (isPersonal) {
            diaryTabView = new SelfDiaryTabView(context, null, target_openid);
            views.add(diaryTabView);
        } else {
            // For non-personal accounts productTabView is always created, but it is added as a
            // page only when HasProduct is true.
            knowledgeTabView = new SelfKnowledgeTabView(context, null, target_openid);
            productTabView = new SelfProductTabView(context, null, target_openid);
            views.add(knowledgeTabView);
            if (HasProduct) {//有商品时才显示
                views.add(productTabView);
            }
        }
        // The adapter reads views, so it is attached only after the list is complete.
        initViewPager();
    }

    public void onViewClick() {
        // This guards an empty list. The cast expects every tab view to be a SelfTabBaseView.
        if (views.size() > 0) {
            ((SelfTabBaseView) views.get(selectPosition)).scrollToTop(0);
        }
    }

    public void initViewPager() {
        viewPager.setAdapter(new MyPagerAdapter());
        // This listener only keeps selectPosition in step with the pager, for use by onViewClick.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mPagerSlidingTabStrip.setTextColor(0xff666666);
        mPagerSlidingTabStrip.setScrollOffset(30);
        mPagerSlidingTabStrip.setTabPaddingLeftRight(0);
        mPagerSlidingTabStrip.setDividerPadding(0);
        mPagerSlidingTabStrip.setDividerWidth(0);
        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip.setDividerColor(0xfffafaf0);

        mPagerSlidingTabStrip.setIndicatorColor(0xff40d9df);
        mPagerSlidingTabStrip.setIndicatorHeight(4);
        mPagerSlidingTabStrip.setViewPager(viewPager);
        mPagerSlidingTabStrip.setDividerColor(0);

        // Position 2 is the diary tab for personal accounts and the knowledge tab otherwise;
        // position 3 exists only for company accounts with products.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        UbabyAnalystics.getInstance().sendEvent(new String[]{"SelfZoneTabActivity", UbabyAnalystics.KEY_EVENT.MeZone_Navigation_Homepage.getTotalEvent()});
                        break;
                    case 1:
                        UbabyAnalystics.getInstance().sendEvent(new String[]{"SelfZoneTabActivity", UbabyAnalystics.KEY_EVENT.MeZone_Navigation_Topic.getTotalEvent()});
                        break;
                    case 2: //用户或商家
                        if (isPersonal) {
                            UbabyAnalystics.getInstance().sendEvent(new String[]{"SelfZoneTabActivity", UbabyAnalystics.KEY_EVENT.MeZone_Navigation_Diary.getTotalEvent()});
                        } else {
                            UbabyAnalystics.getInstance().sendEvent(new String[]{"SelfZoneTabActivity", UbabyAnalystics.KEY_EVENT.MeZone_Navigation_Knowledge.getTotalEvent()});
                        }
                        break;
                    case 3:
                        UbabyAnalystics.getInstance().sendEvent(new String[]{"SelfZoneTabActivity", UbabyAnalystics.KEY_EVENT.MeZone_Navigation_Product.getTotalEvent()});
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 更新首页列表数据
     */
    public void updateNotifyDataChange(List<ViewStateProvider> dataList) {
        // homeTabView exists only after initTabView has run.
        homeTabView.updateItems(dataList);
    }

    class MyPagerAdapter extends PagerAdapter {

        public MyPagerAdapter() {

        }

        @Override
        public int getCount() {
            // The page count follows the built list: 3 for personal, 4 or 3 for company.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself, so a page matches its key by identity.
            return view == obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Example: for a company without products at position 2, isPersonal is false and
            // HasProduct is false, so the title comes from companyNoProduct[2].
            return isPersonal ? personalTitles[position] : HasProduct ? companyTitles[position] : companyNoProduct[position];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

    }
}
