/*
 * Shows the member points screen: a header with the user's avatar, nickname, level progress bar
 * and point/rank line, then a tab strip and a two-page ViewPager holding the ranking and rule
 * lists. onCreate computes header sizes from the screen width, inflates both pages and binds the
 * views. onResume fills the point views from preferences and refreshes them from the server at
 * most once a day. Each page reports its list scrolling through onListScroll, which slides the
 * header up by the visible page's scroll distance. onPageSelected passes the header's current
 * visible bottom to the newly shown page so its list lines up under it.
 */
package com.obnolio.ubaby.activity.more.points;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.controller.slidtab.SlidingTabListener;
import com.obnolio.controller.slidtab.TabParentView;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.more.PointSysDetailActivity;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.utils.screen.ScreenMetrics;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pages' SlidingTabListener as well as the page-change and click listener, so scroll
 * events from both lists arrive here.
 */
public class MemberSystem extends Main implements ViewPager.OnPageChangeListener, View.OnClickListener, SlidingTabListener {
    private View headerView;
    /**
     * Head area height in pixels, width*226/480; a 1080 px wide screen gives 1080*226/480 = 508
     * after integer division.
     */
    private int headerHeight;
    private PagerSlidTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Head height plus 48 dp. getScrollY adds it once the list has scrolled past its placeholder
     * row.
     */
    private int scrollThreshold;
    /**
     * The header may move up by at most the head height, so the remaining 48 dp of the header
     * stays on screen.
     */
    private int minHeaderTranslation;

    TextView nickView; // 昵称
    TextView pointView; // 积分
    TextView pointProcessView;
    ImageView levelImage;
    ProgressBar progressBar; //进度条
    RecyclingImageView iconView;
    View headView;//会员制度头部
    View processIconView;
    ImageLoader imageLoader;
    /**
     * Both tab pages in pager order, rank at 0 and rule at 1. The adapter serves its count and
     * views from this list, and these indices must match the tabPosition each page reports.
     */
    final ArrayList<TabParentView> pages = new ArrayList<>();
    /**
     * Starts at 0, so the first onResume always passes the one-day check and loads.
     */
    long lastResumeTime;


