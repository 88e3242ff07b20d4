/*
 * Renders product entries whose stateType is 77 into a fixed layout for a delegate-based
 * RecyclerView adapter. isForViewType casts the item to ProductModel and checks the state type;
 * convert casts it again and binds the image, title and price. A width or height passed to a
 * constructor overrides the layout sizes, and a value of 0 keeps the layout's own. The image
 * options are built on the first bind and reused by later binds of the same instance.
 */
package com.obnolio.ubaby.views.tabs.shopping.providers;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class ProductOrderItemDelegate implements ItemDelegate {
    /**
     * Extra root width beyond the image width, 5dp.
     */
    int margin = MiscUtils.dpToPx(5.0F);
    ImageRequestOptions imageOptions = null;
    /**
     * imageview的宽度
     */
    int width;
    /**
     * 每一个item的高度
     */
    int height;

    int spacing;

    int offset;

    @Override
    public void convert(RecyclerViewHolder holder, Object item, int position) {
        convertItem(holder, (ProductModel) item, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isMatch((ProductModel) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.brandproduct_fragment_order_normal_layout;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    public ProductOrderItemDelegate() {
    }

    /**
     * Takes the height first and then the width; the width sizes a square image.
     */
    public ProductOrderItemDelegate(int height, int width) {
        this.width = width;
        this.height = height;
    }

    /**
     * This constructor leaves width at 0, so convertItem applies only the root height.
     */
    public ProductOrderItemDelegate(int height, int spacing, int offset) {
        this.spacing = spacing;
        this.height = height;
        this.offset = offset;
    }


    public boolean isMatch(ProductModel item, int position) {
        return item.stateType == 77;
    }

    public void convertItem(RecyclerViewHolder holder, final ProductModel itemData, final int position) {
        ImageView image = (ImageView) holder.getView(R.id.vipProductDisplay);
        if (imageOptions == null) {
            DividerConfig dividerConfig = new DividerConfig();
            dividerConfig.margin = 12;
            dividerConfig.color = 0xffeaeaea;
            dividerConfig.spacing = MiscUtils.dpToPx(5.0F);

            imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setDecoration(dividerConfig)
                    .centerCrop(true).error(R.drawable.comm_icon_pic_party).build();
        }
        GlideImageLoader.load(image, itemData.productImg, imageOptions, null);
        ((TextView) holder.getView(R.id.dTitleTxt)).setText(itemData.title);
        // An empty or null price hides the price text instead of showing a blank line. The else
        // branch makes it visible again, because holders are reused across items.
        if (TextUtils.isEmpty(itemData.productPrice)) {
            ((TextView) holder.getView(R.id.userTitleTxt)).setVisibility(View.GONE);
        } else {
            ((TextView) holder.getView(R.id.userTitleTxt)).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.userTitleTxt)).setText(itemData.productPrice);
        }
        // With a width of 300, the image becomes 300 by 300, the bottom content 300 wide, and the
        // root 300 plus the 5dp margin.
        if (width > 0) {
            image.getLayoutParams().width = width;
            image.getLayoutParams().height = width;
            holder.getView(R.id.bottomContent).getLayoutParams().width = width;

            holder.getView(R.id.root).getLayoutParams().width = width + margin;
        }
        // The height applies to the root only and does not depend on whether a width was given.
        if (height > 0) {
            holder.getView(R.id.root).getLayoutParams().height = height;

        }

    }
}
