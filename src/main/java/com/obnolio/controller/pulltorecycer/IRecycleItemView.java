package com.obnolio.controller.pulltorecycer;

/**
 * One row kind of a MultiRecycleAdapter: its layout, which items it draws, one-time setup of a new
 * holder and binding an item.
 */
public interface IRecycleItemView<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void onCreateView(RecycleViewHolder holder);

    void convert(RecycleViewHolder holder, T t, int position);
}
