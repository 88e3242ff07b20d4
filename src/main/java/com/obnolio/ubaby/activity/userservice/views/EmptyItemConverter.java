/*
 * Item delegate that claims list items whose state type is 100 and renders them with the
 * empty-view layout, optionally forcing its height.
 */
package com.obnolio.ubaby.activity.userservice.views;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.dayima.v2.model.impl.EmptyItem;
import com.obnolio.ubaby.R;

/**
 * 数据为空时的空数据块Converter
 */
public  class EmptyItemConverter implements ItemDelegate {
    @Override
    public void convert(RecyclerViewHolder holder, Object item, int position) {
        bindEmptyView(holder, (ViewStateProvider) item, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // Every item offered to this delegate is cast to ViewStateProvider, so a list holding
        // other item types throws ClassCastException here.
        ViewStateProvider o = (ViewStateProvider) item;
        return isEmptyState(o, position);
    }

    @Override
    public void onCreateView(RecyclerViewHolder rvh) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.recycler_normal_empty_view_layout;
    }
    public boolean isEmptyState(ViewStateProvider vsp, int position) {
        return vsp.getStateType() == 100;
    }

    public void bindEmptyView(RecyclerViewHolder holder, ViewStateProvider vsp, int position) {
        if (vsp instanceof EmptyItem) {
            EmptyItem emptyItem = (EmptyItem) vsp;
            // Only an EmptyItem with a positive viewHeight overrides the root height, in pixels;
            // zero, negative or other providers keep the layout's own height.
            if (emptyItem.viewHeight > 0) {
                holder.getView(R.id.emptyViewRoot).getLayoutParams().height = emptyItem.viewHeight;
            }
        }
    }
}
