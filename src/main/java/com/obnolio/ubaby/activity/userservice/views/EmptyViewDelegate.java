/*
 * Supplies the empty-state row for a multi-type recycler list: it claims any item whose state type
 * is 100, shows the shared empty layout, and, for an EmptyItem, can stretch the root to a given
 * height.
 */
package com.obnolio.ubaby.activity.userservice.views;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.dayima.v2.model.impl.EmptyItem;
import com.obnolio.ubaby.R;

/**
 * 空视图加载器
 */

public class EmptyViewDelegate implements IRecycleItemView<IBaseBean>{

    @Override
    public int getItemViewLayoutId() {
        return R.layout.recycler_normal_empty_view_layout;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return item.getStateType() == 100;
    }

    @Override
    public void onCreateView(RecycleViewHolder viewHolder) {

    }

    @Override
    public void convert(RecycleViewHolder recycleViewHolder, IBaseBean iBaseBean, int position) {
        if(iBaseBean instanceof EmptyItem){
            EmptyItem m = (EmptyItem) iBaseBean;
            // A height of zero or less leaves the layout's own height, or whatever height a
            // recycled view last received.
            if(m.viewHeight > 0){
                recycleViewHolder.getView(R.id.emptyViewRoot).getLayoutParams().height = m.viewHeight;
            }
        }
    }
}
