/*
 * Binds a list of KnowledgeTag names into RecyclerView rows built from knowledge_video_tags_item,
 * with TagViewHolder holding each row's views. A click on a row reports the view and its adapter
 * position to an ItemClickListener. A null tag list gives an empty adapter.
 */
package com.obnolio.ubaby.activity.knowledge.b;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeTag;

import java.util.List;

/**
 * @see 类描述: 知识标签adapter
 */
public class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {
    /**
     * There is no setter in this class, so clicks reach nothing unless this field is assigned;
     * each click checks it for null.
     */
    private ItemClickListener listener;
    private List<KnowledgeTag> tags;

    public TagAdapter(final List<KnowledgeTag> tags) {
        this.tags = tags;
    }

    @Override
    public TagViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = MiscUtils.inflateViewInGroup(R.layout.knowledge_video_tags_item, parent);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TagViewHolder holder, final int position) {
        // Guards against a null list, which getItemCount already reports as 0 items.
        if (tags != null) {
            holder.titleView.setText(tags.get(position).name);
            // Each bind sets a new listener, replacing the one left from the row's previous
            // position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return tags != null ? tags.size() : 0;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
