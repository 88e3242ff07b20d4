/*
 * Shows a row of tabs from a TabProvider inside a horizontal scroll view, and keeps one tab
 * selected and centred. All the tab views sit in one horizontal LinearLayout. setAdapter and
 * setViewPage both lead to buildTabs, which drops the old tab views and asks the provider for
 * tabCount new ones. A tab click and each rebuild run selectTab and then notifyTabSelected, so the
 * selection is shown before the listener hears of it.
 */
package com.obnolio.dayima.v2.view.scrolltab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ScrollableTabView extends HorizontalScrollView {

	public interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}

	private TabProvider adapter = null;
	private final ArrayList<View> tabViews = new ArrayList<View>();
	private OnTabSelectedListener tabListener;
	private final LinearLayout tabContainer;
	/**
	 * One params object is reused for every tab that buildTabs adds.
	 */
	private LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Only the two-argument setAdapter sets this. It starts at 0, so a provider given through the
	 * one-argument form builds no tabs until a count has been set.
	 */
	private int tabCount ;
	/**
	 * Starts at 0. setViewPage rebuilds only for values of 0 or more, and a value not below
	 * tabCount rebuilds with no tab selected.
	 */
	private int currentPage;

	public ScrollableTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollableTabView(Context context) {
		this(context, null);
	}

	public ScrollableTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
			// 设置
			setHorizontalScrollBarEnabled(false);
			setHorizontalFadingEdgeEnabled(false);
			// 创建容器
			tabContainer = new LinearLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			tabContainer.setBackgroundColor(Color.TRANSPARENT);
			tabContainer.setLayoutParams(params);
			tabContainer.setOrientation(LinearLayout.HORIZONTAL);
			// HorizontalScrollView takes a single direct child, so this container holds every tab.
			addView(tabContainer);
	}
	
	public void setAdapter(TabProvider adapter) {
		Log.e("TAG...", "tabAdapter ==null00");
		this.adapter = adapter;
		if (this.adapter != null ) {
			Log.e("TAG...", "tabAdapter !=null");
			buildTabs();
		}
	}

	public void setAdapter(TabProvider adapter, int tabCount) {
		Log.e("TAG...", "tabAdapter ==null11");
		this.adapter = adapter;
		this.tabCount = tabCount;
		Log.e("TAG...", "tabAdapter ==null");
		if (this.adapter != null) {
			Log.e("TAG...", "initTabs");
			buildTabs();
		}
	}
	
	/**
	 * 功能说明：启动更换viewpage 的外部接口
	 */
	public void setViewPage(int viewPage){
		currentPage = viewPage;
		if (currentPage >= 0) {
			buildTabs();
		} 
	}

	/**
	 * 创建子标签
	 */
	private void buildTabs() {
		// 去除以前所有的子标签
		tabContainer.removeAllViews();
		tabViews.clear();
		if (adapter != null) {
			for (int i = 0; i < tabCount; ++i) {
				// Copied into a final local so that each click listener keeps its own index.
				final int tabIndex = i;
				// 获取子View并添加到容器中
				View view = adapter.getTabView(i);
				tabContainer.addView(view, tabParams);
				view.setFocusable(true);
				tabViews.add(view);
				// 绑定单击事件
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectTab(tabIndex);
						notifyTabSelected(tabIndex);
					}
				});
			}
			// Every rebuild starts with the current page's tab selected and the listener told about it.
			if (currentPage < tabCount) {
				selectTab(currentPage);
				notifyTabSelected(currentPage);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * 选择标签
	 * 
	 * @param index
	 *            选择到标签的index
	 */
	public void selectTab(int index) {
		// pos always equals i, so only the child at index is marked selected and every other child
		// is cleared.
		for (int i = 0, pos = 0; i < tabContainer.getChildCount(); ++i, ++pos) {
			tabContainer.getChildAt(i).setSelected(pos == index);
		}
		// index must name an existing child, because its view is read directly.
		final View tabView = tabContainer.getChildAt(index);
		final int selwith = tabView.getMeasuredWidth();
		// 将选中的标签滚动到中间
		final int tablef = tabView.getLeft() - getWidth() / 2 + selwith / 2;
		// Example: a tab at left 300 that is 100 wide, in a view 400 wide, gives 300 - 200 + 50 =
		// 150, which puts the tab's centre at the view's centre. The vertical scroll is kept.
		smoothScrollTo(tablef,getScrollY());
	}

	/**
	 * 用来参生选中事件
	 */
	public void setTabCallBack(OnTabSelectedListener callback) {
		tabListener = callback;
	}
	
	/**
	 * 选中事件
	 * 
	 * @param pos
	 *            子标签的pos;
	 */
	public void notifyTabSelected(int pos) {
		// With no listener, the selection is still shown but no one is told.
		if (tabListener != null) {
			tabListener.onTabSelected(pos);
		}
	}
	
}
