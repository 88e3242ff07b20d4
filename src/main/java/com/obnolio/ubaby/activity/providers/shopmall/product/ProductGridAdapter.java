/*
 * Builds grid cells for product lists in one of two fixed layouts, chosen by the type given at
 * construction. Type 0 shows a square picture with title and price text, and any other value shows
 * two stacked images. Cell sizes come from a width computed once in the constructor and are
 * applied to the image views only when a cell is first inflated. A ViewHolder stored as the view's
 * tag carries the looked-up views into each later bind. Images load through GlideImageLoader with
 * one shared placeholder and error drawable.
 */
package com.obnolio.ubaby.activity.providers.shopmall.product;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;

import java.util.List;

public class ProductGridAdapter extends BaseListAdapter<ProductModel> {

    /**
     * Read on every bind. It never changes after construction, so a recycled view always has the
     * holder fields its branch expects.
     */
    private int type = 0;
    private int itemWidth;

    public ProductGridAdapter(Context context, List<ProductModel> dataList, int type) {
        super(context, dataList);
        this.type = type;
        // Three columns across the screen width minus 50dp. For example, a 1080px screen at
        // density 3 gives (1080 - 150) / 3 = 310px.
        itemWidth = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(50.0F)) / 3;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        if (type != 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shopping_special_product_gridview_item, null);
                ViewHolder holder = new ViewHolder();
                holder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
                holder.productImage = (ImageView) convertView.findViewById(R.id.food_product_iv);
                // The cast requires the image's parent in this layout to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.productImage.getLayoutParams();
                params.width = itemWidth;
                // A 103:90 aspect ratio. With itemWidth 310 this is 31930 / 90 = 354px after
                // integer division, the same size passed to the link builder below.
                params.height = itemWidth * 103 / 90;
                holder.productImage.setLayoutParams(params);
                RelativeLayout.LayoutParams params_txt = (RelativeLayout.LayoutParams) holder.groupIcon.getLayoutParams();
                params_txt.width = itemWidth;
                // A 38:90 aspect ratio, so an itemWidth of 310 gives 130px.
                params_txt.height = itemWidth * 38 / 90;
                holder.groupIcon.setLayoutParams(params_txt);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            ProductModel model = items.get(position);
            // A null entry skips binding, so a recycled cell keeps whatever it last showed.
            if (model != null) {
                ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).
                        placeholder(R.drawable.comm_icon_pic_party).error(R.drawable.comm_icon_pic_party).build();
                // In this layout both model fields carry image addresses. The title feeds the
                // upper icon, and recommendTitle, together with the target size, feeds the product
                // picture.
                GlideImageLoader.load(ApplicationManager.getContext(), holder.groupIcon, model.title, options, null);
                GlideImageLoader.load(ApplicationManager.getContext(), holder.productImage, LinkBuilder.buildPageLink(model.recommendTitle, itemWidth, itemWidth * 103 / 90), options, null);
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shopping_recommend_product_gridview_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.group_title);
                holder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
                holder.priceText = (TextView) convertView.findViewById(R.id.productPriceTxt);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.groupIcon.getLayoutParams();
                params.width = itemWidth;
                params.height = itemWidth;
                holder.groupIcon.setLayoutParams(params);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            ProductModel model = items.get(position);
            if (model != null) {
                ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).
                        placeholder(R.drawable.comm_icon_pic_party).error(R.drawable.comm_icon_pic_party).build();
                // mPictureModel is dereferenced without a check, so every non-null model shown in
                // type 0 needs it set.
                GlideImageLoader.load(ApplicationManager.getContext(), holder.groupIcon, model.mPictureModel.originalPic, options, null);
                holder.titleText.setText(model.title);
                holder.priceText.setText(model.productPrice);
            }
        }
        return convertView;
    }

    /**
     * Fields a branch does not look up stay null: type 0 holders have no productImage, and other
     * holders have no text views.
     */
    public class ViewHolder {
        ImageView groupIcon;
        ImageView productImage;
        TextView titleText;
        TextView priceText;
    }
}
