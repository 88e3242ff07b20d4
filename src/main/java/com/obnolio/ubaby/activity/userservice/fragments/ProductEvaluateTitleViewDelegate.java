/*
 * Binds rows of state type 14 to the evaluation header, setting the title text and its color plus
 * the total-count text from a PicAndTxtBean.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.beans.PicAndTxtBean;

public class ProductEvaluateTitleViewDelegate implements IRecycleItemView<IBaseBean>{


    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_evaluate_title_layout;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return  item.getStateType() == 14;
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {

    // The position tag is set before the null check, so a null bean still gets tagged but leaves
    // the text views untouched, which on a recycled row means they keep the previous row's text.
    holder.itemView.setTag(position);
    if (iBaseBean != null){
        PicAndTxtBean item = (PicAndTxtBean) iBaseBean;
        TextView titleTxt = (TextView)holder.getView(R.id.item_title_txt);
        titleTxt.setText(item.title);
        // txtColor is passed to setTextColor(int), so it must be a color value, not a color
        // resource id.
        titleTxt.setTextColor(item.txtColor);
        ((TextView)holder.getView(R.id.product_evaluate_totalnum_txt)).setText(item.content);
    }

    }
}
