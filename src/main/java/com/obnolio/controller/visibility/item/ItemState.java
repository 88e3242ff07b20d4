/*
 * Holds a list position and the view currently showing it, and marks whether the visible item has
 * changed.
 */
package com.obnolio.controller.visibility.item;

import android.view.View;

import java.util.List;

/**
 * 列表中的一项：位置和它当前的view
 */
public class ItemState {
    /**
     * The index stays -1 until set is called, and getVisibilityPercents needs a valid index into
     * the item list.
     */
    private int index = -1;
    private View view;
    private boolean visibleItemChanged;

    public ItemState set(int index, View view) {
        this.index = index;
        this.view = view;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public View getView() {
        return view;
    }

    public int getVisibilityPercents(List<? extends VisibilityItem> items) {
        return items.get(index).getVisibilityPercents(view);
    }

    /**
     * An entry counts as usable only once a view is attached.
     */
    public boolean isAvailable() {
        return view != null;
    }

    public boolean isVisibleItemChanged() {
        return visibleItemChanged;
    }

    public void setVisibleItemChanged(boolean visibleItemChanged) {
        this.visibleItemChanged = visibleItemChanged;
    }

    @Override
    public String toString() {
        return "ItemState{index=" + index + ", view=" + view + ", changed=" + visibleItemChanged + "}";
    }
}