    @Override
    protected void onResume() {
        super.onResume();
        // onCreate does not load points, so this check also drives the first load; after that it
        // reloads only when more than a day has passed since the previous resume.
        if (System.currentTimeMillis() - lastResumeTime > DateUtils.DAY_IN_MILLIS) {
            loadPointsInfo();
        }
        lastResumeTime = System.currentTimeMillis();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is filled only while still unset, while the pixel sizes below are re-read on
        // every create.
        if (ScreenMetrics.density == 0.0f) {
            ScreenMetrics.density = getResources().getDisplayMetrics().density;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ScreenMetrics.heightPixels = displayMetrics.heightPixels;
        ScreenMetrics.widthPixels = displayMetrics.widthPixels;
        headerHeight = (ScreenMetrics.widthPixels*226/480);
        // With 48 dp converting to 144 px, a 1080 px wide screen gives 508 + 144 = 652.
        scrollThreshold=((ScreenMetrics.widthPixels*226/480)+MiscUtils.dpToPx(48.0F));
        minHeaderTranslation = -headerHeight;
        setTitleBar(true, MiscUtils.getStringResource(R.string.setubaby_84));
        imageLoader=new ImageLoader(Base.getAppContext());

        initViews();
    }
    /**
     * 初始化控件
     */
    private void initViews() {
        headerView = findViewById(R.id.header);
        tabStrip = (PagerSlidTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 keeps both pages attached, so onPageSelected finds both in the adapter's
        // tabHolders.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter();
        // Every page the adapter instantiates gets this activity as its scroll holder, which is
        // how onListScroll receives list scrolling.
        pagerAdapter.setScrollTabHolder(this);
        viewPager.setAdapter(pagerAdapter);
        LayoutInflater inflater = LayoutInflater.from(this);
        TabParentView rank = (TabParentView)inflater.inflate(R.layout.points_tab_rank, null);
        TabParentView rule = (TabParentView)inflater.inflate(R.layout.points_tab_rule, null);
        pages.add(rank);
        pages.add(rule);
        // getCount reads pages.size(), which was 0 at the first setAdapter. Setting the adapter
        // again after both pages are added lets the pager see two pages.
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTextColor(0xff666666);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(0xfffafaf0);//隔线颜色
        tabStrip.setIndicatorColor(0xff40d9df);
        tabStrip.setIndicatorHeight(4);

        tabStrip.setViewPager(viewPager);
        // Page changes reach onPageSelected through the tab strip's listener rather than one set
        // on the pager.
        tabStrip.setOnPageChangeListener(this);

        // bindViews must come first: it looks up nickView and the other point views that
        // refreshUserInfo and later loadPointsInfo write to.
        bindViews();
        refreshUserInfo();
    }
    /**
     * 更新用户头像和昵称
     */
    private void refreshUserInfo() {
        String url = PrefsHelper.getString("other_account_head_icon");
        // Loading is skipped when the layout yields no icon view.
        if (iconView!=null) {
            imageLoader.displayImage(url, iconView, IconEffect.TabUserIconEffect);
        }
        // An empty nickname shows a fixed placeholder text instead.
        nickView.setText(User.getUserNick().equals("")?"未加载":User.getUserNick());
    }
    private void loadPointsInfo() {

        // Cached values are shown first, so the header is filled before the request returns. With
        // no stored level, the views keep their layout defaults.
        if(!PrefsHelper.isEmpty("user_level")){
            int user_level = PrefsHelper.getInt("user_level", 1);
            int user_point = PrefsHelper.getInt("user_point", 1);
            // Level L starts at 50*L*(L-1) cumulative points and spans L*100 points, so this gives
            // the progress inside the current level. For example, level 3 with 400 points gives
            // 400 - 2*50*3 = 100 of 300.
            int points = user_point - ((user_level - 1) * 50 * user_level);
            pointProcessView.setText(""+user_point);
            progressBar.setMax(user_level * 100);
            progressBar.setProgress(points);
            double widthPercent = points/(user_level * 100.0);
            // The marker's left padding follows the fill fraction across a 150 dp bar, less 6 px.
            // With 100 of 300 and 150 dp = 450 px, that is 0.333*450 - 6 = 144.
            int width = (int) (widthPercent*MiscUtils.dpToPx(150.0F)-6);
            processIconView.setPadding(width,0, 0, 0);
            // Joins the stored pregnant-point value and rank with fixed labels; the success branch
            // builds the same text.
            String pregnant = "孕气值："+ PrefsHelper.getString("user_pregnant_point") +"点  "+"排名：" +PrefsHelper.getString("user_rank") ;
            pointView.setText(pregnant);
        }
        // Runs asynchronously; the callback writes to the views directly when the response
        // arrives.
        ApiClient.getInstance().requestAsync("points@points","token/query",new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Only errno 0 updates anything. Other codes and an empty onError leave the cached
                // values and views as they are.
                if (json.getInt("errno") ==0){
                    json=json.getJSONObject("data");
                    // optInt yields 0 for a missing field, and that 0 is stored like any other
                    // value.
                    int user_level = json.optInt("level");
                    PrefsHelper.put("user_level",Integer.valueOf(user_level));
                    PrefsHelper.put("user_point",Integer.valueOf(json.optInt("empiricalPoint")));
                    PrefsHelper.put("user_pregnant_point",Integer.valueOf(json.optInt("pregnantPoint")));
                    PrefsHelper.put("user_rank",Integer.valueOf(json.optInt("rank")));


                    // Reads back the point value just stored, then repeats the cached-branch
                    // computation with the new level.
                    int user_point = PrefsHelper.getInt("user_point", 1);
                    int points = user_point - ((user_level - 1) * 50 * user_level);
                    pointProcessView.setText(String.valueOf(user_point));
                    progressBar.setMax(user_level * 100);
                    progressBar.setProgress(points);
                    double widthPercent = points/(user_level * 100.0);
                    int width = (int) (widthPercent*MiscUtils.dpToPx(150.0F)-6);
                    processIconView.setPadding(width,0, 0, 0);
                    String pregnant = "孕气值："+ PrefsHelper.getString("user_pregnant_point") +"点  "+"排名：" +PrefsHelper.getString("user_rank") ;
                    pointView.setText(pregnant);
                }

            }

            @Override
            public void onError(JSONObject json, ErrorInfo info) {

            }
        });
    }
    /**
     * 重新布置等级相关元素和位置
     */
    private void bindViews() {
        // The whole header is the head height plus 48 dp, matching scrollThreshold. The head
        // inside it gets only the head height further down.
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,((ScreenMetrics.widthPixels*226/480)+MiscUtils.dpToPx(48.0F)));
        headerView.setLayoutParams(headerParams);
        nickView = (TextView) findViewById(R.id.nick);
        pointView = (TextView) findViewById(R.id.point);
        pointProcessView = (TextView) findViewById(R.id.point_process);
        levelImage = (ImageView) findViewById(R.id.img_level);
        processIconView=findViewById(R.id.process_icon);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        // Tapping the progress bar opens the points detail screen through onClick.
        progressBar.setOnClickListener(this);
        iconView = (RecyclingImageView) findViewById(R.id.icon);
        headView = findViewById(R.id.head);
        FrameLayout.LayoutParams headParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(ScreenMetrics.widthPixels*226/480));
        headView.setLayoutParams(headParams);
    }

    @Override
    public void onScrollStateChanged(int scrollState) {

    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position) {
        // Only the page currently shown moves the header; scrolling reported by the other page is
        // ignored.
        if (viewPager.getCurrentItem() == position) {
            int scrollY = getScrollY(view);
            // The header follows the list one to one but stops at minHeaderTranslation. With a
            // head of 508, scrollY 200 gives -200 and scrollY 900 gives -508.
            ViewHelper.setTranslationY(headerView, Math.max(-scrollY, minHeaderTranslation));
        }
    }

    @Override
    public void onSlideChanged(boolean isExpanded, int percent, int titleBarHeight) {


    }

    /**
     * Estimates the list's scroll distance from its first visible child only, assuming every row
     * shares that child's height.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        // Once the placeholder at position 0 is off screen, its height is counted as
        // scrollThreshold rather than measured. This local headerHeight shadows the field.
        if (firstVisiblePosition >= 1) {
            headerHeight = scrollThreshold;
        }

        // First visible 0 with top -120 gives 120. First visible 2, top -10, row height 100 and
        // threshold 652 give 10 + 200 + 652 = 862.
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }
    /**
     * Serves views straight from pages. titles has two entries, so getPageTitle works only while
     * pages holds at most two views.
     */
    class TabPagerAdapter extends PagerAdapter {

        private final String[] titles = {MiscUtils.getStringResource(R.string.setubaby_82), MiscUtils.getStringResource(R.string.setubaby_83)};
        private SlidingTabListener scrollTabHolder;

        /**
         * Maps page position to page and is filled in instantiateItem; onPageSelected reads it by
         * index.
         */
        private SparseArrayCompat<SlidingTabListener> tabHolders;

        public TabPagerAdapter() {
            tabHolders = new SparseArrayCompat<SlidingTabListener>();
        }

        public void setScrollTabHolder(SlidingTabListener scrollTabHolder) {
            this.scrollTabHolder = scrollTabHolder;
        }

        public SparseArrayCompat<SlidingTabListener> getTabHolders() {
            return tabHolders;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Detaches the page view but keeps its tabHolders entry and the view in pages, so the same
         * view is added again later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            (( ViewPager)container).removeView(pages.get(position));
        }

        @SuppressLint("Range")
        @Override
        public Object instantiateItem(View container, int position) {
            (( ViewPager)container).addView(pages.get(position));
            // Measures and lays out the page right after adding it, giving it a size before the
            // next layout pass. A size of -1 with AT_MOST lies outside the usual range, which the
            // Range lint suppression covers.
            pages.get(position).measure(View.MeasureSpec.makeMeasureSpec(-1,View.MeasureSpec.AT_MOST),View.MeasureSpec.makeMeasureSpec(-1,View.MeasureSpec.AT_MOST));
            pages.get(position).layout(0,0,pages.get(position).getMeasuredWidth(),pages.get(position).getMeasuredHeight());
            // Entries are put by position, so once both pages exist the sparse array's index and
            // key agree.
            tabHolders.put(position, pages.get(position));
            if (scrollTabHolder != null) {
                // initViews sets the holder before the pager first creates pages, so every page
                // gets it.
                pages.get(position).setScrollTabHolder(scrollTabHolder);
            }
            return pages.get(position);
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // valueAt takes an index, not a key. It matches position only because entries 0 and 1 are
        // both present.
        SlidingTabListener currentHolder = pagerAdapter.getTabHolders().valueAt(position);
        // Passes the header's visible bottom: height + 6 dp + the (zero or negative) translation.
        // A height of 652, 6 dp = 18 px and translation -300 give 370, where the page then places
        // its first row after the placeholder.
        currentHolder.onScrollStateChanged((int) (headerView.getHeight()+MiscUtils.dpToPx(6.0F)+ViewHelper.getTranslationY(headerView)));
    }

    @Override
    public void onClick(View view) {
        // Only the progress bar is registered with this listener.
        if(view.getId()==R.id.progress_horizontal){
            startActivity(new Intent(MemberSystem.this, PointSysDetailActivity.class));
        }
    }

}
