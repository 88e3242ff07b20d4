/*
 * Base for adapters with one row type: a subclass gives a layout id and implements convert, and
 * the constructor wraps both in one delegate registered through addDelegate.
 */
package com.obnolio.controller.pulltorecycer;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Adapter for a single row layout. It registers one delegate that matches every item and forwards
 * binding to convert.
 */
public abstract class CommonAdapter<T> extends BaseRecyclerAdapter<T, RecyclerViewHolder> {
    protected Context context;
    protected int layoutId;
    protected LayoutInflater inflater;
    protected List<T> data;

    protected abstract void convert(RecyclerViewHolder holder, T t, int position);

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        super(context, data);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.data = data;
        ItemDelegate<T> delegate = new ItemDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                // Read through the field at each call, so a later change to layoutId is picked up.
                return CommonAdapter.this.layoutId;
            }

            @Override
            public boolean isForViewType(T t, int position) {
                // Claims every item; since ItemDelegateManager searches newest first, a delegate
                // added later can still take the items it matches.
                return true;
            }

            @Override
            public void convert(RecyclerViewHolder holder, T data, int position) {
                CommonAdapter.this.convert(holder, data, position);
            }

            @Override
            public void onCreateView(RecyclerViewHolder holder) {

            }
        };
        addDelegate(delegate);
    }
}
