/*
 * Adapts a list of tools to icon-and-title cells in one of two modes held in layoutMode. The
 * default mode uses the normal item layout and the home placeholder. setToolsAndSize switches to
 * mode 1, which uses the VIP item layout, a caller-given icon size, the head placeholder and
 * per-position left margins. The mode is read both when holders are created and when they are
 * bound, so it has to be set before the list first creates its views.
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

public class CategoryToolAdapter extends RecyclerView.Adapter {


    public interface CategoryItemClickListener {
        void onItemClick(View view, int position);
    }

    private CategoryItemClickListener itemClickListener;
    private List<ToolBean> tools;

    private ImageRequestOptions.ImageSize iconSize = new ImageRequestOptions.ImageSize(MiscUtils.dpToPx(51), MiscUtils.dpToPx(51));
    private ImageRequestOptions displayOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.home_default_image).error(R.drawable.home_default_image).setSize(iconSize).build();
    /**
     * 0 is the default mode; only setToolsAndSize changes it, always to 1, and nothing sets it
     * back.
     */
    private int layoutMode = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ToolItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public void setItemClickListener(CategoryItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTools(List<ToolBean> tools) {
        this.tools = tools;
    }

    /**
     * w and h are in dp; for example 60 and 40 request icons of dpToPx(60) by dpToPx(40) pixels.
     * Like setTools, it does not notify the adapter.
     */
    public void setToolsAndSize(List<ToolBean> tools,int w,int h){
        this.tools = tools;
        this.layoutMode = 1;
        iconSize = new ImageRequestOptions.ImageSize(MiscUtils.dpToPx(w), MiscUtils.dpToPx(h));
        displayOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.me_head).error(R.drawable.me_head).setSize(iconSize).build();
    }

    public ToolItemViewHolder createItemView(ViewGroup group, int viewType) {
        ToolItemViewHolder holder = null;
        // Any mode above 0 takes the VIP layout; the view type plays no part, so every cell shares
        // one layout.
        if (layoutMode > 0) {
            View layoutView = MiscUtils.inflateViewInGroup(R.layout.shopping_category_vip_item_layout, group);
            holder = new ToolItemViewHolder(layoutView);
        } else {
            View layoutView = MiscUtils.inflateViewInGroup(R.layout.shopping_category_item_layout, group);
            holder = new ToolItemViewHolder(layoutView);
        }
        return holder;

    }

    public void bindItem(ToolItemViewHolder holder, final int position) {
        if(tools!= null) {
            holder.toolsTitleTxt.setText(tools.get(position).getTitle());
            // The image address is read from getTname.
            GlideImageLoader.load(holder.toolsIcon, tools.get(position).getTname(), displayOptions, null);
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

            // In mode 1 the first cell gets a 20 dp left margin and each later one 10 dp. The
            // root's layout params are edited in place and must be MarginLayoutParams, or the cast
            // throws ClassCastException.
            if(layoutMode>0){
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemRootView.getLayoutParams();
                if(position>0){
                   layoutParams.setMargins(MiscUtils.dpToPx(10),0,0,0);
                }else{
                    layoutParams.setMargins(MiscUtils.dpToPx(20),0,0,0);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return tools == null ? 0 : tools.size();
    }

}
