/*
 * Feeds a RecyclerView from a list of EpoxyModels. Each model's layout is used as the view type,
 * EpoxyViewHolder binds or collapses the row, and onModelBound then lets a subclass act on the
 * bound row. The protected mutators let subclasses edit the list and send precise change
 * notifications.
 */
package com.obnolio.controller.pulltorecycer.lokubuka;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of EpoxyModels; a model's layout is its row's view type.
 */
public class EpoxyAdapter extends RecyclerView.Adapter<EpoxyViewHolder> {
    protected final List<EpoxyModel<?>> models = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        return models.get(position).getLayout();
    }

    @Override
    public EpoxyViewHolder onCreateViewHolder(ViewGroup parent, int layoutRes) {
        return new EpoxyViewHolder(parent, layoutRes);
    }

    @Override
    public void onBindViewHolder(EpoxyViewHolder holder, int position) {
        EpoxyModel<?> model = models.get(position);
        holder.bind(model);
        // Runs after holder.bind, so a subclass sees the view already bound, or already collapsed
        // if the model is hidden.
        onModelBound(holder, model, position);
    }

    protected void onModelBound(EpoxyViewHolder holder, EpoxyModel<?> model, int position) {
    }

    @Override
    public void onViewRecycled(EpoxyViewHolder holder) {
        holder.unbind();
    }

    @Override
    public long getItemId(int position) {
        return models.get(position).id();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    protected void addModel(EpoxyModel<?> model) {
        models.add(model);
        notifyItemInserted(models.size() - 1);
    }

    protected void addModels(Collection<? extends EpoxyModel<?>> newModels) {
        int start = models.size();
        models.addAll(newModels);
        // addAll appends every element, so the collection's size is the number of inserted rows.
        notifyItemRangeInserted(start, newModels.size());
    }

    protected void notifyModelChanged(EpoxyModel<?> model) {
        // indexOf gives the first matching position; a model that is not in the list causes no
        // notification.
        int index = models.indexOf(model);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Removes every model after the given one.
     */
    protected void removeAllAfterModel(EpoxyModel<?> model) {
        int index = models.indexOf(model);
        // Example: with 5 models and the given one at index 1, count is 3, positions 2 to 4 are
        // cleared, and a removal of 3 rows from position 2 is notified. If the model is last or
        // absent, nothing changes.
        if (index >= 0 && index < models.size() - 1) {
            int count = models.size() - index - 1;
            models.subList(index + 1, models.size()).clear();
            notifyItemRangeRemoved(index + 1, count);
        }
    }
}
