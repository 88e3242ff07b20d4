/*
 * Renders title rows: isForViewType claims items whose state type is 21, and convert casts each
 * one to ProductTitleModel, writes its title into the title layout and tags the row view with its
 * position. Only the title field is read.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.model.ProductTitleModel;

public class ProductTitleDelegate implements ItemDelegate {


    @Override
    public void convert(RecyclerViewHolder holder, Object item, int pos) {
        ViewStateProvider data = (ViewStateProvider)item;
        bindTitle(holder, data, pos);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        ViewStateProvider data = (ViewStateProvider)item;
        return isTitleItem(data, position);
    }

    /**
     * No per-holder setup; all binding happens in convert.
     */
    @Override
    public void onCreateView(RecyclerViewHolder viewHolder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_title_layout;
    }

    public boolean isTitleItem(ViewStateProvider item, int pos) {
        return item.getStateType() == 21;
    }

    public void bindTitle(RecyclerViewHolder holder, ViewStateProvider item, int pos) {
        // The item must be a ProductTitleModel, or this cast throws.
        ProductTitleModel model = (ProductTitleModel) item;
        TextView itemTitleTxt = (TextView) holder.getView(R.id.item_title_txt);
        itemTitleTxt.setText(model.title);
        holder.itemView.setTag(pos);
    }
}
