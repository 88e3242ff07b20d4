/*
 * Stand-in for Flexbox's FlexboxLayoutManager (Maven Central serves Flexbox only for AndroidX,
 * which does not fit this support-library-28 build): lays the items out left to right in rows,
 * starting a new row when one is full (FlexWrap.WRAP), each row as tall as its tallest item, and
 * with AlignItems.STRETCH every item of a row stretched to that height.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
	private int flexWrap = FlexWrap.NOWRAP;
	private int flexDirection = FlexDirection.ROW;
	private int alignItems = AlignItems.FLEX_START;
	private int justifyContent = JustifyContent.FLEX_START;

	public FlexboxLayoutManager(Context context) {
	}

	public void setFlexWrap(int flexWrap) {
		this.flexWrap = flexWrap;
		requestLayout();
	}

	public void setFlexDirection(int flexDirection) {
		this.flexDirection = flexDirection;
		requestLayout();
	}

	public void setAlignItems(int alignItems) {
		this.alignItems = alignItems;
		requestLayout();
	}

	public void setJustifyContent(int justifyContent) {
		this.justifyContent = justifyContent;
		requestLayout();
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		return true;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);
		int left = getPaddingLeft(), right = getWidth() - getPaddingRight();
		int x = left, y = getPaddingTop(), lineHeight = 0;
		List<View> line = new ArrayList<>();
		for (int i = 0; i < state.getItemCount(); i++) {
			View child = recycler.getViewForPosition(i);
			addView(child);
			measureChildWithMargins(child, 0, 0);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
			int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
			if (flexWrap == FlexWrap.WRAP && x > left && x + w > right) {
				layoutLine(line, y, lineHeight);
				x = left;
				y += lineHeight;
				lineHeight = 0;
				line.clear();
			}
			layoutDecoratedWithMargins(child, x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
			line.add(child);
		}
		layoutLine(line, y, lineHeight);
	}

	/** Stretches the items of a finished row to its height when alignItems is STRETCH. */
	private void layoutLine(List<View> line, int top, int lineHeight) {
		if (alignItems != AlignItems.STRETCH) {
			return;
		}
		for (View child : line) {
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			int height = lineHeight - lp.topMargin - lp.bottomMargin;
			child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			int l = getDecoratedLeft(child);
			layoutDecorated(child, l, top + lp.topMargin, l + getDecoratedMeasuredWidth(child), top + lp.topMargin + height);
		}
	}
}
