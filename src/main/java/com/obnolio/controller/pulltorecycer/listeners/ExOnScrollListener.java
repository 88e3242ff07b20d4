/*
 * Callback contract that passes a RecyclerView's scroll offsets and scroll-state changes to a
 * listener.
 */
package com.obnolio.controller.pulltorecycer.listeners;

import android.support.v7.widget.RecyclerView;

public interface ExOnScrollListener {
    void onScrolled(RecyclerView recyclerView, int dx, int dy);
    void onScrollStateChanged(RecyclerView recyclerView, int newState);
}
