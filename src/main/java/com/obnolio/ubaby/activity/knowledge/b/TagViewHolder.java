/*
 * Holds the root view and title text view of a tag row, looked up once when the holder is created
 * so binding does not search the layout again.
 */
package com.obnolio.ubaby.activity.knowledge.b;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnolio.ubaby.R;

/**
 * @see 类描述: Video ViewHolder
 */
public class TagViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView titleView;

    public TagViewHolder(final View itemView) {
        super(itemView);
        // Both ids must exist in the inflated layout; findViewById returns null otherwise.
        rootView = itemView.findViewById(R.id.itemRootView);
        titleView = (TextView) itemView.findViewById(R.id.videoTitleTxt);
    }
}
