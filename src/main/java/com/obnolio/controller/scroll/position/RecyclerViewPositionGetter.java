/*
 * Adapts a RecyclerView and its LinearLayoutManager to ItemPositionProvider. Child lookups use the
 * attached child views; the first and last visible positions are adapter positions from the layout
 * manager.
 */
package com.obnolio.controller.scroll.position;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnolio.controller.visibility.util.ItemPositionProvider;

/**
 * RecyclerView 的子view与位置
 */
public class RecyclerViewPositionGetter implements ItemPositionProvider {

    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;

    public RecyclerViewPositionGetter(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    /**
     * position is an index among the currently attached children, not an adapter position.
     */
    @Override
    public View getChildAt(int position) {
        return layoutManager.getChildAt(position);
    }

    @Override
    public int indexOfChild(View view) {
        return recyclerView.indexOfChild(view);
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) when no item is visible.
     */
    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }
}
