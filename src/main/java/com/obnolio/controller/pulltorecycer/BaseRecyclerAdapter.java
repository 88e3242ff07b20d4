/*
 * Routes every view-type, create and bind call through delegateManager, using the item from
 * store.body and its index there, so body is the only part of the store this adapter counts or
 * draws. Click listeners are set once per holder when it is created and read the holder's adapter
 * position at click time, so a row that has moved still reports its current item. Each change to
 * the rows refreshes the whole list with notifyDataSetChanged before any state is pushed to the
 * store's observers.
 */
package com.obnolio.controller.pulltorecycer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter whose rows are drawn by the ItemDelegates added to it. Its items live in an ItemStore,
 * which tells a PullToRefreshRecycleView showing this adapter how the list stands after each
 * load (content, empty, no more).
 */
public class BaseRecyclerAdapter<T, VH extends RecyclerViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    /**
     * addItems treats count() and body.size() as different numbers, so count() can be non-zero
     * while body, the part this adapter shows, is empty.
     */
    protected final ItemStore<T> store = new ItemStore<>();
    protected final ItemDelegateManager<T> delegateManager = new ItemDelegateManager<>();
    protected ItemClickListener<T> itemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this(context);
        if (data != null) {
            store.body.addItems(data);
        }
    }

    public BaseRecyclerAdapter<T, VH> addDelegate(ItemDelegate<T> delegate) {
        delegateManager.addDelegate(delegate);
        return this;
    }

    public ItemStore<T> getStore() {
        return store;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast is unchecked and erased at runtime; createItemViewHolder builds the holder.
        return (VH) createItemViewHolder(parent, viewType);
    }

    public RecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is the key that delegateManager gave out in getItemViewType; createHolder
        // inflates against parent but leaves the view unattached, as RecyclerView requires.
        RecyclerViewHolder holder = RecyclerViewHolder.createHolder(context, parent, delegateManager.getLayoutIdAt(viewType));
        delegateManager.bindCreatedView(holder, viewType);
        // Listeners go on once here rather than on every bind, which is why they look up the
        // position only when clicked.
        bindClickListeners(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public void bindItemViewHolder(RecyclerViewHolder holder, int position) {
        delegateManager.convertItem(holder, store.body.getAt(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegateManager.getItemViewType(store.body.getAt(position), position);
    }

    @Override
    public int getItemCount() {
        return store.body.size();
    }

    protected void bindClickListeners(final RecyclerViewHolder holder) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can be NO_POSITION (-1) while the row is being removed or the
                // data is changing; the check below drops any click whose position is not an index
                // in body.
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && store.body.isValidIndex(position)) {
                    itemClickListener.onItemClick(v, holder, store.body.getAt(position), position);
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && store.body.isValidIndex(position)) {
                    return itemClickListener.onItemLongClick(v, holder, store.body.getAt(position), position);
                }
                return false;
            }
        });
    }

    public T getItem(int position) {
        return store.body.getAt(position);
    }

    /**
     * The adapter's own list; change it through the adapter so the rows follow.
     */
    public List<T> getItems() {
        return store.body.getItems();
    }

    /**
     * Appends one loaded page and tells the list how it stands: empty, or content; a null or
     * empty page means there is no more to load.
     */
    public void addItems(List<? extends T> items) {
        // A null page adds nothing but still runs the refresh and the state checks below, where it
        // counts as the end of the list.
        if (items != null) {
            store.body.addItems(items);
        }
        notifyDataSetChanged();
        // Example: a first page of 0 items into an empty store gives notifyEmpty; a page of 10
        // gives notifyDone only; a later empty page with those 10 rows held gives notifyDone then
        // notifyNoMore.
        if (store.count() == 0) {
            store.notifyEmpty();
        } else {
            store.notifyDone();
            // Here the store counts rows but body has none, so the list is told it holds nothing
            // but those other rows.
            if (store.body.size() == 0) {
                store.notifyEmptyMore();
            } else if (items == null || items.isEmpty()) {
                store.notifyNoMore();
            }
        }
    }

    public void clearItems() {
        store.body.clearItems();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        store.body.removeAt(position);
        notifyDataSetChanged();
        // Only a store that has become empty is reported; removing a row from a longer list sends
        // no state.
        if (store.count() == 0) {
            store.notifyEmpty();
        }
    }
}
