/*
 * Registry of row delegates keyed by view type, where each key is the number of delegates already
 * added, so keys run 0, 1, 2 in order. Type lookup and binding both scan from the newest delegate
 * and take the first that accepts the item; layout and holder setup look a delegate up by its key.
 */
package com.obnolio.controller.pulltorecycer;

import android.support.v4.util.SparseArrayCompat;

public class ItemDelegateManager<T> {

    SparseArrayCompat<ItemDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getCount() {
        return delegates.size();
    }

    public ItemDelegateManager<T> addDelegate(ItemDelegate<T> newDelegate) {
        int index = delegates.size();
        // Null delegates are skipped and take no key.
        if (newDelegate != null) {
            delegates.put(index, newDelegate);
            index++;
        }
        return this;
    }

    public int getItemViewType(T item, int position) {
        int size = delegates.size();
        // Newest first: with a match-all delegate at key 0 and a filtered one at key 1, items the
        // filtered one accepts get type 1.
        for (int i = size - 1; i >= 0; i--) {
            ItemDelegate<T> del = delegates.valueAt(i);

            if (del.isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }

        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    /**
     * Searches from the last-added delegate, as getItemViewType does, and binds with the first match. Throws if none
     * matches.
     */
    public void convertItem(RecyclerViewHolder holder, T item, int position) {
        int viewType = delegates.size();

        for (int i = viewType - 1; i >= 0; i--) {
            ItemDelegate<T> del = delegates.valueAt(i);

            if (del.isForViewType(item, position)) {
                del.convert(holder, item, position);
                return;
            }
        }

        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

    public void bindCreatedView(RecyclerViewHolder holder, int viewType) {
        // An unknown viewType gets null from the SparseArrayCompat and fails here with a
        // NullPointerException.
        delegates.get(viewType).onCreateView(holder);
    }

    public int getLayoutIdAt(int viewType) {
        return delegates.get(viewType).getItemViewLayoutId();
    }
}
