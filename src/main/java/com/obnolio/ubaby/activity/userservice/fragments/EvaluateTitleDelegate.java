/*
 * Binds the evaluation title row for items whose state type is 14, read as a ProductTitleModel:
 * the subtitle with its text colour goes in the title view and moreText goes in the total-count
 * view. isForViewType selects this delegate and convert hands the item on to bindTitle.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.model.ProductTitleModel;

/**
 * 评价title
 */
public class EvaluateTitleDelegate implements ItemDelegate {
    @Override
    public void convert(RecyclerViewHolder holder, Object item, int position) {
        bindTitle(holder, (ViewStateProvider) item, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return matchesTitleType((ViewStateProvider) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_evaluate_title_layout;
    }

    public boolean matchesTitleType(ViewStateProvider item, int position) {
        return item.getStateType() == 14;
    }

    public void bindTitle(RecyclerViewHolder holder, ViewStateProvider item, int position) {
        // The position tag is set before the null check, so a null item still tags the row while
        // both texts keep the values from the previous bind.
        holder.itemView.setTag(position);
        if (item != null) {
            ProductTitleModel model = (ProductTitleModel) item;

            TextView titleView = (TextView) holder.getView(R.id.item_title_txt);
            titleView.setText(model.subtitle);
            // setTextColor takes textColor as a colour value, not as a resource id.
            titleView.setTextColor(model.textColor);

            TextView totalView = (TextView) holder.getView(R.id.product_evaluate_totalnum_txt);
            totalView.setText(model.moreText);
        }
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }
}
