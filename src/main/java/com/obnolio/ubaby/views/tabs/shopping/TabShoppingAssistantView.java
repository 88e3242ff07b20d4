/*
 * Builds a shopping tab whose categories are fetched from the server and shown as a scrollable tab
 * strip over a pager with one page per category. The request callback fills two parallel lists, of
 * beans and of names, and then builds the tabs and pages. The tab strip, the pager and a popup
 * grid of category names all select pages the same way: they move the other widgets to the
 * position and, the first time that position is reached, pass its category id to the page's
 * update. Positions already updated are kept in a shared set, so each page loads at most once. An
 * app bar offset listener switches the title bar between a titled white state when fully collapsed
 * and a transparent state otherwise.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.dayima.v2.view.scrolltab.ScrollableTabView;
import com.obnolio.dayima.v2.view.scrolltab.TextTabProvider;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.libui.mainpage.MainTabInterface;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.ShoppingSearchActivity;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the main-tab view, the click handler for the search and popup buttons, and the app bar
 * offset listener that it registers on itself.
 */
public class TabShoppingAssistantView extends LinearLayout implements MainTabInterface, View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private RelativeLayout titleBar;
    private TextView titleTxt;
    private ScrollableTabView mScrollable_tab_view;
    private NoScrollViewPager mViewapger;
    private ImageView mIvAddPupwindow;
    private PopupWindow popupWindow;
    private GridView mGridView;
    private RelativeLayout mRlTopicType;
    private TextView mTvAllKind;
    private ImageView mIvExitPupwindow;
    private ImageView mIvAddPupwindow1;
    private PagerAdapter mMPagerAdapter;
    private TextTabProvider mScrollingTabsAdapter;
    private AppBarLayout mApp_bar_layout;
    private Toolbar toolbar;
    private TextView mTabSsearch;
    private ScrollableTabView.OnTabSelectedListener mCallBack;
    public List<TabGoodsFragment> fragments;
    /**
     * Parallel to lateralListName: index i in both lists, and in views, describes the same tab.
     */
    private ArrayList<LateralTabBean> lateralList = new ArrayList<>();
    private ArrayList<String> lateralListName = new ArrayList<>();
    /**
     * Positions whose page has already been sent its category id, checked by all three selection
     * paths before calling update.
     */
    private Set<Integer> first = new HashSet<>();
    private View synthesisView;
    private View orderList;
    private View wishList;
    private View classifyList;

    public TabShoppingAssistantView(Context context) {
        super(context);
    }

    public TabShoppingAssistantView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With attachToRoot set to true, the layout's children are added directly under this
        // LinearLayout, so the findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.tab_shopping_view, this, true);
        initView();
        requestLateralData();
        initListener();
        initPopWindow();
    }

    private void initView() {
        mApp_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTabSsearch = (TextView) findViewById(R.id.right_btn);
        titleBar = (RelativeLayout) findViewById(R.id.view_titlebar);//titlebar
        titleTxt = (TextView) findViewById(R.id.center_view);//title
        mScrollable_tab_view = (ScrollableTabView) findViewById(R.id.scrollable_tab_view);
        mViewapger = (NoScrollViewPager) findViewById(R.id.main_vp_container);
        mIvAddPupwindow = (ImageView) findViewById(R.id.iv_add_pupwindow);
        mRlTopicType = (RelativeLayout) findViewById(R.id.rl_topic_type);
        mTvAllKind = (TextView) findViewById(R.id.tv_all_kind);
        mIvExitPupwindow = (ImageView) findViewById(R.id.iv_exit_pupwindow);
        mIvAddPupwindow1 = (ImageView) findViewById(R.id.iv_add_pupwindow);
        findViewById(R.id.ll_testuse_list);
        findViewById(R.id.ll_review_list);
        findViewById(R.id.ll_wish_list);
        findViewById(R.id.ll_classify_list);
        findViewById(R.id.ll_order_list);
    }

    private void initPopWindow() {
        View popView = Misc.inflate(R.layout.shopping_popup_window);
        mGridView = (GridView) popView.findViewById(R.id.grid_View);
        mGridView.setAdapter(new ShoppingGridAdapter(lateralListName));
        // Choosing a grid item selects the matching tab and page, loads that page on its first
        // visit, and closes the popup. Closing runs exitPop through the dismiss listener.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mScrollable_tab_view.selectTab(position);
                mViewapger.setCurrentItem(position);
                if (!first.contains(position)) {
                    first.add(position);
                    // Grid positions index lateralList directly because the grid lists
                    // lateralListName, which is kept parallel to it.
                    String id1 = lateralList.get(position).id;
                    views.get(position).update(id1);
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Giving the popup a background along with focus lets an outside touch or the back key
        // dismiss it on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal, whether from a grid pick, a button toggle or an outside touch, restores
        // the tab strip through exitPop.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                exitPop();
            }
        });
    }

    private void requestLateralData() {
        ArrayList<BasicNameValuePair> pairs1 = new ArrayList<>();
        pairs1.add(new BasicNameValuePair("module", "1"));
        PeriodAPI.getInstance().apiAsync("topic@indexSubject", "getLateralNavigation", pairs1, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null response builds no pager at all.
                if (null != json) {
                    parseLateralJson(json);
                    initGoodsViewPager();
                }
            }

            @Override
            public void onError(JSONObject json, ApiModel apiModel) {
                lateralList.clear();
                lateralListName.clear();
                lateralListName.add("精选");
                LateralTabBean lateralTabBean = new LateralTabBean();
                lateralTabBean.name = "精选";
                lateralList.add(lateralTabBean);
                initGoodsViewPager();
            }
        });
    }

    private void initGoodsViewPager() {
        // Tab labels are copied from the names, and the tab count comes from the bean list; the
        // two match because they are filled together.
        mScrollingTabsAdapter = new TextTabProvider(lateralListName.toArray(new String[]{}));
        mScrollable_tab_view.setAdapter(mScrollingTabsAdapter, lateralList.size());
        mScrollable_tab_view.setViewPage(0);
        // Position 0 is always a hot-sales page, even when the name list is empty. Each further
        // name gets a shopping goods page. With three server categories there are four names, so
        // the pages are one hot-sales page and three shopping pages.
        views.add(new HotSalesGoodsView(getContext()));
        int totalSize = lateralListName.size();
        for (int i = 1; i < totalSize; i++) {
            views.add(new ShoppingGoodsView(getContext()));
        }
        mMPagerAdapter = new TabPagerAdapter(views);
        mViewapger.setAdapter(mMPagerAdapter);
        // Up to six pages on each side of the current one stay attached.
        mViewapger.setOffscreenPageLimit(6);
        mViewapger.setOnPageChangeListener(new MyOnPageChangeListener());
        mCallBack = new ScrollableTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                mViewapger.setCurrentItem(position);
                if (!first.contains(position)) {
                    first.add(position);
                    String id = lateralList.get(position).id;
                    views.get(position).update(id);
                }
            }
        };
        mScrollable_tab_view.setTabCallBack(mCallBack);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the bar is expanded and becomes more negative as it collapses.
        // For a 600px app bar with a 150px toolbar, only an offset of exactly -450 counts as
        // collapsed.
        if (toolbar.getHeight() - appBarLayout.getHeight() == verticalOffset) {
            titleBar.setBackgroundResource(R.color.white);
            titleTxt.setVisibility(VISIBLE);
            titleTxt.setText("哦! 买");
        } else {
            titleBar.setBackgroundResource(R.color.transparent);
            titleTxt.setVisibility(INVISIBLE);
        }

    }

    @Override
    public void onActivate() {

    }

    /**
     * Only a non-empty data array replaces the lists. If the array is empty, the lists keep their
     * previous contents; on the first call they stay empty.
     */
    private void parseLateralJson(JSONObject json) {
        try {
            // A missing data key throws here and is caught below, so the lists are left untouched.
            JSONArray data = json.getJSONArray("data");
            int length = data.length();
            if (length > 0) {
                lateralList.clear();
                lateralListName.clear();
                // The featured entry is placed first, so server item i ends up at tab position i +
                // 1.
                lateralListName.add("精选");
                LateralTabBean lateralTabBean = new LateralTabBean();
                lateralTabBean.name = "精选";
                lateralList.add(lateralTabBean);

                for (int i = 0; i < length; i++) {
                    LateralTabBean lateralTabBean1 = new LateralTabBean();
                    JSONObject jsonObject = data.optJSONObject(i);
                    String optString = jsonObject.optString("id");
                    lateralTabBean1.id = optString;
                    String name = jsonObject.optString("name");
                    lateralTabBean1.name = name;
                    lateralListName.add(name);
                    lateralList.add(lateralTabBean1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeactivate() {
        // Removes the offset listener that initListener adds.
        mApp_bar_layout.removeOnOffsetChangedListener(this);
    }

    private void initListener() {
        mApp_bar_layout.addOnOffsetChangedListener(this);
        mIvAddPupwindow.setOnClickListener(this);
        mTabSsearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The search button opens the shopping search screen. The add button toggles the popup.
        int id = v.getId();
        if (R.id.right_btn == id) {
            Intent intent = new Intent();
            intent.setClass(getContext(), ShoppingSearchActivity.class);
            Misc.startActivity(intent);
        }
        if (R.id.iv_add_pupwindow == id) {
            // Dismissing triggers exitPop through the dismiss listener, so the tab strip is only
            // hidden while the popup is open.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                showPop();
            }
        }
    }

    private void exitPop() {
        // Restores the state that showPop changed: the tab strip and add button return, and the
        // all-kinds label and exit icon hide.
        mScrollable_tab_view.setVisibility(VISIBLE);
        mTvAllKind.setVisibility(GONE);
        mIvAddPupwindow.setVisibility(VISIBLE);
        mIvExitPupwindow.setVisibility(GONE);
    }

    private void showPop() {
        // The tab strip becomes INVISIBLE rather than GONE, so the row keeps its height while the
        // label replaces it.
        mScrollable_tab_view.setVisibility(INVISIBLE);
        mTvAllKind.setVisibility(VISIBLE);
        mIvAddPupwindow.setVisibility(GONE);
        mIvExitPupwindow.setVisibility(VISIBLE);
        // The popup opens directly below the topic-type row, with no offset.
        popupWindow.showAsDropDown(findViewById(R.id.rl_topic_type), 0, 0);
    }

    /**
     * Pages indexed by tab position, shared by the pager adapter and all selection callbacks.
     */
    final ArrayList<TabGoodsFragment> views = new ArrayList<>();
    private ArrayList<HomeGuideSubjectTitleBean> subjectTitleList = new ArrayList<>();

    /**
     * Supplies pages from the views list and caches each one by position after it is first added
     * to the pager.
     */
    private class TabPagerAdapter extends PagerAdapter {

        private ArrayList<TabGoodsFragment> pageViews;

        /**
         * Because destroyItem does nothing, a page added once stays in the pager. This map lets
         * later instantiate calls return the page without adding it again.
         */
        private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

        public TabPagerAdapter(ArrayList<TabGoodsFragment> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are returned as their own keys, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the name list, which matches pages position for position.
            return lateralListName.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {


        }

        @Override
        public Object instantiateItem(View arg0, int position) {
            View view = null;
            // Only the first request for a position adds the view to the pager; later requests
            // return the cached instance.
            if (viewMap.containsKey(position)) {
                view = viewMap.get(position);
            } else {
                view = pageViews.get(position);
                viewMap.put(position, view);
                ((ViewPager) arg0).addView(view);
            }
            return view;
        }
    }


    /**
     * Keeps the tab strip in step with the pager and loads a page the first time it becomes
     * current.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            mScrollable_tab_view.selectTab(position);
            // This is the same once-only check used by tab taps and grid picks, so a page reached
            // by any path is updated just once.
            if (!first.contains(position)) {
                first.add(position);
                String id = lateralList.get(position).id;
                views.get(position).update(id);
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
