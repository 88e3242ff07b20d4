package com.obnolio.controller.pulltorecycer;

import android.view.View;

/**
 * Lets a screen fill in the state views of a PullToRefreshRecycleView each time one is shown:
 * the empty view, the error view and the loading view.
 */
public class EmptyViewCallback {

    public void onEmptyView(View emptyView) {
    }

    public void onErrorView(View errorView) {
    }

    public void onLoadingView(View loadingView) {
    }
}
