/*
 * Base RecyclerView adapter whose subclasses must also return the AsymmetricItem shown at each
 * position.
 */
package com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview;

import android.support.v7.widget.RecyclerView;

public abstract class AGVRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{
    public abstract AsymmetricItem getItem(int position);
}
