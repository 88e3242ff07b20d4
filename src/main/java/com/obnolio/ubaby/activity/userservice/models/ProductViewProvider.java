/*
 * Builds list cells for products in an ItemProvider-based list, reusing cell views through a
 * holder stored in the view's tag. Each cell's image is forced to a fixed card size taken from the
 * screen width and loaded through Glide with lazily built options. The title and an optional save
 * label are then filled from the ProductModel passed as data.
 */
package com.obnolio.ubaby.activity.userservice.models;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class ProductViewProvider implements ItemProvider {
    /**
     * Both sizes are fixed at class load: height is half of the screen width less 30dp, width is
     * 2dp less, e.g. 1080px at density 3 gives (1080 - 90) / 2 = 495 high and 495 - 6 = 489 wide.
     */
    static final int cardHeight = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30)) / 2;
    static final int cardWidth = cardHeight - MiscUtils.dpToPx(2);
    ImageRequestOptions imageOptions = null;

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View contentView, LayoutInflater inflater, int position, Object data) {
        ProductViewHolder holder = null;
        // A new view gets its holder stored as the tag; a recycled view gets its holder back from
        // that tag, so the casts rely on this provider having built it.
        if (contentView == null) {
            holder = new ProductViewHolder();
            contentView = inflater.inflate(R.layout.usermember_vip_product_item_viewprovider, null);
            holder.productImage = (ImageView) contentView.findViewById(R.id.productImg);
            holder.titleText = (TextView) contentView.findViewById(R.id.productTxt);
            holder.priceText = (TextView) contentView.findViewById(R.id.productMoney);
            holder.saveText = (TextView) contentView.findViewById(R.id.txtSave);
            contentView.setTag(holder);
        } else {
            holder = (ProductViewHolder) contentView.getTag();
        }

        if (imageOptions == null) {
            imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(new ImageRequestOptions.ImageSize(cardWidth, cardHeight)).error(R.drawable.forum_icon_dayima).build();
        }

        // The cast requires the image's parent in the inflated layout to be a RelativeLayout;
        // sizes are set on every call so recycled cells stay uniform.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.productImage.getLayoutParams();
        layoutParams.width = cardWidth;
        layoutParams.height = cardHeight;

        // With null data the recycled cell keeps whatever the previous bind left in it.
        if (data != null) {
            final ProductModel model = (ProductModel) data;
            GlideImageLoader.load(holder.productImage, model.productImg, imageOptions, null);
            holder.titleText.setText(model.title);
            if (TextUtils.isEmpty(model.saveNum)) {
                holder.saveText.setVisibility(View.GONE);
            } else {
                holder.saveText.setVisibility(View.VISIBLE);
                holder.saveText.setText(model.saveNum);
            }

        }

        return contentView;
    }

    class ProductViewHolder {
        ImageView productImage;
        TextView titleText;
        TextView priceText;
        TextView saveText;
    }
}
