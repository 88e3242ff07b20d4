/*
 * RecyclerView adapter that shows BrandItem entries as equal-width product tiles, each with a
 * rounded-border image, a title and a price. Binding builds a Glide config for every row, loads
 * item.pic into the tile, sets the image and root widths to the shared tile width, and sends taps
 * to an optional listener registered through setmOnItemClickListener. A null list reports zero
 * items, so no binding takes place.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.BorderRound;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.tabs.goodstab.BrandItem;

import java.util.List;

public class BrandHProductGridViewAdapter extends RecyclerView.Adapter<BrandHProductItemViewHolder> {
    /**
     * Tile side in pixels, computed once when the class loads: for example, a 1080 px screen with
     * dip2px(75) = 225 gives (1080 - 225) / 3 = 285.
     */
    static final int width = (Misc.getScreenWidth() - Misc.dip2px(75)) / 3;
    /**
     * The list given to the constructor is stored as is, and both getItemCount and binding read it
     * directly.
     */
    private List<BrandItem> dataList;
    public interface OnItemClickListener {
        void onItemClick(View view, BrandItem data);
    }

    public BrandHProductGridViewAdapter(List<BrandItem> list) {
        dataList = list;

    }

    /**
     * Stays null until setmOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public BrandHProductItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = Misc.inflate(R.layout.nbrand_product_viewprovider_child, parent);
        return new BrandHProductItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrandHProductItemViewHolder holder, final int position) {
        // Only non-null lists are bound; with a null list getItemCount returns 0, so this branch
        // is normally always taken.
        if (dataList != null) {
            final BrandItem item = dataList.get(position);
            BorderRound borderRound = new BorderRound();
            borderRound.borderColor = 0xffeaeaea;
            borderRound.radius = Misc.dip2px(5);
            GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setBorderItem(borderRound)
                    .setBorderRound(true)
                    .setPlaceHolderResId(R.drawable.home_default_image)
                    .setErrorResId(R.drawable.home_default_image)
                    .build();
            // Width and height both come from the same value, so the image is always square.
            holder.iv_icon.getLayoutParams().height = width;
            holder.iv_icon.getLayoutParams().width = width;
            GlideUtils.loadStringRes(holder.iv_icon, item.pic, config, null);
            holder.tv_title.setText(item.title);
            holder.tv_price.setText(item.prodSalePrice);
            // The root takes the image width, so the title and price stay within the tile.
            holder.itemRootView.getLayoutParams().width = width;
            // A new click listener is set on every bind and replaces the one left on the recycled
            // view.
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener != null){
                        // The item is read from the list at click time, using the position
                        // captured when the row was bound.
                        mOnItemClickListener.onItemClick(view,dataList.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
