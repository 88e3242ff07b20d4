/*
 * Provides the shopping tab's header and pager. Once inflated, it asks the server which shopping
 * sections are open and builds a pager of one or two fragments, a featured page and a brand-hall
 * page, to match. The reply selects featured only, brand only, or two tabs with either the brand
 * page or the featured page first; a request error falls back to featured only. Two alternative
 * tab bars, tabView and tab2View, serve the two orderings, and their clicks move the pager and set
 * currentIndex. brandMain and currentIndex together decide which fragment the public resume,
 * pause, refresh and stop methods reach.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeSearchActivity;
import com.obnolio.ubaby.views.tabs.goodstab.BrandMallFragment;
import com.obnolio.ubaby.views.tabs.goodstab.BrandPagerAdapter;
import com.obnolio.ubaby.views.tabs.goodstab.ShoppingTabFragment;
import com.obnolio.ubaby.ximalaya.BaseFragment;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TabShoppingAssistantView2 extends LinearLayout implements
        View.OnClickListener {

    /**
     * True when the brand page sits at position 0. It is set only by updateTabs and stays false in
     * both single-page layouts.
     */
    private boolean brandMain = false;

    /**
     * tab2View is the bar for the brand-first ordering, and tabView the bar for featured-first.
     */
    private View tab2View;
    private View tabView;

    private View searchView;
    private NoScrollViewPager viewPager;

    /**
     * Toggled by tabView clicks: firstVisibleView shows while position 0 is selected,
     * secondVisibleView while position 1 is.
     */
    private View firstVisibleView;
    private View secondVisibleView;

    private View tabOneView;
    private View tab2TwoView;
    /**
     * Toggled by tab2View clicks: tab2SecondVisibleView shows while position 0 (brand) is
     * selected, tab2FirstVisibleView while position 1 is.
     */
    private View tab2FirstVisibleView;
    private View tab2SecondVisibleView;

    BrandPagerAdapter pagerAdapter;

    ShoppingTabFragment goodsFragment;
    BrandMallFragment brandFragment;

    /**
     * Kept in step by the page listeners and the tab clicks. Because swiping is disabled, page
     * changes come only from this class.
     */
    private int currentIndex;

    /**
     * titles and fragments are parallel lists handed to BrandPagerAdapter, and every build keeps
     * them index-aligned.
     */
    private ArrayList<String> titles = new ArrayList<>();
    public List<BaseFragment> fragments = new ArrayList<>();

    public TabShoppingAssistantView2(Context context) {
        super(context);
    }

    public TabShoppingAssistantView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is attached to this view, so the lookups in initViews search its children.
        LayoutInflater.from(getContext()).inflate(R.layout.tab_shopping_assistant_view, this, true);
        initViews();
    }

    private void initViews() {
        // On Marshmallow and later, the tab_bar height is set to the status bar height. The params
        // object is changed in place before the first layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View tabBarView = findViewById(R.id.tab_bar);
            ViewGroup.LayoutParams params = tabBarView.getLayoutParams();
            params.height = StatusBarUtil.getStatusBarHeight(getContext());
        }
        this.tabView = findViewById(R.id.tab);
        this.tab2View = findViewById(R.id.tab2);
        viewPager = (NoScrollViewPager) findViewById(R.id.goodsviewPager);
        // Pages change only through tab clicks and setCurrentItem, never by swiping.
        viewPager.setNoScroll(true);
        firstVisibleView = findViewById(R.id.firstVisibleView);
        secondVisibleView = findViewById(R.id.secondVisibleView);
        tab2FirstVisibleView = findViewById(R.id.tab2FirstVisibleView);
        tab2SecondVisibleView = findViewById(R.id.tab2SecondVisibleView);

        tabOneView = findViewById(R.id.tabOneView2);
        tabOneView.setOnClickListener(this);
        findViewById(R.id.tabTwoView1).setOnClickListener(this);
        findViewById(R.id.tab2OneView1).setOnClickListener(this);
        tab2TwoView = findViewById(R.id.tab2TwoView2);


        tab2TwoView.setOnClickListener(this);
        searchView = findViewById(R.id.tab_bar_search);
        searchView.setOnClickListener(this);
        // The config request runs last, after every view it later touches has been assigned.
        loadTabConfig();
    }

    /**
     * 只有精选
     * 不展示default tab
     */
    private void showGoodsOnlyTabs() {
        // With a single page there is nothing to switch, so both tab bars are hidden.
        tabView.setVisibility(View.GONE);
        tab2View.setVisibility(View.GONE);
        titles.add("精选");
        goodsFragment = new ShoppingTabFragment();
        fragments.add(goodsFragment);
        pagerAdapter = null;
        // The view's context must resolve to an AppCompatActivity through findAppCompatActivity,
        // or this call fails.
        pagerAdapter = new BrandPagerAdapter(findAppCompatActivity(getContext()).getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Copies the selected position into currentIndex so that the tab methods follow the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }
        });
        viewPager.setCurrentItem(0);

        // Logs the featured tab as selected as soon as this layout is built, without any click.
        HashMap<String, Object> map = new HashMap<>();
        map.put("element_name", "好物精选");
        SensorsTracker.getInstance().track(map, "ClickTab");
    }

    /**
     * 只有品牌
     */
    private void showBrandOnlyTabs() {
        //只展示品牌
        tab2View.setVisibility(View.VISIBLE);
        // Brand only: tab2 is shown but its second entry is hidden, leaving just the brand entry.
        tabView.setVisibility(View.GONE);


        tab2TwoView.setVisibility(View.GONE);

        // brandMain stays false and goodsFragment stays null here, so at index 0 the non-brand
        // branch of resume and refresh falls through to brandFragment.
        titles.add("品牌殿堂");
        brandFragment = new BrandMallFragment();
        fragments.add(brandFragment);

        pagerAdapter = null;
        pagerAdapter = new BrandPagerAdapter(findAppCompatActivity(getContext()).getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }
        });
        viewPager.setCurrentItem(0);

        HashMap<String, Object> map = new HashMap<>();
        map.put("element_name", "品牌殿堂");
        SensorsTracker.getInstance().track(map, "ClickTab");
    }

    /**
     * isMain puts the brand page first, and isOne adds the second page. For example, isMain false
     * and isOne true gives titles [featured, brand] with tabView shown, its first indicator on and
     * search visible. Without isOne, the entry for the missing page is hidden in whichever bar is
     * shown.
     */
    private void updateTabs(boolean updateViewPager, boolean isMain, boolean isOne) {
        brandMain = isMain;
        if (brandMain) {
            //品牌为主
            tab2View.setVisibility(View.VISIBLE); // 展示品牌
            tabView.setVisibility(View.GONE);
            // In the brand-first bar, tab2SecondVisibleView marks position 0 as selected.
            tab2SecondVisibleView.setVisibility(View.VISIBLE);
            tab2FirstVisibleView.setVisibility(View.GONE);

            HashMap<String, Object> map = new HashMap<>();
            map.put("element_name", "品牌殿堂");
            SensorsTracker.getInstance().track(map, "ClickTab");
            if (!isOne) {
                tab2TwoView.setVisibility(GONE);
            }
        } else {
            //精选为主
            if (isOne) {
                // Search is shown for the featured-first two-tab layout; in the other case the
                // featured entry is hidden instead.
                searchView.setVisibility(VISIBLE);
            } else {
                tabOneView.setVisibility(GONE);
            }

            tabView.setVisibility(View.VISIBLE);
            tab2View.setVisibility(View.GONE);
            firstVisibleView.setVisibility(View.VISIBLE);
            secondVisibleView.setVisibility(View.GONE);
        }

        if (updateViewPager) {

            // The lists are cleared before refilling so titles and fragments stay aligned with the
            // new page order.
            fragments.clear();
            titles.clear();

            // Created before the branch so that setAutoLoad below always has a target, even when
            // the page is not added.
            goodsFragment = new ShoppingTabFragment();
            if (brandMain) {
                titles.add("品牌殿堂");
                fragments.add(brandFragment = new BrandMallFragment());
                if (isOne) {
                    //两个tab
                    titles.add("好物精选");
                    fragments.add(goodsFragment);
                }
            } else {
                //精选为主
                if (isOne) {
                    //两个tab
                    titles.add("好物精选");
                    fragments.add(goodsFragment);
                }
                titles.add("品牌殿堂");
                fragments.add(brandFragment = new BrandMallFragment());
            }

            pagerAdapter = null;
            pagerAdapter = new BrandPagerAdapter(findAppCompatActivity(getContext()).getSupportFragmentManager(), fragments, titles);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentIndex = position;
                }
            });
            viewPager.setCurrentItem(0);
            // Set directly so it is 0 even if no page-selected event fires for an item that is
            // already current.
            currentIndex = 0;

            // Keeps up to two pages on each side alive, so both pages stay in memory once created.
            viewPager.setOffscreenPageLimit(2);
            goodsFragment.setAutoLoad(true);
        } else {
            // This path only notifies the adapter, so it needs a pager built by an earlier call.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends module = PostUtil.getUbabyMode() to topic@mall isOpen. The reply is handled as
     * follows: no data object gives brand only; isOpen "0" gives featured only; isOpen "1" with
     * subjectOpen "0" gives brand only; anything else gives two tabs, brand first only when isMain
     * is "1". For example, isOpen "1", subjectOpen "1" and isMain "0" gives featured then brand. A
     * missing isOpen matches neither "0" nor "1" and ends up with two tabs.
     */
    private void loadTabConfig() {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));

        ApiClient.getInstance().requestAsync("topic@mall", "isOpen", params, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                JSONObject object = json.optJSONObject("data");
                if (object != null) {
                    if (TextUtils.equals("0", object.optString("isOpen"))) {
                        showGoodsOnlyTabs();
                    } else if (TextUtils.equals("1", object.optString("isOpen"))
                            && TextUtils.equals("0", object.optString("subjectOpen"))) {
                        showBrandOnlyTabs();
                    } else {
                        updateTabs(true, TextUtils.equals("1", object.optString("isMain")), true);
                    }
                } else {
                    showBrandOnlyTabs();
                }
            }

            @Override
            public void onError(JSONObject json, ErrorInfo errorInfo) {
                // Any request error falls back to the featured-only layout.
                showGoodsOnlyTabs();
            }
        });
    }

    /**
     * With brand first, index 0 is the brand page and index 1 the featured page; with featured
     * first, index 0 is the featured page and any other index the brand page. For example,
     * brandMain false and currentIndex 1 resumes brandFragment.
     */
    public void resumeCurrentTab() {
        if (brandMain) {
            if (currentIndex == 1 && goodsFragment != null) {
                goodsFragment.onTabResume();
            } else if (currentIndex == 0 && brandFragment != null) {
                brandFragment.onTabResume();
            }
        } else {
            if (currentIndex == 0 && goodsFragment != null) {
                goodsFragment.onTabResume();
            } else if (brandFragment != null) {
                brandFragment.onTabResume();
            }
        }
    }

    /**
     * Only the featured fragment receives a pause. Nothing is sent to the brand page.
     */
    public void pauseCurrentTab() {
        if (brandMain) {
            if (currentIndex == 1 && goodsFragment != null) {
                goodsFragment.onTabPause();
            }
        } else {
            if (currentIndex == 0 && goodsFragment != null) {
                goodsFragment.onTabPause();
            }
        }
    }

    /**
     * Uses the same index-to-fragment mapping as resumeCurrentTab.
     */
    public void refreshCurrentTab() {
        if (brandMain) {
            if (currentIndex == 1 && goodsFragment != null) {
                goodsFragment.refresh();
            } else if (currentIndex == 0 && brandFragment != null) {
                brandFragment.refresh();
            }
        } else {
            if (currentIndex == 0 && goodsFragment != null) {
                goodsFragment.refresh();
            } else if (brandFragment != null) {
                brandFragment.refresh();
            }
        }
    }

    /**
     * Like pauseCurrentTab, this reaches only the featured fragment.
     */
    public void stopCurrentTab() {
        if (brandMain) {
            if (currentIndex == 1 && goodsFragment != null) {
                goodsFragment.onTabStop();
            }
        } else {
            if (currentIndex == 0 && goodsFragment != null) {
                goodsFragment.onTabStop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // tabOneView2 and tabTwoView1 belong to tabView (featured first), and tab2OneView1 and
        // tab2TwoView2 to tab2View (brand first). Each click swaps its bar's indicators and jumps
        // to the page without animation. Search stays visible only while the featured page is
        // selected, and each click logs ClickTab with that page's name.
        switch (v.getId()) {

            case R.id.tabOneView2:
                secondVisibleView.setVisibility(GONE);
                firstVisibleView.setVisibility(VISIBLE);

                searchView.setVisibility(VISIBLE);
                viewPager.setCurrentItem(0, false);
                currentIndex = 0;

                HashMap<String, Object> map = new HashMap<>();
                map.put("element_name", "好物精选");
                SensorsTracker.getInstance().track(map, "ClickTab");
                break;
            case R.id.tabTwoView1:
                firstVisibleView.setVisibility(GONE);
                secondVisibleView.setVisibility(VISIBLE);

                searchView.setVisibility(GONE);
                viewPager.setCurrentItem(1, false);
                currentIndex = 1;

                HashMap<String, Object> map2 = new HashMap<>();
                map2.put("element_name", "品牌殿堂");
                SensorsTracker.getInstance().track(map2, "ClickTab");
                break;
            case R.id.tab2OneView1:
                tab2FirstVisibleView.setVisibility(GONE);
                tab2SecondVisibleView.setVisibility(VISIBLE);

                searchView.setVisibility(GONE);
                viewPager.setCurrentItem(0, false);
                currentIndex = 0;

                HashMap<String, Object> map3 = new HashMap<>();
                map3.put("element_name", "品牌殿堂");
                SensorsTracker.getInstance().track(map3, "ClickTab");
                break;
            case R.id.tab2TwoView2:
                tab2SecondVisibleView.setVisibility(GONE);
                tab2FirstVisibleView.setVisibility(VISIBLE);

                searchView.setVisibility(VISIBLE);
                viewPager.setCurrentItem(1, false);
                currentIndex = 1;

                HashMap<String, Object> map4 = new HashMap<>();
                map4.put("element_name", "好物精选");
                SensorsTracker.getInstance().track(map4, "ClickTab");
                break;

            case R.id.tab_bar_search:
                Intent intent = new Intent();
                intent.setClass(getContext(), KnowledgeSearchActivity.class);
                // Opens knowledge search with categoryIndex 3, starting it through
                // MiscUtils.startNewTask like the other entries.
                intent.putExtra("categoryIndex", 3);
                MiscUtils.startNewTask(intent);
                break;
        }
    }

    /**
     * Unwraps support-library ContextThemeWrapper layers one base context at a time until an
     * AppCompatActivity is found. For example, a wrapper around the activity resolves in one
     * recursive step. A null context or any other context type returns null.
     */
    public AppCompatActivity findAppCompatActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return findAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }
}
