/*
 * Lays out children left to right and wraps to a new row when the next child would overflow the
 * width. Margins are counted in both width and height. onMeasure computes the overall size from
 * the same wrapping rule. onLayout then regroups the children into rows, stores them in childRows
 * and rowHeights, and places each row below the previous one.
 */
package com.obnolio.ubaby.activity.userservice.sku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SKUViewGroup extends ViewGroup {


    /**
     * These lists are cleared and rebuilt on every onLayout call. They hold the children per row
     * and each row's tallest child height, including margins.
     */
    private List<List<View>> childRows = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();

    public SKUViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each layout params factory returns MarginLayoutParams, because onMeasure and onLayout cast
     * every child's params to that type.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }


    /**
     * Row breaks happen when the running width plus the next child's width exceeds the spec width.
     * For example, with a width of 300 and children 120 wide, the rows are [120, 120] and [120],
     * so right is 240 and down is the sum of the two row heights.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int lineWidth = 0;
        int lineHeight = 0;

        int down = 0;
        int right = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineWidth + childWidth > selfWidth) {//折行
                // The finished row's width is recorded before the new row starts with this child.
                // A child wider than the whole width therefore still counts toward right.
                right = Math.max(right, Math.max(lineWidth, childWidth));
                down += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // The last child closes the final row. With no children, both totals stay 0.
            if (i == childCount - 1) {
                down += lineHeight;
                right = Math.max(right, lineWidth);
            }
        }

        // EXACTLY uses the given size. Any other mode uses the wrapped content size.
        int w = (selfWidthMode == MeasureSpec.EXACTLY ? selfWidth : right);
        int h = selfHeightMode == MeasureSpec.EXACTLY ? selfHeight : down;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        childRows.clear();
        rowHeights.clear();
        int selfWidth = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        int childCount = getChildCount();

        List<View> oneLineElement = new ArrayList<>();
        for (int index = 0; index < childCount; index++) {
            View childView = getChildAt(index);
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            // If the first child is wider than the view, an empty row of height 0 is added before
            // it.
            if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > selfWidth) {
                rowHeights.add(lineHeight);
                childRows.add(oneLineElement);
                lineWidth = 0;
                lineHeight = 0;
                oneLineElement = new ArrayList<>();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
            oneLineElement.add(childView);

        }

        // The final row is always added, even when the view has no children.
        rowHeights.add(lineHeight);
        childRows.add(oneLineElement);

        int left = 0;
        int top = 0;

        int rowCount = childRows.size();
        for (int i = 0; i < rowCount; i++) {
            List<View> row = childRows.get(i);
            int rowHeight = rowHeights.get(i);

            for (int j = 0; j < row.size(); j++) {
                View childView = row.get(j);
                // GONE children are skipped and do not move the x position, but their measured
                // width still counted when rows were grouped.
                if(childView.getVisibility() != View.GONE){
                    MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
                    int lc = left + lp.leftMargin;
                    int tc = top + lp.topMargin;
                    int rc = lc + childView.getMeasuredWidth();
                    int bc = tc + childView.getMeasuredHeight();
                    childView.layout(lc, tc, rc, bc);
                    left += childView.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
                }
            }
            // Each row starts at x 0 and moves down by the previous row's height, margins
            // included.
            top += rowHeight;
            left = 0;
        }
    }
}
