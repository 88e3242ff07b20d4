/*
 * RecyclerView item delegate for ProductModel entries whose stateType is 77, showing a
 * rounded-border product image, a title and an optional price. The constructors set optional
 * sizes, and convert applies them only when they are positive. imgWidth makes the image square and
 * widens the root by a small margin, while pheight fixes the root height. The Glide config is
 * built once on the first bind and reused.
 */
package com.obnolio.ubaby.views.tabs.shopping.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.BorderRound;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

public class NBaskProductViewDelegate implements IRecycleItemView<ProductModel> {
    /**
     * Extra width in pixels added to the root beyond the image width when imgWidth is set.
     */
    int margin = Misc.dip2px(5);

    /**
     * With no sizes given, every size field stays 0 and convert leaves the layout sizes unchanged.
     */
    public NBaskProductViewDelegate() {

    }

    public NBaskProductViewDelegate(int page_height) {
        pheight = page_height;
    }

    /**
     * Sets both the square image size and the fixed row height.
     */
    public NBaskProductViewDelegate(int page_height, int img_width) {
        imgWidth = img_width;
        pheight = page_height;
    }

    public NBaskProductViewDelegate(int page_height, int minwidth, int maxwidth) {
        mMinWidth = minwidth;
        pheight = page_height;
        mMaxWidth = maxwidth;
    }


    @Override
    public int getItemViewLayoutId() {
        return R.layout.brandproduct_fragment_order_normal_layout;
    }

    /**
     * A value of 0 or less means convert leaves that layout size as it is.
     */
    int pheight;
    int mMaxWidth;
    int mMinWidth;
    int imgWidth;

    @Override
    public boolean isForViewType(ProductModel item, int position) {
        // Only models with this stateType value are rendered by this delegate.
        return item.stateType == 77;
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

    GlideLoadConfig config = null;

    @Override
    public void convert(RecycleViewHolder holder, ProductModel productModel, int position) {
        ImageView vipProductDisplayIV = (ImageView) holder.getView(R.id.vipProductDisplay);

        // Built lazily on the first bind and shared by later binds of this delegate instance.
        if (config == null) {
            BorderRound item = new BorderRound();
            item.position = 12;
            item.borderColor = 0xffeaeaea;
            item.radius = Misc.dip2px(5);
            config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setBorderItem(item)
                    .setBorderRound(true)
                    .setErrorResId(R.drawable.comm_icon_pic_party)
                    .build();
        }

        GlideUtils.loadStringRes(vipProductDisplayIV, productModel.productImg, config, null);
        ((TextView) holder.getView(R.id.dTitleTxt)).setText(productModel.title);
        // An empty or null price hides the price view; otherwise it is shown and filled, so
        // recycled rows get correct visibility.
        if (TextUtils.isEmpty(productModel.productPrice)) {
            ((TextView) holder.getView(R.id.userTitleTxt)).setVisibility(View.GONE);
        } else {
            ((TextView) holder.getView(R.id.userTitleTxt)).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.userTitleTxt)).setText(productModel.productPrice);
        }
        // For example, imgWidth 300 at 3x density makes the image 300 x 300, the bottom content
        // 300 wide and the root 300 + 15 = 315 wide.
        if (imgWidth > 0) {
            vipProductDisplayIV.getLayoutParams().width = imgWidth;
            vipProductDisplayIV.getLayoutParams().height = imgWidth;
            holder.getView(R.id.bottomContent).getLayoutParams().width = imgWidth;
            View contentView = holder.getView(R.id.root);
            contentView.getLayoutParams().width = imgWidth + margin;
        }
        // Applied on its own, so a row height can be set without a fixed image width.
        if (pheight > 0) {
            View contentView = holder.getView(R.id.root);
            contentView.getLayoutParams().height = pheight;
        }
    }
}
