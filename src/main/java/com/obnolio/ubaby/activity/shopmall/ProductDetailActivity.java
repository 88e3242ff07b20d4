/*
 * Shows a product detail screen in which a square banner carousel and a subtitle block sit in a
 * header that floats above a two-page ViewPager holding a picture-and-text widget and a comments
 * list. Each page reports list scrolls and header pulls back through the SlidingTabListener
 * methods, and the activity translates the shared header upward by that distance, clamped at a
 * fixed limit. A one-time pre-draw pass measures the subtitle and fixes every header size and
 * offset, which the scroll math and the comments tab read afterwards. Banners load asynchronously
 * once the views exist and are pushed into the carousel when the request succeeds.
 */
package com.obnolio.ubaby.activity.shopmall;

import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.controller.slidtab.SlidingTabListener;
import com.obnolio.controller.slidtab.TabParentView;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.view.forum.ScrollLayout;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.utils.screen.ScreenMetrics;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:商品详情页面
 */
public class ProductDetailActivity extends Main implements ViewPager.OnPageChangeListener, View.OnClickListener, SlidingTabListener {

    private ProductPagerAdapter pagerAdapter;
    private int screenWidth;
    private ViewPager pager;
    /**
     * Filled by loadBanners; it stays null until a non-empty response arrives, and applyBanners
     * passes it on as is.
     */
    private Advert[] banners;
    private int subTitleHeight;
    /**
     * Lowest allowed header translation, set to -expandedOffset once measured; onListScroll clamps
     * with Math.max so the header never rises more than expandedOffset pixels.
     */
    private int scrollLimit;
    private ScrollLayout bannerLayout;
    private TextView priceText;
    private TextView titleText;
    private TextView descText;
    /**
     * Banner square plus subtitle height; collapsedOffset adds 48dp to that, and
     * computeScrollOffset uses it for rows beyond the second.
     */
    private int expandedOffset;
    private int collapsedOffset;
    private View headView;
    private TabPicAndTxtWidget picTxtTab;
    private TabCommentsList commentsTab;
    private View headerView;
    private PagerSlidTabStrip tabStrip;
    /**
     * Guards the pre-draw listener so measurements and layout params are applied only on the first
     * pass.
     */
    private boolean layoutMeasured = false;
    /**
     * Last clamped header translation that onListScroll recorded for each tab.
     */
    private int picTxtScrollY = 0;
    private int commentsScrollY = 0;
    private boolean ignoreScroll = false;
    /**
     * Pull distance last reported through onSlideChanged; computeScrollOffset adds it while the
     * list's first item is on screen, and a non-zero value stops the one-shot skip in
     * onListScroll.
     */
    private int scrollOffset = 0;
    /**
     * Pager pages in order, index 0 picture-and-text and index 1 comments, matching the adapter
     * titles and the tab index each page reports.
     */
    final ArrayList<TabParentView> tabViews = new ArrayList<TabParentView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is written only if nothing has set it yet; screen width is cached before
        // initViews because the banner size and the pre-draw offsets both depend on it.
        if (ScreenMetrics.density == 0) {
            ScreenMetrics.density = getResources().getDisplayMetrics().density;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ScreenMetrics.heightPixels = metrics.heightPixels;
        ScreenMetrics.widthPixels = metrics.widthPixels;
        screenWidth = ScreenMetrics.widthPixels;
        initTitleBar(true, "商品详情");
        initViews();
    }

