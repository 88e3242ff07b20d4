/*
 * Binds a list of ActionItems to cells in a RecyclerView. Each cell shows an icon, a title and a
 * divider line on its right, and the divider is visible only when the item's selected flag is
 * true. The RecyclerView callbacks onCreateViewHolder and onBindViewHolder hand their work to
 * createItemHolder and bindItem. A click handler is attached to a cell only if a listener was set
 * by the time that cell is bound.
 */
package com.obnolio.dayima.v2.activity.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;

public class MenuItemAdapter extends RecyclerView.Adapter{

    private ItemClickListener listener;
    private ArrayList<ActionItem> items=new ArrayList<>();

    public MenuItemAdapter(ArrayList<ActionItem> items){
        this.items=items;
    }

    /**
     * The layout is inflated without the parent, and viewType is ignored, so every cell uses the
     * same layout. ItemViewHolder then sets the cell's own layout params.
     */
    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = MiscUtils.inflateView(R.layout.forum_topic_pop_item);
        return new ItemViewHolder(v);
    }

    /**
     * Because position is captured at bind time, a click reports the index the cell had when it
     * was last bound.
     */
    public void bindItem(ItemViewHolder holder, final int position) {
        holder.icon.setBackgroundResource(items.get(position).iconRes);
        holder.contentText.setText(items.get(position).title);
        if (items.get(position).selected) {
            holder.rightLine.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the divider's space, so selected and unselected
            // cells lay out the same way.
            holder.rightLine.setVisibility(View.INVISIBLE);
        }
        // If the listener is still null when a cell is bound, that cell gets no click handler. The
        // listener should therefore be set before the RecyclerView lays out its items, as
        // ActionPopupWindow does right after setAdapter.
        if(null != listener){
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from createItemHolder.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(ItemClickListener listener){
        this.listener=listener;
    }

    public interface ItemClickListener{
        void onItemClick(View v, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemRoot;
        public View rightLine;
        public TextView contentText;
        public ImageView icon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            // These params replace whatever the inflated layout declared: wrap-content width and a
            // fixed height of 36 dp.
            itemRoot.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, MiscUtils.dpToPx(36.0F)));
            rightLine = itemView.findViewById(R.id.rightLine);
            contentText = (TextView) itemView.findViewById(R.id.content_txt);
            icon = (ImageView) itemView.findViewById(R.id.icon_iv);
            // The divider's colour comes from the forum skin instead of the layout file.
            SkinResolver.applyBackgroundColor(rightLine, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");

        }
    }
}
