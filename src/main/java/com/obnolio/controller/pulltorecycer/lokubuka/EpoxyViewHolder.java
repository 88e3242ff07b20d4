/*
 * Inflates the layout for a view type without attaching it, and remembers the bound model so that
 * recycling can unbind it. A hidden model collapses the row to zero height instead of taking it
 * out of the list.
 */
package com.obnolio.controller.pulltorecycer.lokubuka;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the view inflated from a model's layout, and the model bound to it.
 */
public class EpoxyViewHolder extends RecyclerView.ViewHolder {
    private EpoxyModel model;

    public EpoxyViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /**
     * Binds the model, or collapses the row when the model is hidden.
     */
    @SuppressWarnings("unchecked")
    public void bind(EpoxyModel model) {
        this.model = model;
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (model.isShown()) {
            itemView.setVisibility(View.VISIBLE);
            // A recycled view may have been collapsed by a hidden model. Only a height of 0 is put
            // back to wrap_content, so any other layout height is kept.
            if (lp != null && lp.height == 0) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(lp);
            }
            model.bind(itemView);
        } else {
            itemView.setVisibility(View.GONE);
            if (lp != null) {
                lp.height = 0;
                itemView.setLayoutParams(lp);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void unbind() {
        // The null check makes a second unbind, or an unbind before any bind, do nothing.
        if (model != null) {
            model.unbind(itemView);
            model = null;
        }
    }

    public EpoxyModel<?> getModel() {
        return model;
    }
}
