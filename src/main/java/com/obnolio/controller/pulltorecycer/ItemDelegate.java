/*
 * One row type: its layout, which items it claims, binding, and setup of new holders.
 */
package com.obnolio.controller.pulltorecycer;

public interface ItemDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(RecyclerViewHolder holder, T t, int position);

    void onCreateView(RecyclerViewHolder holder);
}
