/*
 * Lays out a vertical panel from its first two children. The first is measured with margins, then
 * measured again at an exact height capped at 220dp. The second is measured normally. The panel's
 * own height is exactly the sum of the two heights.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.libcore.util.MiscUtils;

/**
 * 商品筛选条件 .
 *
 */

public class MallGoodsConditionView extends LinearLayout {

    public MallGoodsConditionView(Context context) {
        super(context);
    }

    public MallGoodsConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View navigation = getChildAt(0);
        View tail = getChildAt(1);
        int tailHeight = 0;
        int navigationHeight = 0;
        if (navigation != null) {
            MeasureSpec.getSize(heightMeasureSpec);
            measureChildWithMargins(navigation, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int h = MiscUtils.dpToPx(220.0F);
            navigationHeight = navigation.getMeasuredHeight();
            // Caps the first child: a child that measures 300dp is measured again at exactly
            // 220dp, while one at 150dp keeps 150dp.
            if (navigationHeight > h) {
                navigationHeight = h;
            }
            navigation.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(navigationHeight, MeasureSpec.EXACTLY));
        } 
        
        if (tail != null) {
            measureChildWithMargins(tail, widthMeasureSpec, 0, heightMeasureSpec, 0);
            tailHeight = tail.getMeasuredHeight();
        }
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(navigationHeight + tailHeight, MeasureSpec.EXACTLY));
    }
}
