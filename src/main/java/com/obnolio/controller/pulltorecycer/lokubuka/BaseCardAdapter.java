/*
 * Feeds a RecyclerView from a list of card models. Each model's layout resource doubles as the
 * row's view type, so onCreateCardViewHolder inflates that layout and onBindCard hands the model
 * to the holder, which calls back into the model. Holders are unbound when recycled, and the
 * model's id serves as the item id. addModel and addModels append and notify the inserted range,
 * while setModels replaces the whole list.
 */
package com.obnolio.controller.pulltorecycer.lokubuka;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of card models; a card's layout is its row's view type.
 */
public class BaseCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row order: the position in every adapter callback indexes this list directly.
     */
    protected final List<BaseCardModel<?>> models = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        return models.get(position).getLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCardViewHolder(parent, viewType);
    }

    public CardViewHolder onCreateCardViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from
        // onCreateCardViewHolder, which returns a CardViewHolder.
        onBindCard((CardViewHolder) holder, models.get(position), position);
    }

    protected void onBindCard(CardViewHolder vh, BaseCardModel<?> rowData, int position) {
        vh.bind(rowData);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof CardViewHolder) {
            ((CardViewHolder) holder).unbind();
        }
    }

    @Override
    public long getItemId(int position) {
        return models.get(position).id();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void addModel(BaseCardModel<?> model) {
        models.add(model);
        notifyItemInserted(models.size() - 1);
    }

    /**
     * Appends the card models of the collection; other models in it are skipped.
     */
    public void addModels(Collection<?> newModels) {
        int start = models.size();
        for (Object model : newModels) {
            if (model instanceof BaseCardModel) {
                models.add((BaseCardModel<?>) model);
            }
        }
        // The count comes from how much the list grew, not from the collection's size. For
        // example, 3 models plus a collection of 4 items of which 2 are cards gives start 3 and a
        // count of 2.
        notifyItemRangeInserted(start, models.size() - start);
    }

    /**
     * Shows exactly the card models of the list.
     */
    public void setModels(ModelList list) {
        models.clear();
        // The list is an ArrayList of EpoxyModels, so any model in it that is not a BaseCardModel
        // is left out here.
        addModels(list);
        notifyDataSetChanged();
    }
}
