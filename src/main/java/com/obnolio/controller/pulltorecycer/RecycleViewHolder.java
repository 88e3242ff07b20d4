/*
 * Builds MultiRecycleAdapter holders two ways: by inflating a layout for data rows, or by wrapping
 * a header or footer view that already exists.
 */
package com.obnolio.controller.pulltorecycer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row holder of MultiRecycleAdapter: a RecyclerViewHolder made by createViewHolder.
 */
public class RecycleViewHolder extends RecyclerViewHolder {

    public RecycleViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static RecycleViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflated against parent for its layout params but not attached to it; RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecycleViewHolder(context, itemView);
    }

    public static RecycleViewHolder createViewHolder(Context context, View itemView) {
        return new RecycleViewHolder(context, itemView);
    }
}
