/*
 * Hosts the shopping tab: a ViewPager of goods lists whose first tab, "精选", is built locally and
 * whose other tabs come from a "getFirstTypeList" request. When the fragment first becomes
 * visible, it installs the fixed tab, requests the tab list and builds the category popup. On
 * success the JSON is parsed into lateralList and lateralListName, and initGoodsViewPager grows or
 * rebuilds fragments to match, keeping the three lists index-aligned while the set first records
 * which positions have already been told to load. onActivate compares the stored "ubaby_info_mode"
 * setting with the recorded one and re-requests tabs after a mode change or a failed request. The
 * popup grid opened by the arrow offers the same tabs and selects pages through the same load-once
 * path.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.libcore.Analystics.SensorsManager;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.doctor.AnimationTools;
import com.obnolio.ubaby.activity.knowledge.KnowledgeSearchActivity;
import com.obnolio.ubaby.views.tabs.shopping.BuyFragmentStateAdapter;
import com.obnolio.ubaby.views.tabs.shopping.HotGoodsNewFragment;
import com.obnolio.ubaby.views.tabs.shopping.LateralTabBean;
import com.obnolio.ubaby.views.tabs.shopping.MallGoodsFragment2;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingGridAdapter;
import com.obnolio.ubaby.views.tabs.shopping.TabGoodsPagerFragment;
import com.obnolio.ubaby.ximalaya.XimaLaYaBaseFragment;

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

public class GoodsListFragment extends XimaLaYaBaseFragment implements View.OnClickListener {
    /**
     * Index of the current page, written by the tab strip listener and by the pager listeners;
     * showPop highlights it, and update() and setUserVisibleHint act only when it is 0.
     */
    private int mPosition;
    private View mViewTop, mViewFc;
    /**
     * Set when the tab request fails and cleared when a non-null response is handled; onActivate
     * retries while it is true.
     */
    private boolean isError = false;
    private LinearLayout mTvAllKind;
    private ImageView mIvAddPupwindow;
    private TextView mTv_background;
    private View titleBarView;
    private View headerLineView;
    private View toolbar_layout;
    private View horizontalTabsLayout;
    /**
     * Positions whose fragment has already received update(id); cleared on a rebuild so the new
     * fragments load once again.
     */
    private Set<Integer> first = new HashSet<>();
    private PopupWindow popupWindow;
    private ShoppingGridAdapter mShoppingGridAdapter;
    private PagerSlidTabStrip mPagerSlidingTabStrip;
    /**
     * Index 0 is the local "精选" entry with no id; server entries follow in response order,
     * matching lateralListName and fragments.
     */
    private List<LateralTabBean> lateralList = new ArrayList<>();
    private ArrayList<String> lateralListName = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewPager pagerHeader;
    private BuyFragmentStateAdapter buyAdapter;
    private HotGoodsNewFragment hotSalesGoodsFragment;
    /**
     * The "ubaby_info_mode" value seen at first visibility or at the last handled change, used by
     * onActivate to detect a switch.
     */
    private String lastModeType;
    /**
     * While true, a failed tab request does not enable pull-to-refresh; onActivate recomputes it
     * from the stored mode and resets it to false after acting.
     */
    private boolean needUpdate = false;

    /**
     * Pages backing the pager, handed to BuyFragmentStateAdapter; index 0 is the
     * HotGoodsNewFragment.
     */
    public List<TabGoodsPagerFragment> fragments = new ArrayList<>();

    public GoodsListFragment() {
    }


    /**
     * Only raises the flag; the reload itself happens in onActivate, which recalculates the flag
     * from the setting.
     */
    public void updateModule() {
        needUpdate = true;
    }

    @Override
    public void loadData(long id) {

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_shopping_assistantview_fragment1, container, false);
        initView(view);
        // On API 23 and later the root is padded by the status bar height so the content starts
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        }
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // Recorded before the request so a later onActivate can tell whether the mode changed
        // since the tabs were loaded.
        lastModeType = Settings.get("ubaby_info_mode");
        // The fixed tab is installed first so the pager has a page before the network answers;
        // initGoodsViewPager relies on fragments already holding it at index 0.
        setDefaultGoodsPager();
        requestLateralData(false);
        // Built last, after the default tab exists; the grid adapter is constructed with
        // lateralListName.
        initPopWindow();
    }

    private void initView(View view) {
        titleBarView = view.findViewById(R.id.topTitleView);
        mIvAddPupwindow = (ImageView) view.findViewById(R.id.iv_add_pupwindow);
        mTvAllKind = (LinearLayout) view.findViewById(R.id.ll_all_kind);
        mViewFc = view.findViewById(R.id.fl_popup_fc);
        mViewTop = view.findViewById(R.id.view_top);
        headerLineView = view.findViewById(R.id.headerLineView);
        toolbar_layout = view.findViewById(R.id.toolbar_layout);
        horizontalTabsLayout = view.findViewById(R.id.ll_topic_type);
        pagerHeader = (ViewPager) view.findViewById(R.id.goodsviewPager);
        mPagerSlidingTabStrip = (PagerSlidTabStrip) view.findViewById(R.id.pst_tabs);
        mPagerSlidingTabStrip.setTextColor(0xff666666);
        mPagerSlidingTabStrip.setScrollOffset(30);
        mPagerSlidingTabStrip.setTabPaddingLeftRight(30);
        mPagerSlidingTabStrip.setDividerPadding(0);
        mPagerSlidingTabStrip.setDividerWidth(0);
        mPagerSlidingTabStrip.setShouldExpand(false);
        mPagerSlidingTabStrip.setDividerColor(0xfffafaf0);
        mPagerSlidingTabStrip.setIndicatorColor(0xff40d9df);
        mPagerSlidingTabStrip.setIndicatorHeight(4);
        mPagerSlidingTabStrip.setTextSizeForSP(Misc.sp2px(15));
        mPagerSlidingTabStrip.setDividerColor(0);
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                // Each position loads its data once: the first selection sends a "ClickTab"
                // analytics event with the tab name and calls update with the tab's id; later
                // selections only move mPosition.
                if (!first.contains(position)) {
                    first.add(position);
                    String id = lateralList.get(position).id;
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("element_name", lateralList.get(position).name);
                    SensorsManager.getInstance().sendEvent(map, "ClickTab");
                    fragments.get(position).update(id);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeColors(0xff3cd3db);
        // Pull-to-refresh stays off until a tab request fails; setPageRefreshByError turns it on
        // and a handled response turns it off again.
        mSwipeRefreshLayout.setEnabled(false);
        view.findViewById(R.id.shopping_title_root).setOnClickListener(this);
        //popupWindow 箭头
        mIvAddPupwindow.setOnClickListener(this);
    }

    /**
     * 设置默认的精选数据
     */
    private void setDefaultGoodsPager() {
        // The local tab has a name but no id; its fragment is loaded with "0" instead.
        lateralListName.add("精选");
        LateralTabBean lateralTabBean = new LateralTabBean();
        lateralTabBean.name = "精选";
        lateralList.add(lateralTabBean);
        hotSalesGoodsFragment = HotGoodsNewFragment.newInstance();
        fragments.add(hotSalesGoodsFragment);
        buyAdapter = null;
        buyAdapter = new BuyFragmentStateAdapter(getChildFragmentManager(), fragments, lateralListName);
        pagerHeader.setAdapter(buyAdapter);
        mPagerSlidingTabStrip.setViewPager(pagerHeader);
        // A second listener on the pager itself also records the selected position.
        pagerHeader.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPosition = position;
            }
        });
        pagerHeader.setCurrentItem(0);
        hotSalesGoodsFragment.update("0");

    }

    /**
     * 初始化精选购fragment
     */
    private void initGoodsViewPager(boolean isretry) {
        // fragments holds more than the hot page only after an earlier successful load, so a later
        // response rebuilds from a fresh HotGoodsNewFragment instead of appending to the old
        // pages; e.g. 5 pages, then a response with 3 tabs, clears to 1 new hot page and adds 3.
        boolean rebuilt = fragments.size() > 1;
        if (rebuilt) {
            fragments.clear();
            first.clear();
            mPagerSlidingTabStrip.notifyDataSetChanged();
            hotSalesGoodsFragment = null;
            hotSalesGoodsFragment = HotGoodsNewFragment.newInstance();
            fragments.add(hotSalesGoodsFragment);
        }

        // Pages for indexes 1 to totalSize-1 are new MallGoodsFragment2 instances; names
        // ["精选","A","B","C"] give totalSize 4 and three added pages.
        int totalSize = lateralListName.size();
        for (int i = 1; i < totalSize; i++) {
            fragments.add(MallGoodsFragment2.newInstance());
        }

        // On a mode change or a rebuild a new adapter is installed, so the pager drops its old child
        // fragments and returns to tab 0. Otherwise the existing adapter and strip are only notified.
        if (isretry || rebuilt) {
            buyAdapter = null;
            buyAdapter = new BuyFragmentStateAdapter(getChildFragmentManager(), fragments, lateralListName);
            pagerHeader.setAdapter(buyAdapter);
            mPagerSlidingTabStrip.setViewPager(pagerHeader);
            pagerHeader.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mPosition = position;
                }
            });
            pagerHeader.setCurrentItem(0);
            hotSalesGoodsFragment.update("0");
            mPosition = 0;
        } else {
            buyAdapter.notifyDataSetChanged();
            mPagerSlidingTabStrip.notifyDataSetChanged();
        }
        // The limit equals the tab count, so every page stays within the retained range and is not
        // recreated when the user jumps between distant tabs.
        pagerHeader.setOffscreenPageLimit(totalSize);
    }


    private void requestLateralData(final boolean isretry) {
        ArrayList<BasicNameValuePair> mArrayList = new ArrayList<>();
        // The request is scoped by ForumUtil.getUserStatus() as the "module" parameter; isretry is
        // carried into the callback to choose between rebuilding and notifying the pager.
        mArrayList.add(new BasicNameValuePair("module", ForumUtil.getUserStatus()));
        PeriodAPI.getInstance().apiAsync("topic@indexSubjectNew", "getFirstTypeList", mArrayList, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, java.lang.InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null body leaves the tabs and isError as they were, but pull-to-refresh and
                // the spinner are still turned off.
                if (json != null) {
                    parseLateralJson(json);
                    initGoodsViewPager(isretry);
                    isError = false;
                }
                mSwipeRefreshLayout.setEnabled(false);
                closeRefreshing();
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                isError = true;
                // Pull-to-refresh is offered as the retry path only while needUpdate is false; an
                // error description, if present, is shown to the user.
                if (!needUpdate) {
                    setPageRefreshByError();
                }
                closeRefreshing();
                if (err != null && !TextUtils.isEmpty(err.errdesc)) {
                    Misc.alert(err.errdesc);
                }
            }
        });
    }

    /**
     * 网络异常下下拉刷新
     */
    private void setPageRefreshByError() {
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the tab list without forcing a new adapter and reloads the hot
                // tab at the same time.
                requestLateralData(false);
                if (hotSalesGoodsFragment != null) {
                    hotSalesGoodsFragment.update("0");
                }
            }
        });
    }

    private void closeRefreshing() {
        // Does nothing when the view was never created or no refresh indicator is showing.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void parseLateralJson(JSONObject json) {
        try {
            // getJSONArray throws before any trimming when "data" is missing or not an array, so
            // the catch leaves both lists untouched and initGoodsViewPager then runs with the old
            // names.
            JSONArray data = json.getJSONArray("data");
            int length = data.length();
            // Everything after index 0 is dropped so the local "精选" entry survives and the server
            // list replaces the previous one.
            int fsize = lateralList.size();
            if (fsize > 1) {
                lateralList.subList(1, fsize).clear();
            }
            int sSize = lateralListName.size();
            if (sSize > 1) {
                lateralListName.subList(1, fsize).clear();
            }
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    LateralTabBean lateralTabBean = new LateralTabBean();
                    JSONObject jsonObject = data.optJSONObject(i);
                    // optString does not throw for a missing key, so an entry without id or name
                    // still becomes a tab.
                    lateralTabBean.id = jsonObject.optString("id");
                    String name = jsonObject.optString("name");
                    lateralTabBean.name = name;
                    lateralListName.add(name);
                    lateralList.add(lateralTabBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.shopping_title_root == id) {//搜索
            UbabyAnalystics.getInstance().sendEvent(new String[]{getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.Tools_ShoppingGuide_Search.getTotalEvent()});
            Intent intent = new Intent();
            intent.setClass(getContext(), KnowledgeSearchActivity.class);
            intent.putExtra("categoryIndex", 3);
            Misc.startActivity(intent);
        } else if (R.id.iv_add_pupwindow == id) {//箭头
            // The arrow toggles the popup created in onFragmentFirstVisible.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                showPop();
            }
        }
    }

    private void initPopWindow() {
        // Built once; the adapter being non-null marks that the popup already exists.
        if (mShoppingGridAdapter == null) {
            View popView = Misc.inflate(R.layout.shopping_popup_window);
            GridView mGridView = (GridView) popView.findViewById(R.id.grid_View);
            mTv_background = (TextView) popView.findViewById(R.id.tv_background);
            mGridView.setSelector(new ColorDrawable(0));// 去黄边
            mShoppingGridAdapter = new ShoppingGridAdapter(lateralListName);
            mGridView.setAdapter(mShoppingGridAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A grid pick moves both the strip and the pager and follows the same
                    // load-once rule as tab selection, without the analytics event.
                    mPagerSlidingTabStrip.selectTab(position);
                    pagerHeader.setCurrentItem(position);
                    if (!first.contains(position)) {
                        first.add(position);
                        String tabId = lateralList.get(position).id;
                        fragments.get(position).update(tabId);
                    }

                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });

            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //使可触摸的需要设置PopWindow的背景
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // Every dismissal path (arrow, grid pick, background tap, outside touch) ends in
            // exitPop, which restores the tab strip.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    exitPop();
                }
            });

            mTv_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    private void exitPop() {
        // Undoes showPop: the horizontal tabs return at once while the "all kinds" header and the
        // dim layer fade out over 300 ms.
        horizontalTabsLayout.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = AnimationTools.getInstance().getAlphaAnimation(1f, 0f, 300, false, 0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the fade to end; hiding first would cut the animation off.
                mTvAllKind.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTvAllKind.startAnimation(alphaAnimation);
        AlphaAnimation alphaAnimation2 = AnimationTools.getInstance().getAlphaAnimation(1f, 0f, 300, false, 0);
        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the dim layer's space in the layout.
                mViewFc.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mViewFc.startAnimation(alphaAnimation2);
        showArrowUp(false);
    }

    private void showPop() {
        //当在item中时 .....高光显示
        mShoppingGridAdapter.setSelectedPosition(mPosition);
        mShoppingGridAdapter.notifyDataSetChanged();
        horizontalTabsLayout.setVisibility(View.INVISIBLE);
        showArrowUp(true);
        // mViewTop is sized to the pager's top offset so the overlay begins where the pager
        // starts; a pager at top 120 px gives mViewTop a height of 120.
        int top = pagerHeader.getTop();
        ViewGroup.LayoutParams layoutParams = mViewTop.getLayoutParams();
        layoutParams.height = top;
        mViewTop.setLayoutParams(layoutParams);
        mTvAllKind.setVisibility(View.VISIBLE);
        mTvAllKind.startAnimation(AnimationTools.getInstance().getAlphaAnimation(0f, 1f, 500, false, 0));
        popupWindow.setAnimationStyle(R.style.popup_animation);
        // The popup drops full-width below the R.id.rl_topic_type row.
        popupWindow.showAsDropDown(rootView.findViewById(R.id.rl_topic_type), 0, 0);
        mViewFc.setVisibility(View.VISIBLE);
        mViewFc.startAnimation(AnimationTools.getInstance().getAlphaAnimation(0f, 1f, 500, false, 0));
    }

    private void showArrowUp(boolean isUp) {
        if (isUp) {
            // Opening turns the arrow from 0 to 180 degrees and closing from 180 to 360, so each
            // close leaves it looking as it did before opening.
            RotateAnimation rotateAnimation = AnimationTools.getInstance().getRotateAnimation(0f, 180f, 300, true, 0);
            mIvAddPupwindow.startAnimation(rotateAnimation);
        } else {
            RotateAnimation rotateAnimation = AnimationTools.getInstance().getRotateAnimation(180f, 360f, 300, true, 0);
            mIvAddPupwindow.startAnimation(rotateAnimation);
        }
    }

    public void onDeactivate() {
        if (hotSalesGoodsFragment != null)
            hotSalesGoodsFragment.onStop();
    }


    /**
     * contextThemeWrapper为appcom子类
     */
    public AppCompatActivity getAppCompActivity(Context context) {
        // Walks the support ContextThemeWrapper chain through getBaseContext until an
        // AppCompatActivity is found; returns null for a null context or any other context type.
        if (context == null)
            return null;
        else if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return getAppCompActivity(((ContextThemeWrapper) context)
                    .getBaseContext());
        }

        return null;
    }

    public void update() {
        // Only the hot tab is refreshed, and only while it is the current page.
        if (mPosition == 0 && hotSalesGoodsFragment != null) {
            hotSalesGoodsFragment.update("0");
        }

    }


    public void onActivate() {
        String currentType = Settings.get("ubaby_info_mode");
        // True only when the stored mode is non-null and differs from lastModeType, e.g. "a"
        // recorded and "b" stored now; a null setting never counts as a change.
        needUpdate = currentType != null && !currentType.equals(lastModeType);
        if (isError || needUpdate) {
            // needUpdate is passed as isretry, so a mode change forces a new adapter while a retry
            // after an error only notifies the existing one unless a rebuild is due anyway.
            requestLateralData(needUpdate);
            if (hotSalesGoodsFragment != null) {
                hotSalesGoodsFragment.update("0");
            }
            // Reset right after the asynchronous call, and the new mode recorded, so the same
            // change is not handled twice.
            needUpdate = false;
            lastModeType = currentType;
        }

    }

    public void onPageStop() {
        if (hotSalesGoodsFragment != null) {
            hotSalesGoodsFragment.onStop();
        }
    }

    /**
     * 动态控制titleview是否显示
     */
    public void showTitleView(boolean isvisible){
        // The title bar with its divider line and toolbar_layout are shown alternately.
        titleBarView.setVisibility(isvisible?View.VISIBLE:View.GONE);
        headerLineView.setVisibility(isvisible?View.VISIBLE:View.GONE);
        toolbar_layout.setVisibility(!isvisible?View.VISIBLE:View.GONE);
    }

    /**
     * Skips forwarding on the first call, which can arrive before the hot fragment exists.
     */
    private boolean isFirst = true;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint reaches the hot fragment only while tab 0 is current.
        if (!isFirst&&hotSalesGoodsFragment!=null&&mPosition==0) {
            hotSalesGoodsFragment.setUserVisibleHint(isVisibleToUser);
        }
        isFirst = false;
    }
}
