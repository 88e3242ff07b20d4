/*
 * A wrapping tag container with 10 dp gaps both ways that can count how many rows its visible
 * children fill.
 */
package com.obnolio.ubaby.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obnolio.ubaby.views.components.WarpLinearLayout;

/**
 * 自动换行的标签容器
 */
public class AutoLineView extends WarpLinearLayout {

    public AutoLineView(Context context) {
        this(context, null);
    }

    public AutoLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int spacing = (int) (10 * getResources().getDisplayMetrics().density);
        setSpacing(spacing, spacing);
    }

    /**
     * 当前排成的行数
     */
    public int getRowNum() {
        int rows = 0;
        int lastTop = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A row is counted each time a visible child's top differs from the last counted top.
            // Tops 0, 0, 40 give 2 rows. GONE children are skipped.
            if (child.getVisibility() != GONE && child.getTop() != lastTop) {
                rows++;
                lastTop = child.getTop();
            }
        }
        return rows;
    }
}
