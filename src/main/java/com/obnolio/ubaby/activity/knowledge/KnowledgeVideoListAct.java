/*
 * Lists short videos in swipeable tabs, one for each video type returned by the "topic@video"
 * "index" request. onCreate sets up the tab strip and calls loadIndex(true). On success,
 * parseTypeList fills typeItems and typeTitles, then setupTabs creates one KnowledgeVideoFragment
 * per title and attaches the pager adapter. Each fragment gets its type id lazily: the first tab
 * gets it in setupTabs, and every other tab gets it the first time it is selected, with
 * loadedPages recording which positions are done.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.tabs.KnowledgeVideoFragment;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingHttpResult;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingPagerAdapter;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingTabBaseFragment;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表页功能
 */

public class KnowledgeVideoListAct extends Main {

    /**
     * One fragment per tab, in the same order as typeTitles and typeItems, so a page position
     * indexes all three lists.
     */
    public List<ShoppingTabBaseFragment> fragments = new ArrayList<>();
    private TextView errDescView;
    private PagerSlidTabStrip tabStrip;
    private ShoppingPagerAdapter tabAdapter;
    private ViewPager viewPager;
    private View contentView;
    private View emptyView;
    /**
     * Page positions whose fragment has already received a type id, so selecting that tab again
     * does not set it a second time.
     */
    private Set<Integer> loadedPages = new HashSet<>();
    /**
     * ShoppingHttpResult is reused here, with message holding the type id and detail holding the
     * tab title.
     */
    private List<ShoppingHttpResult> typeItems = new ArrayList<>();
    private ArrayList<String> typeTitles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar(true);
        setTitleText("【轻松一课】好孕妈短视频");
        initTabs();
        loadIndex(true);
    }

    /**
     * Always asks for type "0" from "lastid" "0". A success with null data changes nothing; an
     * error shows the empty view, plus the server message when one is given.
     */
    private void loadIndex(final boolean init) {
        HashMap<String, String> params = new HashMap<>();
        params.put("module", PostUtil.getUbabyMode());
        params.put("type_id", "0");
        params.put("lastid", "0");

        ApiClient.getInstance().requestAsync("topic@video", "index", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException,
                    InstantiationException, IllegalAccessException, InvocationTargetException {
                if (data != null) {
                    contentView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    parseTypeList(data.optJSONObject("data"));
                    setupTabs(init);
                }
            }

            @Override
            public void onError(JSONObject data, ErrorInfo errorInfo) {
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (errorInfo != null) {
                    if (!TextUtils.isEmpty(errorInfo.message)) {
                        errDescView.setText(errorInfo.message);
                    }
                }
            }
        });
    }

    private void initTabs() {
        viewPager = (ViewPager) findViewById(R.id.goodsviewPager);
        errDescView = (TextView) findViewById(R.id.errDescTxt);
        contentView = findViewById(R.id.contentView);
        emptyView = findViewById(R.id.emptyView);

        tabStrip = (PagerSlidTabStrip) findViewById(R.id.pst_tabs);
        tabStrip.setTextColor(0xff666666);
        tabStrip.setScrollOffset(30);
        tabStrip.setTabPaddingLeftRight(30);
        tabStrip.setDividerPadding(0);
        tabStrip.setDividerWidth(0);
        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColor(0xFFFAFAF0);
        tabStrip.setIndicatorColor(0xFF40D9DF);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setTextSizeForSP(MiscUtils.spToPx(15.0F));
        tabStrip.setDividerColor(0x0);
        // Registered on the tab strip, which is bound to the pager in setupTabs, so selections
        // made through tabs or swipes reach this listener.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The type id is read from typeItems at the same position, so typeItems and
                // fragments must stay the same length and order.
                if (!loadedPages.contains(position)) {
                    loadedPages.add(position);
                    String typeId = typeItems.get(position).message;
                    fragments.get(position).setFirstTypeId(typeId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 绑定数据，获得类型
     */

    private void parseTypeList(JSONObject data) throws JSONException {
        // getJSONArray throws when "typeList" is missing, and the exception leaves onSuccess
        // before the tabs are set up.
        JSONArray typeList = data.getJSONArray("typeList");
        final int sizeCount = typeList.length();
        // Before appending, typeItems is cut down to its first entry; with four entries only index
        // 0 is kept and the new types follow it.
        int tab_size = typeItems.size();
        if (tab_size > 1)  //如果大于1，删除从第 1 位之后的内容。
            typeItems.subList(1, tab_size).clear();
        if (0 < typeTitles.size() - 1)   //同上
            typeTitles.subList(1, tab_size).clear();
        if (sizeCount > 0) {
            for (int i = 0; i < sizeCount; i++) {
                ShoppingHttpResult tab = new ShoppingHttpResult();
                JSONObject tabJson = typeList.optJSONObject(i);
                tab.message = tabJson.optString("id");
                tab.detail = tabJson.optString("title");
                typeTitles.add(tab.detail);
                typeItems.add(tab);
            }
        }
    }

    /**
     * Appends one new fragment per title to fragments and never clears that list here. On the
     * first call it builds the adapter on the fragment manager of the activity found by
     * findActivity, binds the tab strip, selects page 0 and gives fragment 0 its type id;
     * typeItems must then hold at least one entry. Later calls only notify the existing adapter
     * and strip.
     */
    private void setupTabs(boolean first) {
        final int sizeCount = typeTitles.size();
        for (int i = 0; i < sizeCount; i++) {
            fragments.add(KnowledgeVideoFragment.newInstance());
        }
        if (first) {
            tabAdapter = null;
            tabAdapter = new ShoppingPagerAdapter(KnowledgeVideoListAct.this.findActivity(getActivityContext()).getSupportFragmentManager(), fragments, typeTitles);
            viewPager.setAdapter(tabAdapter);
            tabStrip.setViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }
            });
            viewPager.setCurrentItem(0);
            String type_id = typeItems.get(0).message;
            fragments.get(0).setFirstTypeId(type_id);
        } else {
            tabAdapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }
        // The offscreen limit equals the tab count, so every tab page is kept alive once it has
        // been created.
        viewPager.setOffscreenPageLimit(sizeCount);
    }

    /**
     * Walks through nested support ContextThemeWrapper layers until it reaches an
     * AppCompatActivity; a null context, or any other kind of context, gives null.
     */
    public AppCompatActivity findActivity(Context context) {
        if (context == null) {
            return null;
        }

        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return findActivity(((ContextThemeWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }
}
