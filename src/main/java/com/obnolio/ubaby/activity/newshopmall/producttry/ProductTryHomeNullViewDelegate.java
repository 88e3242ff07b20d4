/*
 * Placeholder row for state type 7. It only supplies the view_tryout_list_null layout, and convert
 * and onCreateView do nothing, so the item's data is never read.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.R;

/**
 * 空间占位
 */

public class ProductTryHomeNullViewDelegate implements IRecycleItemView<IBaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_tryout_list_null;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return item.getStateType()==7;
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
