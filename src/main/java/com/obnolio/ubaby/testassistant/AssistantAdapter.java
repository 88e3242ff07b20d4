/*
 * Feeds a RecyclerView with AssistantItem rows, optionally preceded by one caller-supplied header
 * view. View type 0 marks the header at position 0 and type 1 marks every data row. When a header
 * is set, each adapter position is one past its index in the item list. When attached to a grid,
 * the header spans the whole row while each item takes one cell, and a row click passes its list
 * index and title to the registered listener.
 */
package com.obnolio.ubaby.testassistant;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class AssistantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private View headerView;
    /**
     * Read at bind time, so rows bound before a listener is set get no click handler until they
     * are bound again.
     */
    private ItemClickListener itemClickListener;
    private ArrayList<AssistantItem> items = new ArrayList<>();

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setHeaderView(final View headerView) {

        this.headerView = headerView;
        // The header occupies adapter position 0, so it is announced as an insert there;
        // getItemCount adds one slot for it.
        notifyItemInserted(0);
    }

    public void addItems(ArrayList<AssistantItem> arrayItems) {

        this.items.addAll(arrayItems);
        // Appends to the rows already held rather than replacing them, then redraws the whole
        // list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is the header only while a header view is set; otherwise it is an ordinary
        // row.
        if (headerView != null && position == 0) {

            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ItemViewHolder holder = null;
        if (headerView != null && viewType == 0) {

            // Wraps the same view instance given to setHeaderView, so this holder's title and icon
            // stay null.
            holder = new ItemViewHolder(headerView);

        } else {

            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.lammy_assistant_list_item, parent, false);
            holder = new ItemViewHolder(view);

        }
        return holder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Header rows carry no item data and are skipped.
        if (getItemViewType(position) != 0) {

            // Converts the holder's position to a list index, e.g. layout position 3 with a header
            // maps to items index 2.
            final int index = getDataPosition(holder);
            final AssistantItem item = items.get(index);
            final String title = item.getTitle();
            int icon = item.getIconRes();

            if (holder instanceof ItemViewHolder) {

                ((ItemViewHolder) holder).title.setText(title);
                ((ItemViewHolder) holder).icon.setImageResource(icon);
                if (itemClickListener != null) {

                    holder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Index and title are captured when the row is bound, so the callback
                            // reports the values from this view's latest bind.
                            itemClickListener.onItemClick(index, title);
                        }
                    });
                }
            }
        }
    }

    public int getDataPosition(RecyclerView.ViewHolder holder) {

        final int position = holder.getLayoutPosition();
        // Subtracts one for the header slot so adapter positions line up with the item list.
        return headerView != null ? position - 1 : position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {

                    // With a span count of 3, the header returns 3 and fills a full row, while
                    // each item returns 1.
                    return getItemViewType(position) == 0 ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // Counts one extra row for the header when it is set.
        return headerView == null ? items.size() : items.size() + 1;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The header keeps its own layout, so only inflated rows look up the text and icon
            // views.
            if (itemView != headerView) {
                title = (TextView) itemView.findViewById(R.id.text);
                icon = (ImageView) itemView.findViewById(R.id.imageview_icon);
            }
        }
    }

    interface ItemClickListener {

        /**
         * The position is the index into the item list, not the adapter position.
         */
        void onItemClick(int position, String name);
    }
}
