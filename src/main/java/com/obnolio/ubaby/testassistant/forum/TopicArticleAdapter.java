/*
 * Adapts an ItemStore of topic rows to a virtual-layout delegate list, where each adapter position
 * falls in the store's header, body, footer or extra region. Row layouts and binding come from
 * delegates registered in an ItemDelegateManager, so the adapter only picks the region and
 * forwards the call. setItems adds body items, refreshes the view and then sets the store's empty,
 * done, empty-more or no-more state. Click callbacks turn adapter positions into body positions.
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
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.ItemDelegateManager;
import com.obnolio.controller.pulltorecycer.ItemStore;
import com.obnolio.controller.pulltorecycer.StateItem;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.testassistant.forum.item.TopicItem;

import java.util.List;

public class TopicArticleAdapter extends DelegateAdapter.Adapter<RecyclerViewHolder> {
    protected Context context;
    protected LayoutHelper layoutHelper;
    protected ItemStore<TopicItem> sections;
    protected ItemClickListener<TopicItem> itemListener;
    protected ItemDelegateManager viewTypes;
    /**
     * Holds the body offset taken at the last click or long click. It is overwritten on every
     * click, not kept in step with the data.
     */
    public int headerCount = 0;

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public TopicArticleAdapter(Context context, LayoutHelper layoutHelper) {
        this(context, layoutHelper, new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public TopicArticleAdapter(Context context, LayoutHelper layoutHelper, @NonNull RecyclerView.LayoutParams layoutParams) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        sections = new ItemStore<TopicItem>();
        viewTypes = new ItemDelegateManager<TopicItem>();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    /**
     * The view type is used as the index of a registered delegate to find its layout. Click
     * handlers are attached once per created holder, not on every bind.
     */
    public RecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        Log.e("tag_tp", "viewType = " + viewType);

        int layoutResId = viewTypes.getLayoutIdAt(viewType);
        RecyclerViewHolder vh = RecyclerViewHolder.createHolder(context, parent, layoutResId);
        bindClickListeners(parent, vh, viewType);
        return vh;
    }

    public void bindItemViewHolder(RecyclerViewHolder holder, int position) {
        Log.e("tag_tp","position = " + position);
        // The same adapter position is tested against headers, body and footers in that order, and
        // a position none of them accepts is treated as an extra row. State rows bind themselves,
        // while body rows go through the item delegates.
        if (sections.headers.isValidIndex(position)) {
            StateItem data = (StateItem) sections.headers.getAt(position);
            data.bind();
        } else if (sections.body.isValidIndex(position)) {
            Object itemObj = sections.body.getAt(position);
            bindItem(holder, (TopicItem) itemObj);
        } else if (sections.footers.isValidIndex(position)) {
            StateItem data = (StateItem) sections.footers.getAt(position);
            data.bind();
        } else {
            StateItem data = (StateItem) sections.extras.getAt(position);
            data.bind();
        }
    }

    @Override
    public int getItemCount() {
        return sections.count();
    }

    public TopicArticleAdapter registerDelegate(ItemDelegate<TopicItem> itemDelegate) {
        viewTypes.addDelegate(itemDelegate);
        return this;
    }

    public void bindItem(RecyclerViewHolder holder, TopicItem item) {
        // Passes the holder's current adapter position to the delegate, not the position given to
        // onBindViewHolder.
        viewTypes.convertItem(holder, item, holder.getAdapterPosition());
    }

    protected void bindClickListeners(ViewGroup parent, final RecyclerViewHolder holder, final int viewType) {
        if (isClickable(viewType)) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        // The listener gets the body index. With a body offset of 2 and an adapter
                        // position of 5, the item is looked up at 5 and reported as index 3.
                        // Nothing is sent while itemListener is null.
                        headerCount = sections.body.offset();
                        int position = holder.getAdapterPosition();
                        itemListener.onItemClick(view, holder, sections.body.getAt(position), position - headerCount);
                    }
                }
            });
            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemListener != null) {
                        headerCount = sections.body.offset();
                        int position = holder.getAdapterPosition();
                        return itemListener.onItemLongClick(view, holder, sections.body.getAt(position), position - headerCount);
                    }
                    // Returning false leaves the long press unconsumed when no listener is set.
                    return false;
                }
            });
        }
    }

    /**
     * Subclasses can override this to keep click handlers off chosen view types; here every type
     * gets them.
     */
    protected boolean isClickable(int viewType) {
        return true;
    }

    public void setItems(List<TopicItem> items) {
        if (items != null) {
            sections.body.addItems(items);
        }
        notifyDataSetChanged();

        // Update the list state according to the loaded content
        if (sections.count() == 0) {
            sections.notifyEmpty();
        } else {
            sections.notifyDone();
            int oldSize = sections.body.size();
            int extraS = sections.headers.size();
            // Example: ten items added to an empty body with no headers give a body size of 10
            // against 0 headers and a batch of 10, so neither notifyEmptyMore nor notifyNoMore
            // runs.
            if (oldSize == 0 || oldSize == extraS) {
                sections.notifyEmptyMore();
            } else {
                if (items == null || items.size() == 0) {
                    sections.notifyNoMore();
                }
            }
        }
    }
}
