/*
 * Feeds a RecyclerView with brand entries: each row is inflated from a horizontal item layout,
 * gets its picture through Glide and its title, and a tap passes the tapped view and the bean to
 * an optional listener. setItems only swaps the list reference and does not notify the adapter, so
 * callers must trigger a refresh themselves.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;

import java.util.List;

/**
 * 品牌列表Item
 */

public class BrandAdapter extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount then reports 0 and bindItem does nothing.
     */
    private List<HomeGuideSubjectTitleBean> items;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        public void onItemClick(View view, HomeGuideSubjectTitleBean item);
    }

    /**
     * Built once and shared by every bind; the same drawable serves as placeholder and error
     * image, and the last DividerConfig value is 5 dp converted to pixels.
     */
    ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .setDecoration(new DividerConfig(12, 0, MiscUtils.dpToPx(5))).setCrossFade(true)
            .placeholder(R.drawable.comm_icon_pic_party)
            .error(R.drawable.comm_icon_pic_party)
            .build();
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a GroupViewHolder.
        bindItem((GroupViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<HomeGuideSubjectTitleBean> items) {
        this.items = items;
    }

    public GroupViewHolder createItemHolder(ViewGroup parent, int viewType){
        View itemView= MiscUtils.inflateViewInGroup(R.layout.tabshopping_horizontal_brand_item_layout,parent);
        return new GroupViewHolder(itemView);
    }

    /**
     * position is final so the click listener can capture it; the listener re-reads items at click
     * time, so if the list was replaced after binding, the click reports whatever now sits at that
     * index.
     */
    public void bindItem(GroupViewHolder holder, final int position){
        if (items!=null) {
            HomeGuideSubjectTitleBean item = items.get(position);
            GlideImageLoader.load(holder.groupIcon,item.pic, imageOptions,null);
            holder.groupTitle.setText(item.title);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener!=null) {
                        itemClickListener.onItemClick(v,items.get(position));
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

}
