/*
 * Hosts two swipeable pages for one category, a product grid and a topic list, under a tab strip
 * with a back button and a sort button. onCreate reads the title, category id and name, and a tab
 * position from the intent. setupViews builds both pages once, hands them to TabPagerAdapter and
 * selects the starting page. Picking a sort option in the popup stores its order key in the
 * product page and reloads it from the first page. Switching tabs records analytics and shows the
 * sort button only on the product tab.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品、专题列表界面（左右滑动）
 *
 */
public class ProductSpecialListActivity extends Main implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Used as the heading unless the special_title extra is non-empty.
     */
    private String title = "专题列表";// 标题
    private String typeId;// 分类id
    private String typeName;// 分类名
    private TextView titleView;// 标题View
    private PagerSlidTabStrip tabStrip;// 上层标签栏
    private ViewPager viewPager;// 标签栏
    private SpecialTabListView specialListView;// 专题列表View
    private ProductTabListView productListView;// 商品列表View
    private TabPagerAdapter pagerAdapter;// 自定义标签栏Adapter
    /**
     * Indexed by page position, so its order must match pages: products first, topics second.
     */
    private String[] tabTitles = {"商品", "攻略"};
    private ArrayList<View> pages = new ArrayList<>();
    private ImageView leftButton;
    private ImageView typeButton;// 右边排序按钮
    /**
     * Created lazily on the first tap of the sort button and then reused.
     */
    ItemPopupWindow typePopup;// 弹出按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String temp = intent.getStringExtra("special_title");
        if (!TextUtils.isEmpty(temp))
            title = temp;
        typeId = intent.getStringExtra("special_type_id");// 获取分类id
        typeName = intent.getStringExtra("special_type");// 获取分类名
        String tabPosition = intent.getStringExtra("tabPosition");

        // 找控件
        int currentPosition = MiscUtils.parseIntOr(tabPosition, 0);
        setupViews(currentPosition);
    }

    public void setupViews(int currentPosition) {
        leftButton = (ImageView) findViewById(R.id.shop_LeftButton);
        leftButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.titleTxt);
        titleView.setText(title);
        typeButton = (ImageView) findViewById(R.id.selectType);
        typeButton.setOnClickListener(this);
        // Both pages receive true as their last argument only when the start position is 3; for
        // the product page this selects the topic@indexSubject endpoint. Position 3 still opens on
        // the product page.
        specialListView = new SpecialTabListView(this, null, typeName, typeId, (currentPosition == 3));
        productListView = new ProductTabListView(this, null, typeId, typeName, (currentPosition == 3));
        pages.add(productListView);//默认先展示商品，所以商品索引pages的值必须设置为0
        pages.add(specialListView);

        tabStrip = (PagerSlidTabStrip) findViewById(R.id.pst_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTextColor(0xff666666);
        tabStrip.setScrollOffset(30);
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setDividerPadding(0);
        tabStrip.setDividerWidth(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorColor(0xff40d9df);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setDividerColor(0);
        // The strip is styled before it is linked to the pager, and its page-change listener is
        // what updates the sort button and the tracking.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The topic tab hides the sort button, since the sort options reorder only the
                // product list.
                if (position == 1) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("element_name", "分类落地页-攻略");
                    SensorsTracker.getInstance().track2(params, "ClickTab");
                    PageTracker.getInstance().track(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.CategoryDetailsList_TabView_Topic.toKey()});
                    typeButton.setVisibility(View.GONE);
                } else if (position == 0) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("element_name", "分类落地页-商品");
                    SensorsTracker.getInstance().track2(params, "ClickTab");
                    PageTracker.getInstance().track(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.CategoryDetailsList_TabView_Product.toKey()});
                    typeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Only a start position of 1 opens on the topic page; any other value leaves the pager at
        // page 0.
        if (1 == currentPosition)
            viewPager.setCurrentItem(1);
    }


    /**
     * Serves the two prebuilt page views; they are attached and detached on demand but never
     * recreated, so each page keeps the data it has loaded.
     */
    class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes sortItems. The chosen item's title is the order key sent to the server,
        // and onRefresh restarts paging from the first page.
        ArrayList<UserCenterItem> typeList = productListView.sortItems;
        // typePopup must already exist here; it is only created by a tap on the sort button.
        typePopup.dismiss();
        UserCenterItem item = null;
        item = typeList.get(position);
        typePopup.setSelectedIndex(position);
        typePopup.refresh();
        productListView.setStringType(item.getTitle());
        productListView.onRefresh();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.shop_LeftButton:
                finish();
                break;
            case R.id.selectType:// 点击排序按钮，弹出选择项
                // The popup is built from productListView.sortItems, the same list onItemClick
                // indexes into, so a position from the popup maps to the same option.
                if (null == typePopup)
                    typePopup = new ItemPopupWindow(this, null, productListView.sortItems, this);
                typePopup.showBelowView(typeButton);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Clears Glide's in-memory image cache and drops the references to the pages and popup
        // before the activity is torn down.
        Glide.get(this).clearMemory();
        typePopup = null;
        viewPager = null;
        specialListView = null;
        productListView = null;
        super.onDestroy();
    }
}
