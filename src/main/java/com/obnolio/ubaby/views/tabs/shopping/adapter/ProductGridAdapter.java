/*
 * Shows a list of GoodsItem as fixed-size product cells in a RecyclerView. onCreateViewHolder
 * inflates a cell layout into a GridItemHolder, and onBindViewHolder fills it: the image is loaded
 * through GlideImageLoader, the description and sale price become text, and a click handler passes
 * the item at that position to the registered listener. A null list counts as empty.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.tabs.goodstab.GoodsItem;

import java.util.List;

/**
 * 商品网格的Adater
 */

public class ProductGridAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener;
    private List<GoodsItem> items;
    /**
     * One cell width shared by all cells, computed once when the class loads: screen width minus
     * 75dp, divided by three. For example, on a 1080px screen where dpToPx(75) is 225, this is
     * (1080 - 225) / 3 = 285px.
     */
    static final int itemWidth = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(75.0F)) / 3;

    public interface OnItemClickListener {
        void onItemClick(View view, GoodsItem item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only ever returns a GridItemHolder.
        bindItemViewHolder((GridItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ProductGridAdapter(List<GoodsItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 子viewholder
     *
     * @param parent   父节点
     * @param viewType 子view类型
     * @return
     */
    public GridItemHolder createItemViewHolder(ViewGroup parent, final int viewType) {
        View view = MiscUtils.inflateViewInGroup(R.layout.nbrand_product_viewprovider_child, parent);
        return new GridItemHolder(view);
    }

    public void bindItemViewHolder(GridItemHolder itemHolder, final int position) {
        if (items != null) {
            GoodsItem itemData = items.get(position);
            DividerConfig dividerConfig = new DividerConfig();
            dividerConfig.color = 0xffeaeaea;
            dividerConfig.spacing = MiscUtils.dpToPx(5.0F);

            ImageRequestOptions imageRequestOptions= ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setDecoration(dividerConfig).centerCrop(true).placeholder(R.drawable.home_default_image).error(R.drawable.home_default_image).build();
            // The image is forced square at the cell width, and the root view gets the same width,
            // so cells line up in equal columns.
            itemHolder.productImage.getLayoutParams().height = itemWidth;
            itemHolder.productImage.getLayoutParams().width = itemWidth;
            GlideImageLoader.load(itemHolder.productImage, itemData.image, imageRequestOptions,null);

            itemHolder.titleText.setText(itemData.desc);
            itemHolder.priceText.setText(itemData.salePrice);
            itemHolder.rootView.getLayoutParams().width = itemWidth;
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return items == null ? 0 : items.size();
    }
}
