/*
 * Binds the intro text row for state type 8 by setting titleTv to the ProductTryBean's title.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;

/**
 * 简介文案
 */

public class ProductTryHomeTitleViewDelegate implements IRecycleItemView<IBaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return  R.layout.view_tryout_list_title;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return item.getStateType()==8;
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {

        // Type 8 items that are not a ProductTryBean, or are null, leave the text unchanged.
        if(iBaseBean != null && iBaseBean instanceof ProductTryBean) {

            final ProductTryBean bean = (ProductTryBean) iBaseBean;

            // The cast assumes the view with id titleTv is a TextView; any other view type throws
            // ClassCastException here.
            TextView titleTv = (TextView) holder.getView(R.id.titleTv);
            titleTv.setText(bean.getTitle());

        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
