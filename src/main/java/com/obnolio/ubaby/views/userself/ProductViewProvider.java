/*
 * Binds a ProductItem to a row from the self-product layout: it loads the product image over a
 * placeholder, sets the title and fills the two price fields. The row's child views are looked up
 * once at inflation and kept in a holder stored as the view's tag.
 */
package com.obnolio.ubaby.views.userself;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.ubaby.R;

public class ProductViewProvider implements ItemProvider {

    @Override
    public int getViewType() {
        // Fixed type number that separates this row layout from the knowledge (11) and tool (10)
        // rows.
        return 1;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, final Object data) {
        ProductViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ProductViewHolder();
            convertView = inflater.inflate(R.layout.selfproductviewprovider, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.productImg);
            viewHolder.title = (TextView) convertView.findViewById(R.id.productTitle);
            viewHolder.discountPrice = (TextView) convertView.findViewById(R.id.discountPrice);
            viewHolder.originalPrice = (TextView) convertView.findViewById(R.id.originalPrice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }

        if (data != null) {
            // The cast assumes only ProductItem data is routed here; any other type throws
            // ClassCastException.
            ProductItem bean = (ProductItem) data;

            // The image options are rebuilt from the shared defaults on each bind, and only the
            // placeholder is overridden.
            ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .placeholder(R.drawable.comm_icon_pic_party)
                    .build();
            GlideImageLoader.load(viewHolder.image, bean.imageUrl, imageOptions, null);
            viewHolder.title.setText(bean.title);
            // The strike-through is applied again on every bind; setFlags replaces the paint's
            // whole flag set instead of adding to it.
            viewHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.originalPrice.setText(bean.discountPrice);
            viewHolder.discountPrice.setText(bean.originalPrice);
        }
        return convertView;
    }


    class ProductViewHolder {
        ImageView image;
        TextView title;
        TextView originalPrice;
        TextView discountPrice;
    }
}
