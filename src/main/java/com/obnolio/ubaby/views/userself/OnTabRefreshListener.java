/*
 * Routes RefreshListener's onRefresh to onPullDownRefresh and onLoadMore to onPullUpRefresh
 * through default methods.
 */
package com.obnolio.ubaby.views.userself;

public interface OnTabRefreshListener extends RefreshListener {


    public void onPullDownRefresh();

    public void onPullUpRefresh();

    @Override
    default void onRefresh() {
        onPullDownRefresh();
    }

    @Override
    default void onLoadMore() {
        onPullUpRefresh();
    }
}
