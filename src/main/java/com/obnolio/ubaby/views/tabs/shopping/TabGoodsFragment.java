/*
 * Abstract LinearLayout base for tab content views that also serve as scrollable containers; each
 * subclass loads its content for an id through update.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class TabGoodsFragment extends LinearLayout implements ScrollableHelper.ScrollableContainer {



    public TabGoodsFragment(Context context) {
        super(context);
    }

    public TabGoodsFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    abstract void update(String id);
}
