package com.obnolio.controller.pulltorecycer;

import android.view.View;

/**
 * Lets a screen set up the empty view of a PullToRefreshRecycleView once, and the view shown when
 * the list holds nothing but its header rows.
 */
public class RefreshConfigureAdapter {

    public void configureEmptyView(View emptyView) {
    }

    public void configureEmptyMoreView(View emptyMoreView) {
    }
}
