package com.obnolio.controller.pulltorecycer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Click and long click on a row; position counts data rows only.
 */
public abstract class ItemClickListener<T> {

    public abstract void onItemClick(View view, RecyclerView.ViewHolder holder, T item, int position);

    /**
     * Returns whether the long click was handled; not handled by default.
     */
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, T item, int position) {
        return false;
    }
}
