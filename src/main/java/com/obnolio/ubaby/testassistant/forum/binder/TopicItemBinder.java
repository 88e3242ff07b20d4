/*
 * Binds TopicItem rows: it claims any item whose state type is 1, uses one fixed layout resource,
 * and writes the item's title into the headerTitleTxt text view.
 */
package com.obnolio.ubaby.testassistant.forum.binder;

import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.testassistant.forum.item.TopicItem;

public class TopicItemBinder implements ItemDelegate<TopicItem> {

    @Override
    public void onCreateView(RecyclerViewHolder myViewHolder) {

    }

    @Override
    public void convert(RecyclerViewHolder vh, TopicItem item, int position) {
        bindTitle(vh, item, position);
    }

    @Override
    public boolean isForViewType(TopicItem item, int position) {
        return matchesItem(item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.shop_mall_special_detail_header_item_layout;
    }

    /**
     * TopicItem.getStateType always returns 1, so every TopicItem matches this delegate.
     */
    public boolean matchesItem(TopicItem item, int position) {
        return item.getStateType() == 1;
    }

    public void bindTitle(RecyclerViewHolder holder, TopicItem dataItem, int pos) {
        ((TextView) holder.getView(R.id.headerTitleTxt)).setText(dataItem.title);
    }
}
