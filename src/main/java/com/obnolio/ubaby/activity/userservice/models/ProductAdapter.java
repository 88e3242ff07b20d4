/*
 * RecyclerView adapter that lists products as image cards, each inflated into a PicAreaViewHolder.
 * Binding loads the product image through Glide with options built once and cached per adapter. It
 * sets the title, shows the content line only when it has text, and forwards row taps to an
 * optional click listener.
 */
package com.obnolio.ubaby.activity.userservice.models;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.views.PicAreaViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter {
    /**
     * Computed once when the class loads: screen width less 32dp, e.g. a 1080px screen at density
     * 3 gives 1080 - 96 = 984px.
     */
    static final int itemWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(32);

    private List<ProductModel> products = new ArrayList<>();

    public ProductAdapter(List<ProductModel> products) {
        this.products = products;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        PicAreaViewHolder holdItem = (PicAreaViewHolder) holder;
        bindItem(holdItem, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PicAreaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PicAreaViewHolder(MiscUtils.inflateViewInGroup(R.layout.usermember_vip_product_item_layout, parent));
    }

    ItemClickListener itemListener;

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    ImageRequestOptions imageOptions;

    public void bindItem(final PicAreaViewHolder holder, final int position) {
        final ProductModel product = products.get(position);
        // Options are made on the first bind and reused; the requested size is itemWidth by half
        // of it, so 984 wide asks for 984 x 492, with one drawable as both placeholder and error
        // image.
        if (imageOptions == null) {
            ImageRequestOptions.ImageSize size = new ImageRequestOptions.ImageSize(itemWidth, (itemWidth / 2));
            imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(size).placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner).build();
        }
        GlideImageLoader.load(holder.picAreaImage, product.productImg, imageOptions, null);

        holder.contentTextView.setText(product.title);

        // Holders are recycled, so the GONE branch is needed: without it a row would keep the
        // previous product's content text.
        if (!TextUtils.isEmpty(product.content)) {
            holder.contentTxt.setVisibility(View.VISIBLE);
            holder.contentTxt.setText(product.content);
        } else {
            holder.contentTxt.setVisibility(View.GONE);
        }

        // Only rows bound after setItemListener get a click handler, and each handler captures
        // that row's product and position.
        if (itemListener != null) {
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(v, holder, product, position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return products.size();
    }
}
