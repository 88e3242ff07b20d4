/*
 * Maps each item to the view type of the delegate that claims it, then sends holder creation and
 * binding to that delegate. View types run 0, 1, 2 and so on in the order delegates were added,
 * since each is keyed by the current size and none is ever removed.
 */
package com.obnolio.controller.pulltorecycer;

import android.support.v4.util.SparseArrayCompat;

/**
 * The IRecycleItemViews of an adapter; each gets the view type of the order it was added in.
 */
public class ItemViewDelegateManager<T> {
    private final SparseArrayCompat<IRecycleItemView<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(IRecycleItemView<T> delegate) {
        if (delegate != null) {
            // A null delegate is skipped, so every key from 0 up to size minus one has a delegate.
            delegates.put(delegates.size(), delegate);
        }
        return this;
    }

    public int getItemViewType(T item, int position) {
        // Scans from the last-added delegate down, so when several claim an item the latest added
        // wins; convert scans in the same order and so picks the same delegate.
        for (int i = delegates.size() - 1; i >= 0; i--) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No IRecycleItemView added that matches position=" + position + " in data source");
    }

    public void convert(RecycleViewHolder holder, T item, int position) {
        for (int i = delegates.size() - 1; i >= 0; i--) {
            IRecycleItemView<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No IRecycleItemView added that matches position=" + position + " in data source");
    }

    public void onCreate(RecycleViewHolder holder, int viewType) {
        // viewType must be one that getItemViewType returned; any other key finds no delegate and
        // this call fails.
        delegates.get(viewType).onCreateView(holder);
    }

    public int getItemViewLayoutId(int viewType) {
        return delegates.get(viewType).getItemViewLayoutId();
    }
}
