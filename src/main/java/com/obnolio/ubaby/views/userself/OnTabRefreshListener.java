package com.obnolio.ubaby.views.userself;

/**
 * Pull-down reloads from the first page; pull-up asks for the next page.
 */
public interface OnTabRefreshListener {


    public void onPullDownRefresh();

    public void onPullUpRefresh();
}
