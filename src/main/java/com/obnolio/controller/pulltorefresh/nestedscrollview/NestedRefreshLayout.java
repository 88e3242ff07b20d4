/*
 * Adds refreshComplete to SwipeRefreshLayout, which clears the refreshing state to end a refresh.
 * It also declares its own OnRefreshListener type, which adds nothing to the base listener; all
 * other pull behaviour comes from SwipeRefreshLayout.
 */
package com.obnolio.controller.pulltorefresh.nestedscrollview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-down refresh around one scrolling child; refreshComplete hides the indicator again.
 */
public class NestedRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public NestedRefreshLayout(Context context) {
        super(context);
    }

    public NestedRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
