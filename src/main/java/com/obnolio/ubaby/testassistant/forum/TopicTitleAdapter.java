/*
 * Feeds one section of a vlayout DelegateAdapter from a DataSetObservable holding header, data,
 * footer and extra items. View types map to layout ids through the ItemViewDelegateManager; data
 * items are bound by the registered delegates, and the other sections bind themselves as
 * SectionItem. vlayout reports this adapter's start in the combined list through
 * onBindViewHolderWithOffset, and the click listeners use that start to turn a holder's adapter
 * position back into a local one. add and addAll append data and push empty, content or no-more
 * states to the observers.
 */
package com.obnolio.ubaby.testassistant.forum;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.obnolio.controller.pulltorecycer.DataSetObservable;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.ItemViewDelegateManager;
import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.pulltorecycer.SectionItem;
import com.obnolio.ubaby.testassistant.forum.bean.TopicTitleBean;

import java.util.List;

public class TopicTitleAdapter extends DelegateAdapter.Adapter<RecycleViewHolder> {
    /**
     * Set on each click from dataSet.data.positionImpl() and subtracted from the local position
     * before it reaches the listener.
     */
    public int offset = 0;
    /**
     * Start of this adapter's items in the combined list; 0 until the first offset bind.
     */
    private int mStartPosition = 0;
    protected Context mContext;
    protected DataSetObservable<TopicTitleBean> dataSet;
    protected LayoutHelper layoutHelper;
    protected ItemViewDelegateManager mItemViewDelegateManager;
    protected OnItemClickListener<TopicTitleBean> mOnItemClickListener;

    public TopicTitleAdapter(Context mContext, LayoutHelper layoutHelper, @NonNull RecyclerView.LayoutParams layoutParams) {
        this.mContext = mContext;
        this.layoutHelper = layoutHelper;
        dataSet = new DataSetObservable<>();
        mItemViewDelegateManager = new ItemViewDelegateManager();
    }

    public TopicTitleAdapter(Context mContext, LayoutHelper layoutHelper) {
        this(mContext, layoutHelper, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("tag_tp", "viewType = " + viewType);
        int layoutId = mItemViewDelegateManager.getItemViewLayoutId(viewType);
        RecycleViewHolder holder = RecycleViewHolder.createViewHolder(mContext, parent, layoutId);
        setListener(parent, holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecycleViewHolder holder, int position) {
        Log.e("tag_tp", "position = " + position);
        // Sections are tested in the order header, data, footer; any position none of them claims
        // is bound from extra.
        if (dataSet.header.is(position)) {
            ((SectionItem) dataSet.header.get(position)).onBind();
        } else if (dataSet.data.is(position)) {
            this.convert(holder, dataSet.data.get(position));
        } else if (dataSet.footer.is(position)) {
            ((SectionItem) dataSet.footer.get(position)).onBind();
        } else {
            ((SectionItem) dataSet.extra.get(position)).onBind();
        }
    }

    @Override
    protected void onBindViewHolderWithOffset(RecycleViewHolder holder, int position, int offsetTotal) {
        // vlayout passes the local position and its total index; for position 2 at total index 7
        // the start is 5.
        mStartPosition = offsetTotal - position;
    }

    @Override
    public int getItemCount() {
        // Counts all four sections, not only data.
        return dataSet.totalSize();
    }


    public TopicTitleAdapter addItemViewDelegate(IRecycleItemView<TopicTitleBean> itemViewDelegate) {
        mItemViewDelegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    public void convert(final RecycleViewHolder holder, TopicTitleBean t) {
        // Passes the holder's adapter position, not the position given to onBindViewHolder.
        mItemViewDelegateManager.convert(holder, t, holder.getAdapterPosition());
    }

    protected void setListener(final ViewGroup parent, final RecycleViewHolder viewHolder, int viewType) {
        // Always true here, so every holder gets both listeners unless a subclass overrides
        // isEnabled.
        if (!isEnabled(viewType)) return;
        viewHolder.getConvertView().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, so a recycled holder reports its current
                    // item: adapter position 12 with start 5 fetches data item 7, and with
                    // positionImpl() returning 2 the listener gets 5.
                    offset = dataSet.data.positionImpl();
                    int position = viewHolder.getAdapterPosition() - mStartPosition;
                    mOnItemClickListener.onItemClick(v, viewHolder, dataSet.data.get(position), position - offset);
                }
            }
        });

        viewHolder.getConvertView().setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stays false when no listener is set, so the long press is not consumed.
                boolean r = false;
                if (mOnItemClickListener != null) {
                    offset = dataSet.data.positionImpl();
                    int position = viewHolder.getAdapterPosition() - mStartPosition;
                    r = mOnItemClickListener.onItemLongClick(v, viewHolder, dataSet.data.get(position), position - offset);
                }
                return r;
            }
        });
    }

    protected boolean isEnabled(int viewType) {
        return true;
    }

    public void add(TopicTitleBean item) {
        dataSet.data.add(item);
        dataSet.notifyContent();
        notifyDataSetChanged();
    }


    public void addAll(List<TopicTitleBean> data) {
        //添加数据
        if (data != null) {
            dataSet.data.addAll(data);
        }
        notifyDataSetChanged();
        if (dataSet.totalSize() == 0) {
            dataSet.notifyEmpty();
        } else {
            dataSet.notifyContent();
            int datasize = dataSet.data.size();
            int headersize = dataSet.header.size();
            // An empty data section, or one the same size as the header, reports empty-more;
            // otherwise an empty or null batch on top of existing data, such as 0 new items after
            // 10, reports no-more.
            if (datasize == 0 || datasize == headersize) {
                dataSet.notifyEmptyMore();
            } else if (data == null || data.size() == 0) {
                dataSet.notifyNoMore();
            }
        }

    }

}
