/*
 * Binds header rows in a RecyclerView list that picks row types through item delegates. The list
 * calls isForViewType to choose this delegate, which claims items whose state type is 42. It then
 * inflates the layout from getItemViewLayoutId and calls convert to bind. Binding fills the source
 * name and the favorite, like and play counts, marks the favorite and like labels as selected, and
 * builds a wrapping tag list. Nothing is bound unless the item is a KnowledgeItem.
 */
package com.obnolio.ubaby.activity.knowledge.tools;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeItem;
import com.obnolio.ubaby.activity.knowledge.b.TagAdapter;

public class KnowledgeHeaderProvider implements ItemDelegate {
    @Override
    public void convert(RecyclerViewHolder recyclerViewHolder, Object item, int position) {
        // The cast is unchecked, so an item that is not a ViewStateProvider throws
        // ClassCastException here.
        bindHeader(recyclerViewHolder,(ViewStateProvider) item,position);
    }

    public boolean isHeaderType(ViewStateProvider knowledgeItem,int position){
        // Only the state type decides the match; the position argument is ignored.
        return knowledgeItem.getStateType() == 42;
    }

    public void bindHeader(RecyclerViewHolder holder, ViewStateProvider viewStateProvider, int position){
        if(viewStateProvider == null){
            return;
        }
        // A type-42 provider that is not a KnowledgeItem returns here and leaves the row showing
        // whatever it held before.
        if(!(viewStateProvider instanceof KnowledgeItem)){
            return;
        }
        KnowledgeItem item = (KnowledgeItem) viewStateProvider;

        ((TextView)holder.getView(R.id.sourceNameTxt)).setText(item.sourceName);

        ((TextView)holder.getView(R.id.favNumTxt)).setText(item.favs);
        ((TextView)holder.getView(R.id.praiseNumTxt)).setText(item.likes);
        ((TextView)holder.getView(R.id.viewNumTxt)).setText(item.plays);

        // This only ever sets selected to true; a false flag leaves the label's selected state as
        // it already was.
        if(item.isFav){
            ((TextView)holder.getView(R.id.favNumTxt)).setSelected(true);
        }

        if(item.isLike){
            ((TextView)holder.getView(R.id.praiseNumTxt)).setSelected(true);
        }

        // Only a null tag list hides the tags; an empty non-null list still shows the view, with
        // an adapter that has nothing to show.
        if(item.tags == null){
            holder.getView(R.id.tagsRecyclerView).setVisibility(View.GONE);
        }else{
            RecyclerView tagsRecyclerView = holder.getView(R.id.tagsRecyclerView);
            tagsRecyclerView.setVisibility(View.VISIBLE);

            // A new layout manager and adapter are made on every bind, so a recycled row always
            // gets this item's tags.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(tagsRecyclerView.getContext());
            layoutManager.setFlexWrap(1);
            layoutManager.setFlexDirection(0);
            layoutManager.setAlignItems(4);
            layoutManager.setJustifyContent(0);

            tagsRecyclerView.setLayoutManager(layoutManager);
            TagAdapter tagAdapter = new TagAdapter(item.tags);
            tagsRecyclerView.setAdapter(tagAdapter);
        }

    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isHeaderType((ViewStateProvider) item,position);
    }

    @Override
    public void onCreateView(RecyclerViewHolder recyclerViewHolder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nknowledge_video_detail_header_viewprovider;
    }
}
