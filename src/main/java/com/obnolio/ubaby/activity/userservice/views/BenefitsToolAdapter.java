/*
 * Adapts a list of tools to icon-and-title cells that can show a checked state. The caller
 * supplies the list through setTools and a tap callback through setItemClickListener. Binding
 * reads each bean, picks which of two icons to show from its isChecked flag, and forwards taps
 * with the cell position to the callback.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.ToolBean;

import java.util.List;

public class BenefitsToolAdapter extends RecyclerView.Adapter {


    public interface BenefitsItemClickListener {
        void onItemClick(View view, int position);
    }

    private BenefitsItemClickListener itemClickListener;
    private List<ToolBean> tools;

    /**
     * Icons are requested at 51 dp square, converted to pixels when the adapter is built; both
     * icon slots share these options, with the head drawable as placeholder and error image.
     */
    private ImageRequestOptions.ImageSize iconSize = new ImageRequestOptions.ImageSize(MiscUtils.dpToPx(51), MiscUtils.dpToPx(51));
    private ImageRequestOptions displayOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.me_head).error(R.drawable.me_head).setSize(iconSize).build();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ToolItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public void setItemClickListener(BenefitsItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Only swaps the reference and does not notify the adapter, so the caller must trigger a
     * refresh afterwards.
     */
    public void setTools(List<ToolBean> tools) {
        this.tools = tools;
    }

    public ToolItemViewHolder createItemView(ViewGroup group, int viewType) {
        ToolItemViewHolder holder = null;
        View layoutView = MiscUtils.inflateViewInGroup(R.layout.shopping_category_benefits_item_layout, group);
        holder = new ToolItemViewHolder(layoutView);
        return holder;

    }

    public void bindItem(ToolItemViewHolder holder, final int position) {
        if (tools != null) {
            ToolBean bean = tools.get(position);
            holder.toolsTitleTxt.setText(bean.getTitle());
            // Both the normal and the selected icon are loaded on every bind, so a change of
            // isChecked only flips visibility on the next bind.
            GlideImageLoader.load(holder.toolsIcon, bean.getIcon(), displayOptions, null);
            GlideImageLoader.load(holder.toolsSelectedIcon, bean.getHcode(), displayOptions, null);
            // Checked cells hide the normal icon, show the selected one and mark the title
            // selected; unchecked cells reverse all three, which matters because holders are
            // reused.
            if(bean.isChecked){
                holder.toolsIcon.setVisibility(View.GONE);
                holder.toolsSelectedIcon.setVisibility(View.VISIBLE);
                holder.toolsTitleTxt.setSelected(true);
            }else{
                holder.toolsIcon.setVisibility(View.VISIBLE);
                holder.toolsSelectedIcon.setVisibility(View.GONE);
                holder.toolsTitleTxt.setSelected(false);
            }
            // The listener is replaced on every bind and reports the position captured at that
            // bind.
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(v,position);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindItem is not reached until setTools supplies a list.
        return tools == null ? 0 : tools.size();
    }

}
