/*
 * Renders a section title row. convert and isForViewType cast the item to ViewStateProvider,
 * matchesState selects state type 8, and bindItem writes the item's title into titleTv.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;

public class TitleListDelegate implements ItemDelegate {
    @Override
    public void convert(RecyclerViewHolder viewHolder, Object item, int i) {
        bindItem(viewHolder, (ViewStateProvider) item, i);
    }

    @Override
    public boolean isForViewType(Object item, int i) {
        return matchesState((ViewStateProvider) item, i);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_tryout_list_title;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }


    public boolean matchesState(ViewStateProvider state, int position) {
        return state.getStateType() == 8;
    }

    public void bindItem(RecyclerViewHolder holder, final ViewStateProvider state, int position) {
        // Only a ProductTryBean supplies the title; null or any other provider returns without
        // touching the row.
        if (null == state || !(state instanceof ProductTryBean)) {
            return;
        }
        ProductTryBean bean = (ProductTryBean) state;
        TextView textView = (TextView)holder.getView(R.id.titleTv);
        textView.setText(bean.getTitle());

    }
}
