/*
 * Two callbacks: reload from the first page, or fetch the next one.
 */
package com.obnolio.ubaby.views.userself;

/**
 * 刷新接口
 */

public interface RefreshListener {
    void onRefresh();
    void onLoadMore();
}
