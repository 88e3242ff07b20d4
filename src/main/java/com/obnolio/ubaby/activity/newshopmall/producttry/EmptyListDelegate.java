/*
 * Selects the empty-list layout for any item whose state type is 7 and binds nothing into it, so
 * the row shows the layout exactly as inflated. Items passed to convert or isForViewType must
 * implement ViewStateProvider, because both cast without a check.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;

public class EmptyListDelegate implements ItemDelegate {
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
        return R.layout.view_tryout_list_null;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }


    public boolean matchesState(ViewStateProvider state, int position) {
        return state.getStateType() == 7;
    }

    public void bindItem(RecyclerViewHolder holder, final ViewStateProvider state, int position) {

    }
}
