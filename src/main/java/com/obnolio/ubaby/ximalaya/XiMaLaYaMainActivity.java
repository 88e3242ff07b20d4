/*
 * Hosts the listening screen: a tab strip over a ViewPager whose pages are built only after two
 * chained requests succeed. onCreate touches the player manager, binds views, then calls
 * loadCategories, whose response fills dimensionBean. loadAlbumColumns then sends that bean's
 * category dimensions to the SDK's customized album column request, and its result becomes albums
 * and titles, which setupPages turns into fragments. Either request failing leaves the status view
 * in an error state, and tapping it restarts from loadCategories. The arrow button opens a grid
 * popup of the same titles; currentPage marks the highlighted cell, and every dismissal runs
 * hideMenu to undo the shade and arrow.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedAlbum;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedAlbumList;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.activity.knowledge.KnowledgeSearchActivity;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.model.ximalaya.XimalayaDimmenBean;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingGridAdapter;
import com.obnolio.ubaby.ximalaya.adapter.MainPagerAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XiMaLaYaMainActivity extends Main implements View.OnClickListener {

    private ViewPager viewPager;

    /**
     * Columns returned by the album column request; page i (i >= 2) maps to albums.get(i - 2).
     */
    private List<CustomizedAlbum> albums;//栏目集合

    /**
     * Two fixed tabs followed by one title per album column, so once set its length is
     * albums.size() + 2; null until the column request succeeds with a non-empty list.
     */
    private String[] titles;

    private StatusView statusView;

    private PagerSlidTabStrip tabStrip;

    /**
     * Replaced each time setupPages runs.
     */
    MainPagerAdapter pagerAdapter;

    private TextView allLabel;//菜单弹出时上面的灰影显示标签

    private ImageView arrowImage;

    private FrameLayout arrowLayout;

    private View topView;

    /**
     * Shade inside the popup layout; tapping it dismisses the popup.
     */
    private TextView backgroundLabel;

    /**
     * Created lazily in initPopupMenu on the first arrow tap; null until then.
     */
    private PopupWindow popupWindow;

    private GridView gridView;

    /**
     * Overlay faded in by showMenu and left INVISIBLE by hideMenu once its fade-out ends.
     */
    private View popupLayout;

    /**
     * Doubles as the lazy-init flag: initPopupMenu builds the grid, adapter and popup only while
     * this is null, so the menu keeps whatever titles existed at the first tap.
     */
    private ShoppingGridAdapter menuAdapter;

    /**
     * Index of the selected page, kept in step by the page change listener and used to highlight
     * the matching grid cell.
     */
    private int currentPage; //当前页

    /**
     * Parsed from the data field of the category response; supplies the dimensions string for the
     * column request and is handed to the recommend page.
     */
    private XimalayaDimmenBean dimensionBean; //维度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before loadCategories runs, because it immediately calls
        // statusView.showState.
        initPlayer();

        initViews();

        loadCategories();
    }


    private void initPlayer() {
        // The returned manager is not kept; getInstance is only invoked here with the application
        // context before views and data load.
        XiMaLaYaPlayerManager.getInstance(getApplicationContext());
    }

    private void initViews() {

        showTitle(true, "听");
        addRightButton("搜索", R.drawable.topbar_search, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PageTracker.getInstance().track(new String[]{
                        getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_ShoppingGuide_Search.toKey()});
                Intent intent = new Intent();
                intent.setClass(getContext(), KnowledgeSearchActivity.class);
                intent.putExtra("categoryIndex", 6);
                MiscUtils.startNewTask(intent);
            }
        });

        tabStrip = (PagerSlidTabStrip) findViewById(R.id.pst_xmly);
        tabStrip.setTextColor(0xff666666);
        tabStrip.setDividerPadding(0);
        tabStrip.setDividerWidth(0);
        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColor(0xfffafaf0);
        tabStrip.setIndicatorColor(0xff40d9df);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setTextSizeForSP(MiscUtils.spToPx(15));
        // This overrides the divider color set above, so dividers end up fully transparent.
        tabStrip.setDividerColor(Color.TRANSPARENT);
        viewPager = (ViewPager) findViewById(R.id.vp_xmly);
        statusView = (StatusView) findViewById(R.id.status_view);
        allLabel = (TextView) findViewById(R.id.all);
        arrowImage = (ImageView) findViewById(R.id.arrow);
        arrowLayout = (FrameLayout) findViewById(R.id.arrowFl);
        arrowLayout.setOnClickListener(this);
        popupLayout = findViewById(R.id.fl_popup_fc);
        topView = findViewById(R.id.view_top);

        // Tapping the error view reruns the whole chain, starting again from the category request.
        statusView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCategories();
            }
        });
    }


    /**
     * Index 0 becomes the recommend page carrying dimensionBean, index 1 the personal page, and
     * each later index an album column page keyed by albums.get(i - 2).getId(). With three
     * columns, titles has five entries and page 4 uses albums.get(2). Requires titles and albums
     * to be set, which handleAlbums does just before calling this.
     */
    private void setupPages() {
        List<BaseFragment> fragments = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            BaseFragment fragment;
            if (i == 0) {//推荐
                fragment = new XimalayaRecommendFragment();
                Bundle args = new Bundle();
                args.putSerializable("Recommend_Data", dimensionBean);
                fragment.setArguments(args);
                fragments.add(fragment);
            } else if (i == 1) {//我的
                fragment = XiMaLaYaMyFragment.newInstance();
                fragments.add(fragment);
            } else {//栏目
                AlbumColumnFragment frag = AlbumColumnFragment.newInstance();
                Bundle args = new Bundle();
                args.putLong("Albums_Id", albums.get(i - 2).getId());
                frag.setArguments(args);
                fragments.add(frag);
            }
        }

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The offscreen limit equals the page count, so every page stays alive once created
        // instead of being destroyed while swiping.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setCurrentItem(0);

        currentPage = 0;

        // Only the first page is told to load here, with 0L; this class makes no loadData call for
        // the other pages.
        fragments.get(0).loadData(0L);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrowFl://弹出下拉列表
                // The popup is built on demand, so popupWindow is non-null before isShowing is
                // checked; closing it here also runs hideMenu through the dismiss listener.
                initPopupMenu();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showMenu();
                }
                break;
        }
    }

    /**
     * 加载分类
     */
    private void loadCategories() {
        // The status view switches to state 1 before the request; it is hidden only in
        // handleAlbums, after the second request succeeds.
        statusView.showState(1);
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        ApiClient.getInstance().requestAsync("user@h5", "xmly/video/type", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

                // The org.json response is re-parsed with fastjson so the data field can be mapped
                // directly onto XimalayaDimmenBean.
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(jsonObject.toString());

                dimensionBean = object.getObject("data", XimalayaDimmenBean.class);

                // The column request needs dimensionBean, so it is chained here rather than sent
                // in parallel.
                loadAlbumColumns();
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                // When getNetworkState returns -1, only the message text is changed; otherwise the
                // view moves to state 4.
                if (NetworkUtils.getNetworkState(getContext()) == -1) {
                    statusView.setEmptyViewMsg("出错啦！");
                } else {
                    statusView.showState(4);
                }
            }
        });

    }


    /**
     * 加载栏目列表
     */
    private void loadAlbumColumns() {
        Map<String, String> aParam = new HashMap<>();
        // Reads the dimensionBean set by the category callback, the only caller of this method.
        aParam.put("dimensions", dimensionBean.getCategoryDimensions());
        CommonRequest.getCustomizedAlbumColumns(aParam, new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleAlbums((CustomizedAlbumList) o);
            }

            @Override
            public void onError(int i, String s) {
                if (NetworkUtils.getNetworkState(getContext()) == -1) {
                    statusView.setEmptyViewMsg("出错啦！");
                } else {
                    statusView.showState(4);
                }
            }

            void handleAlbums(CustomizedAlbumList list) {
                albums = list.getCustomizedAlbumList();
                // An empty or missing column list switches the status view to state 2 and builds
                // no pages, not even the two fixed tabs.
                if (albums == null || albums.size() == 0) {
                    statusView.showState(2);
                    return;
                }
                // With columns A and B, titles becomes {"推荐", "我的", A, B}.
                String[] tmp = new String[albums.size() + 2];
                tmp[0] = "推荐";
                tmp[1] = "我的";
                for (int i = 0; i < albums.size(); i++) {
                    CustomizedAlbum album1 = albums.get(i);
                    tmp[i + 2] = album1.getColumnTitle();
                }
                titles = tmp;
                statusView.hide();
                setupPages();
            }
        });

    }

    /**
     * 初始化弹出菜单
     */
    private void initPopupMenu() {
        if (menuAdapter == null) {
            View popupWindowView = MiscUtils.inflateView(R.layout.shopping_popup_window);
            gridView = (GridView) popupWindowView.findViewById(R.id.grid_View);
            backgroundLabel = (TextView) popupWindowView.findViewById(R.id.tv_background);

            // A transparent selector hides the default press highlight; the selected cell is shown
            // through setSelectedPosition instead.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

            ArrayList<String> lists = new ArrayList<>();
            // Titles are copied into a new list; if the first tap comes before the columns load,
            // the grid starts empty and stays so, because this block never runs again.
            if (titles != null && titles.length > 0) {
                for (String title : titles) {
                    lists.add(title);
                }
            }
            menuAdapter = new ShoppingGridAdapter(lists);
            gridView.setAdapter(menuAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int index, long arg3) {
                    // The grid position equals the page index because the grid was filled from
                    // titles in order.
                    tabStrip.selectTab(index);
                    viewPager.setCurrentItem(index);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, with a background drawable set below, so touches outside the popup and
            // the back key can dismiss it, which also routes through hideMenu.
            popupWindow.setFocusable(true);
            BitmapDrawable bmp = new BitmapDrawable();
            popupWindow.setBackgroundDrawable(bmp);
            // Every way of closing the popup passes through here, so the shade fade and arrow
            // reset happen once per dismissal.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideMenu();
                }
            });

            backgroundLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

        }
    }

    /**
     * 隐藏弹出菜单
     */
    private void hideMenu() {
        // Visibility changes only in onAnimationEnd so the 300 ms fade is visible; allLabel ends
        // GONE, while popupLayout below ends INVISIBLE and keeps its space.
        AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(1.0f, 0.0f, 300, false, 0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                allLabel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        allLabel.startAnimation(alphaAnimation);

        AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(1.0f, 0.0f, 300, false, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popupLayout.startAnimation(animation);
        rotateArrow(false);
    }

    /**
     * 弹出菜单
     */
    private void showMenu() {
        // The highlight follows currentPage, so the cell for the page on screen is marked each
        // time the menu opens.
        menuAdapter.setSelectedPosition(currentPage);
        menuAdapter.notifyDataSetChanged();
        rotateArrow(true);//开始箭头动画

        // topView is resized to the pager's top edge, the height of everything above the pages; a
        // pager starting 200 px down makes topView 200 px tall.
        int bottom = viewPager.getTop();
        ViewGroup.LayoutParams param = topView.getLayoutParams();
        param.height = bottom;
        topView.setLayoutParams(param);
        allLabel.setVisibility(View.VISIBLE);
        allLabel.startAnimation(AnimationFactory.getInstance().createAlphaAnimation(0.0f, 1.0f, 500, false, 0));
        popupWindow.setAnimationStyle(R.style.popup_animation);
        // The popup drops directly below the arrow container with no offset, while the shade and
        // overlay fade in over 500 ms, slower than the 300 ms fade-out.
        popupWindow.showAsDropDown(arrowLayout, 0, 0);
        popupLayout.setVisibility(View.VISIBLE);
        popupLayout.startAnimation(AnimationFactory.getInstance().createAlphaAnimation(0.0f, 1.0f, 500, false, 0));
    }

    /**
     * 箭头旋转动画
     *
     * @param rate true-展开(0°到180°); false-收起(180°到360°)
     */
    private void rotateArrow(boolean rate) {
        // Opening turns 0 to 180 degrees and closing turns 180 to 360, so each open and close pair
        // makes one full turn and the arrow ends where it began.
        if (rate) {
            RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(0.0f, 180.0f, 300, true, 0);
            arrowImage.startAnimation(rotateAnimation);
        } else {
            RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(180.0f, 360.0f, 300, true, 0);
            arrowImage.startAnimation(rotateAnimation);
        }
    }

}