    private void initViews() {
        headView = findViewById(R.id.head);
        headerView = findViewById(R.id.header);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both tab pages are inflated without a parent; the adapter adds them to the pager later.
        TabCommentsList listView = (TabCommentsList) inflater.inflate(R.layout.product_detail_tab_comments, null);
        commentsTab = (TabCommentsList) listView;
        TabPicAndTxtWidget webView = (TabPicAndTxtWidget) inflater.inflate(R.layout.product_detail_tab_picandtxt, null);
        picTxtTab = (TabPicAndTxtWidget) webView;
        final View titleRoot = findViewById(R.id.subTitleRoot);
        // Heights are unknown until layout, so sizes are fixed on the first pre-draw; afterwards
        // the listener only returns true, letting every draw proceed.
        titleRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!layoutMeasured) {
                    subTitleHeight = titleRoot.getMeasuredHeight();
                    // The expanded header height is stored in ScreenMetrics.densityDpi because
                    // TabCommentsList reads that field to size its placeholder when it attaches
                    // its header.
                    ScreenMetrics.densityDpi = ScreenMetrics.widthPixels + subTitleHeight;
                    // Example: a screen 1080 px wide and a 120 px subtitle give expandedOffset
                    // 1200 and scrollLimit -1200, and if 48dp converts to 144 px, collapsedOffset
                    // is 1344.
                    expandedOffset = ScreenMetrics.widthPixels + subTitleHeight;
                    collapsedOffset = ScreenMetrics.widthPixels + MiscUtils.dpToPx(48.0F) + subTitleHeight;
                    scrollLimit = -expandedOffset;
                    // The outer header is 48dp taller than the inner head, so when it is clamped
                    // at scrollLimit a 48dp band of it stays on screen.
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenMetrics.widthPixels + MiscUtils.dpToPx(48.0F)
                                                                                                         + subTitleHeight);
                    headerView.setLayoutParams(param);
                    FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenMetrics.widthPixels
                                                                                                          + subTitleHeight);
                    headView.setLayoutParams(param2);

                    layoutMeasured = true;
                    // The picture-and-text tab is initialised only after these sizes have been
                    // written.
                    picTxtTab.initContent();
                }
                return true;
            }
        });

        tabStrip = (PagerSlidTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        // A limit of 2 keeps both pages attached, so instantiateItem registers holders for
        // positions 0 and 1 and onPageSelected can look either of them up.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = new ProductPagerAdapter();
        pagerAdapter.setScrollTabHolder(this);
        tabViews.add(webView);
        tabViews.add(listView);
        pager.setAdapter(pagerAdapter);
        // Colours are packed ARGB ints.
        tabStrip.setTextColor(-10066330);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(-328976);
        tabStrip.setIndicatorColor(-12527137);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(this);
        // initBannerViews must run before loadBanners so that bannerLayout exists when the
        // callback calls applyBanners.
        this.initBannerViews();
        this.loadBanners();
    }

    private void loadBanners() {
        // The request runs asynchronously; onError is empty, so on failure the carousel keeps
        // whatever it already shows.
        ApiClient.getInstance().requestAsync("topic@banner", "getEffectBanner", new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject o) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                // getJSONArray throws JSONException when "data" is absent, which leaves the
                // callback before applyBanners runs.
                JSONArray bScr = o.getJSONArray("data");
                // For an empty array, banners keeps its previous value, possibly null, and
                // applyBanners still runs.
                if (bScr != null && bScr.length() > 0) {

                    int len = bScr.length();
                    banners = new Advert[len];
                    for (int i = 0; i < len; i++) {
                        JSONObject bAd = bScr.getJSONObject(i);
                        // The image is requested at screenWidth by screenWidth, the same square
                        // size that initBannerViews gives the carousel.
                        Advert ad = Advert.obtain(LinkBuilder.buildImageUrl(bAd.getString("ad_picture_url"), screenWidth, screenWidth, true));
                        ad.setId(bAd.getString("id"));
                        ad.setLinkurl(bAd.getString("linkurl"));
                        // cat_id, linktype and topic_id are optional; the other keys use
                        // getString, which throws when a key is missing and aborts the whole list.
                        if (bAd.has("cat_id")) {
                            ad.setCat_id(bAd.getString("cat_id"));
                        }
                        ad.setPosition(bAd.getString("position"));
                        if (bAd.has("linktype")) {
                            ad.setLinktype(bAd.getString("linktype"));
                        }
                        ad.setTitle(bAd.getString("title"));
                        if (bAd.has("topic_id")) {
                            ad.setTopic_id(bAd.getString("topic_id"));
                        }
                        banners[i] = ad;
                    }
                }
                applyBanners();
            }

            @Override
            public void onError(JSONObject e, ErrorInfo errInfo) {

            }
        });
    }

    private void applyBanners() {
        bannerLayout.invalidate();
        bannerLayout.setBanners(banners);
        bannerLayout.requestLayout();
    }

    private void initBannerViews() {
        titleText = (TextView) findViewById(R.id.productTitleTxt);
        priceText = (TextView) findViewById(R.id.productPriceTxt);
        descText = (TextView) findViewById(R.id.productDescTxt);
        bannerLayout = (ScrollLayout) findViewById(R.id.productBanner);
        bannerLayout.setTag("1.0");
        // The carousel is square, with the screen width on each side.
        ViewGroup.LayoutParams lparams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        bannerLayout.setLayoutParams(lparams);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Set so that the first scroll report from the newly shown list is skipped in
        // onListScroll.
        ignoreScroll = true;
        // valueAt takes an index, not a key; with both pages instantiated, the sorted keys 0 and 1
        // sit at indexes 0 and 1, so the index equals the position.
        SlidingTabListener currentHolder = pagerAdapter.getTabHolders().valueAt(position);
        if (position == 1) {
            // The comments tab builds its placeholder and rows on first selection; later calls do
            // nothing.
            commentsTab.attachHeader();
            if (commentsScrollY != 0) {
            }
        } else if (position == 0) {
            if (picTxtScrollY != 0) {
            }
        }
        // Passes the header's on-screen bottom plus 6dp so the selected page can align its list
        // just below it; for example, translation -300 and height 1344 give 1044 plus 6dp.
        currentHolder.onScrollStateChanged((int) ViewHelper.getTranslationY(headerView) + headerView.getHeight() + MiscUtils.dpToPx(6.0F));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pages come straight from tabViews, and each view serves as its own key, which is why
     * isViewFromObject compares identity.
     */
    class ProductPagerAdapter extends PagerAdapter {
        private SlidingTabListener scrollTabHolder;

        private final String[] titles = {"图文详情", "评论"};

        /**
         * Holders keyed by page position, filled as each page is instantiated.
         */
        private SparseArrayCompat<SlidingTabListener> tabHolders = new SparseArrayCompat<SlidingTabListener>();

        public ProductPagerAdapter() {
        }

        public void setScrollTabHolder(SlidingTabListener scrollTabHolder) {
            this.scrollTabHolder = scrollTabHolder;
        }

        public SparseArrayCompat<SlidingTabListener> getTabHolders() {
            return this.tabHolders;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles has two entries, so positions must stay within 0 and 1.
            return titles[position];
        }

        @Override
        public int getCount() {
            return tabViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {

            return view == o;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(tabViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(tabViews.get(position));
            // Registers the page as a holder and hands it the activity as listener so that its
            // scrolls are reported back here.
            tabHolders.put(position, tabViews.get(position));
            if (scrollTabHolder != null) {
                tabViews.get(position).setScrollTabHolder(scrollTabHolder);
            }
            return tabViews.get(position);
        }
    }

    @Override
    public void onScrollStateChanged(int scrollY) {
    }

    @Override
    public void onListScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int position) {
        // Only the visible page's list moves the header; reports from the offscreen page are
        // ignored.
        if (pager.getCurrentItem() == position) {
            if (scrollOffset != 0 || !ignoreScroll) {
                ignoreScroll = false;
                int scrollY = computeScrollOffset(listView);
                // Example with scrollLimit -1200: scrollY 500 gives translation -500, while
                // scrollY 2000 gives max(-2000, -1200) = -1200.
                ViewHelper.setTranslationY(headerView, Math.max(-scrollY, scrollLimit));
                if (position == 0) {
                    picTxtScrollY = Math.max(-scrollY, scrollLimit);
                } else {
                    commentsScrollY = Math.max(-scrollY, scrollLimit);
                }
            } else { // 从tab1切换过来时需要忽略一次滚动事件
                ignoreScroll = false;
            }
        }
    }

    @Override
    public void onSlideChanged(boolean isStopped, int position, int stage) {
        // Acts only when the third argument matches the current page; the second argument is
        // stored and applied as an unclamped upward translation.
        if (pager.getCurrentItem() == stage) {
            scrollOffset = position;
            ViewHelper.setTranslationY(headerView, -position);
        }
    }

    /**
     * Estimates how far the list has scrolled, using the first child's top and position. At index
     * 0 the pull offset is added, and at index 1 only the distance into that row counts. Beyond
     * that, every row past index 2 is assumed to be as tall as the first visible one, plus
     * collapsedOffset. Example: position 4, top -30, row height 200 and collapsedOffset 1344 give
     * 30 + 400 + 1344 = 1774. An empty list gives 0.
     */
    public int computeScrollOffset(AbsListView listView) {
        int scrollY = 0;
        final View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = firstChild.getTop();

            if (firstVisiblePosition == 0) {
                scrollY = -top + scrollOffset;
            } else if (firstVisiblePosition == 1) {
                scrollY = -top;
            } else {
                scrollY = -top + (firstVisiblePosition - 2) * firstChild.getHeight() + collapsedOffset;
            }
        }
        return scrollY;
    }
}
