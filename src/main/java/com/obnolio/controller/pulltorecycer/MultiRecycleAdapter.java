/*
 * Lays out adapter positions as the header, data and footer sections of dataSet, one after the
 * other; the extra section is never counted or drawn here. Header and footer rows are views given
 * up front, each with its own view type, and are never bound; data rows, and their click
 * callbacks, go through mItemViewDelegateManager with their index inside the data section. addAll
 * and clear refresh the whole list with notifyDataSetChanged, and addAll then reports the list's
 * state to dataSet's observers.
 */
package com.obnolio.controller.pulltorecycer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter whose data rows are drawn by the IRecycleItemViews added to it, with optional header
 * and footer views around them. Its rows live in a DataSetObservable, which tells a
 * PullToRefreshRecycleView showing this adapter how the list stands after each load.
 */
public class MultiRecycleAdapter<T, VH extends RecycleViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Header types are 100000 plus the header's index and footer types 200000 plus the footer's
     * index; delegate types count up from 0, so the three ranges stay apart while there are fewer
     * than 100000 delegates and fewer than 100000 headers.
     */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;

    protected Context mContext;
    protected final DataSetObservable<T> dataSet = new DataSetObservable<>();
    protected final ItemViewDelegateManager<T> mItemViewDelegateManager = new ItemViewDelegateManager<>();
    protected ItemClickListener<T> mOnItemClickListener;

    public MultiRecycleAdapter(Context context) {
        this.mContext = context;
    }

    public MultiRecycleAdapter(Context context, List<T> datas) {
        this(context);
        if (datas != null) {
            dataSet.data.addAll(datas);
        }
    }

    public MultiRecycleAdapter<T, VH> addItemViewDelegate(IRecycleItemView<T> delegate) {
        mItemViewDelegateManager.addDelegate(delegate);
        return this;
    }

    public DataSetObservable<T> getDataSet() {
        return dataSet;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    public void addHeaderView(View view) {
        dataSet.header.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        dataSet.footer.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (dataSet.header.is(position)) {
            // The header section always starts at 0, so position is already the header's index.
            return TYPE_HEADER + position;
        }
        if (dataSet.footer.is(position)) {
            // Example: with 2 headers, 3 data rows and 1 footer, the footer sits at position 5 and
            // footer.positionImpl() is 5, so its type is 200000.
            return TYPE_FOOTER + position - dataSet.footer.positionImpl();
        }
        // The delegate gets the index within the data section, which is position less the number
        // of headers: 2 less in that example.
        return mItemViewDelegateManager.getItemViewType(dataSet.data.get(position), position - dataSet.data.positionImpl());
    }

    /**
     * The holder of a header or footer view type, or null for a data row type.
     */
    @SuppressWarnings("unchecked")
    protected VH createHeaderFooterViewHolder(ViewGroup parent, int viewType) {
        // Footers are tested first because their types are the larger; every footer type would
        // also pass the header test.
        if (viewType >= TYPE_FOOTER) {
            // The stored view itself goes into the holder, so each header or footer view is shown
            // by one holder only.
            return (VH) RecycleViewHolder.createViewHolder(mContext, (View) dataSet.footer.getAll().get(viewType - TYPE_FOOTER));
        }
        if (viewType >= TYPE_HEADER) {
            return (VH) RecycleViewHolder.createViewHolder(mContext, (View) dataSet.header.getAll().get(viewType - TYPE_HEADER));
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH holder = createHeaderFooterViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }
        holder = (VH) RecycleViewHolder.createViewHolder(mContext, parent, mItemViewDelegateManager.getItemViewLayoutId(viewType));
        // Click listeners go only on data rows, and isEnabled can leave them off for a given view
        // type.
        setListener(parent, holder, viewType);
        mItemViewDelegateManager.onCreate(holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Header and footer holders keep their view as given and are not bound.
        if (dataSet.data.is(position)) {
            mItemViewDelegateManager.convert(holder, dataSet.data.get(position), position - dataSet.data.positionImpl());
        }
    }

    @Override
    public int getItemCount() {
        // extra is left out here, so its rows are never shown, although totalSize counts them.
        return dataSet.header.size() + dataSet.data.size() + dataSet.footer.size();
    }

    protected boolean isEnabled(int viewType) {
        return true;
    }

    protected void setListener(ViewGroup parent, final VH viewHolder, int viewType) {
        if (!isEnabled(viewType)) {
            return;
        }
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                // The holder's current position is checked against the data section at click time,
                // so a header, a footer or NO_POSITION is ignored.
                if (mOnItemClickListener != null && dataSet.data.is(position)) {
                    mOnItemClickListener.onItemClick(v, viewHolder, dataSet.data.get(position), position - dataSet.data.positionImpl());
                }
            }
        });
        viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (mOnItemClickListener != null && dataSet.data.is(position)) {
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, dataSet.data.get(position), position - dataSet.data.positionImpl());
                }
                return false;
            }
        });
    }

    public List<T> getDatas() {
        return dataSet.data.getAll();
    }

    /**
     * Appends one loaded page and tells the list how it stands: empty, or content; a null or
     * empty page means there is no more to load.
     */
    public void addAll(List<? extends T> datas) {
        if (datas != null) {
            dataSet.data.addAll(datas);
        }
        notifyDataSetChanged();
        // totalSize includes every section, so any row keeps the list out of the empty state.
        // Example: 1 header and a first page of 0 items gives notifyContent then notifyEmptyMore;
        // 10 data rows and a later empty page give notifyContent then notifyNoMore.
        if (dataSet.totalSize() == 0) {
            dataSet.notifyEmpty();
        } else {
            dataSet.notifyContent();
            if (dataSet.data.size() == 0) {
                dataSet.notifyEmptyMore();
            } else if (datas == null || datas.isEmpty()) {
                dataSet.notifyNoMore();
            }
        }
    }

    /**
     * Only the data section is emptied, and no state is sent to observers.
     */
    public void clear() {
        dataSet.data.clear();
        notifyDataSetChanged();
    }
}
