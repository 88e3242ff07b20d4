/*
 * Stacks the group page vertically and finds the list inside the ViewPager page currently shown.
 * Both searches are depth-first and return the first match.
 */
package com.obnolio.dayima.v2.activity.group;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 小组页的纵向布局：小组信息、标签栏和分页列表
 */
public class GroupScrollLayout extends LinearLayout {

	public GroupScrollLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public GroupScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 当前显示的那一页中的列表，没有时返回null
	 */
	public View getCurrentScrollView() {
		ViewPager pager = findPager(this);
		if (pager == null) {
			return null;
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The shown page is the child whose left edge equals the pager's scroll offset. During
			// a swipe, before the pager settles, none may match, and null is returned.
			if (page.getLeft() == pager.getScrollX()) {
				return findList(page);
			}
		}
		return null;
	}

	private static ViewPager findPager(View v) {
		if (v instanceof ViewPager) {
			return (ViewPager) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ViewPager p = findPager(g.getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	private static View findList(View v) {
		if (v instanceof AbsListView) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View l = findList(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
