/*
 * Renders a list row whose bean has state type 21 as a single title line, taking the text from a
 * PicAndTxtBean and tagging the row view with its adapter position.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.beans.PicAndTxtBean;

public class ProductCategoryTitleViewDelegate implements IRecycleItemView<IBaseBean>{

    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_title_layout;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        // Only the state type decides the match, so every bean of type 21 must be a PicAndTxtBean
        // or the cast in convert throws.
        return  item.getStateType() == 21;

    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {

        PicAndTxtBean item = (PicAndTxtBean) iBaseBean;

        ((TextView) holder.getView(R.id.item_title_txt)).setText(item.text);
        holder.itemView.setTag(position);
    }
}
