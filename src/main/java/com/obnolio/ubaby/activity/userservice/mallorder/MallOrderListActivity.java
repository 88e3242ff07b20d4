/*
 * Shows the user's mall orders as six swipeable tabs, each an OrderListFragment given its tab
 * position and a status code filter through its arguments. bindViews styles the tab strip, then
 * setupTabs builds the fragments, the adapter and a page listener that keeps currentPage in step
 * with the selected tab. When a returning activity reports result code 68, the current tab's
 * fragment gets refresh delay 0 and every other tab delay 1.
 */
package com.obnolio.ubaby.activity.userservice.mallorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.mallorder.ui.OrderListFragment;
import com.obnolio.ubaby.activity.userservice.mallorder.ui.OrderPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class MallOrderListActivity extends Main {
	private ViewPager viewPager;
	private PagerSlidTabStrip tabStrip;
	OrderPagerAdapter pagerAdapter;
	/**
	 * Indexed by tab position; onActivityResult relies on it holding the six fragments added in
	 * setupTabs.
	 */
	public List<OrderListFragment> fragments = new ArrayList<OrderListFragment>();
	private ArrayList<String> tabTitles = new ArrayList<String>();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(true, "商品订单");
		// 添加Fragment及TAB方法
		bindViews();
	}

	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.goodsviewPager);

		tabStrip = (PagerSlidTabStrip) findViewById(R.id.pst_tabs);
		tabStrip.setTextColor(0xff666666);
		tabStrip.setDividerPadding(0);// 顶部分隔线到边框距离，演示为0
		tabStrip.setDividerWidth(0);// 顶部分割线，设置为0
		tabStrip.setScrollOffset(10);
		// This call overrides the previous one, leaving an offset of 30; likewise the transparent
		// divider color set last replaces the earlier one.
		tabStrip.setScrollOffset(30);
		tabStrip.setTabPaddingLeftRight(30);// 设置每个tab标题之间的间隔。
		tabStrip.setShouldExpand(false);// 设置是否充满屏幕，演示为false
		tabStrip.setDividerColor(0xfffafaf0);// 设置分割线的颜色
		tabStrip.setIndicatorColor(0xff40d9df);// 设置下划线的颜色
		tabStrip.setIndicatorHeight(4);// 设置下划线的高度
		tabStrip.setTextSizeForSP(MiscUtils.spToPx(15));
		tabStrip.setDividerColor(0x00000000);
		setupTabs();

	}

	/**
	 * 参数设置及数据加载
	 */
	private void setupTabs() {
		tabTitles.add("全部");
		tabTitles.add("待付款");
		tabTitles.add("待发货");
		tabTitles.add("已发货");
		tabTitles.add("已完成");
		tabTitles.add("已关闭");
		// Keyed by tab position, so insertion order does not matter; position 0 maps to an empty
		// code for the unfiltered tab, and the codes line up with the titles above.
		SparseArray<String> types=new SparseArray<String>();
		types.put(0, "");// 全部
		types.put(1, "DFK");// 待付款
		types.put(2, "DFH");// 待发货
		types.put(3, "YFH");// 已发货
		types.put(5, "YGB");// 已关闭
		types.put(4, "YWC");// 已完成
		// The bound of 6 must match the number of titles and type keys.
		for (int i = 0; i < 6; i++) {
			OrderListFragment f = OrderListFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("tabposition", i);
			bundle.putString("orderType", types.get(i));
			f.setArguments(bundle);
			fragments.add(f);
		}
		// 为适配器添加Fragment及TAB
		pagerAdapter = null;
		pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}
		});
		viewPager.setCurrentItem(0);
		// A limit of 6 keeps every tab's fragment retained while switching between tabs.
		viewPager.setOffscreenPageLimit(6);
	}

	/**
	 * Stays 0 until a page change is reported, matching setCurrentItem(0).
	 */
	private int currentPage = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 68) {

			for (int i = 0; i < 6; i++) {
				if (i == currentPage) {
					fragments.get(i).setRefreshDelay(0);
				} else {
					fragments.get(i).setRefreshDelay(1);
				}
			}
		}
	}

}
