/*
 * Backs a product grid and builds each cell in one of two layouts, chosen by the type passed at
 * construction. One layout is a square picture with a title and a price, and the other is a
 * special-product cell with two pictures. Cell sizes come from imgWidth, which is worked out once
 * per adapter from the screen width. Each inflated view keeps its ViewHolder in its tag, so
 * recycled views skip the child lookups. Both layouts load images through GlideUtils with the same
 * placeholder and error drawable.
 */
package com.obnolio.ubaby.activity.providers.shopmall.viewprovider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;

import java.util.List;

public class RecommendProductAdapter extends BaseListAdapter<ProductModel> {
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it 0, so that
     * adapter builds recommend cells.
     */
    private int type = 0;  // 0: recommend product item, otherwise special product item

    public RecommendProductAdapter(Context context, List<ProductModel> list, int type) {
        super(context, list);
        this.type = type;
    }
    public RecommendProductAdapter(Context context, List<ProductModel> list) {
        super(context, list);
    }

    /**
     * Which fields are filled depends on the layout: title and productPriceTxt stay null in
     * special cells, and foodIcon stays null in recommend cells.
     */
    public class ViewHolder {
        ImageView icon;
        TextView title;
        TextView productPriceTxt;
        ImageView foodIcon;
    }

    /**
     * Width of one of three columns after 50dp is taken off the screen width. For example, a
     * 1080px screen at density 3 gives (1080 - 150) / 3 = 310px. It is computed once, when the
     * adapter instance is created.
     */
    private int imgWidth = (Misc.getScreenWidth() - Misc.dip2px(50)) / 3;

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        if(type!=0){
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shopping_special_product_gridview_item, null);
                RecommendProductAdapter.ViewHolder holder = new RecommendProductAdapter.ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.group_icon);
                holder.foodIcon = (ImageView) convertView.findViewById(R.id.food_product_iv);
                RelativeLayout.LayoutParams foodparams = (RelativeLayout.LayoutParams) holder.foodIcon.getLayoutParams();
                foodparams.width = imgWidth;
                // Keeps a 90:103 width-to-height ratio with integer division, so 310 gives 310 *
                // 103 / 90 = 354.
                foodparams.height = imgWidth * 103 / 90;
                holder.foodIcon.setLayoutParams(foodparams);
                RelativeLayout.LayoutParams iconparams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
                iconparams.width = imgWidth;
                // Keeps a 90:38 ratio, so 310 gives 130 after truncation.
                iconparams.height = imgWidth * 38 / 90;
                holder.icon.setLayoutParams(iconparams);
                convertView.setTag(holder);
            }
            // Reading the tag back works because type never changes after construction, so a
            // recycled view comes from this same branch and carries the matching holder.
            RecommendProductAdapter.ViewHolder holder = (RecommendProductAdapter.ViewHolder) convertView.getTag();
            ProductModel data = items.get(position);
            // A null item leaves a recycled cell showing its earlier contents.
            if (data != null) {
                GlideLoadConfig config = GlideLoadConfig
                        .parseBuilder(GlideUtils.defConfig)
                        .setPlaceHolderResId(R.drawable.comm_icon_pic_party)
                        .setErrorResId(R.drawable.comm_icon_pic_party).build();
                // Here data.title is loaded as the image source for the icon.
                GlideUtils.loadStringRes(ApplicationManager.getContext(), holder.icon, data.title, config, null);
                // The thumbnail URL is built with the same width and height that were given to the
                // food picture's layout params.
                GlideUtils.loadStringRes(ApplicationManager.getContext(), holder.foodIcon, PICOSSUtils.getThumbUrl(data.recommendTitle, imgWidth, imgWidth * 103 / 90), config, null);
            }
        }else{
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shopping_recommend_product_gridview_item, null);
                RecommendProductAdapter.ViewHolder holder = new RecommendProductAdapter.ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.group_title);
                holder.icon = (ImageView) convertView.findViewById(R.id.group_icon);
                holder.productPriceTxt = (TextView) convertView.findViewById(R.id.productPriceTxt);
                // The recommend picture is square, with both sides equal to imgWidth.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
                params.width = imgWidth;
                params.height = imgWidth;
                holder.icon.setLayoutParams(params);
                convertView.setTag(holder);
            }
            RecommendProductAdapter.ViewHolder holder = (RecommendProductAdapter.ViewHolder) convertView.getTag();
            ProductModel data = items.get(position);
            if (data != null) {
                GlideLoadConfig config = GlideLoadConfig
                        .parseBuilder(GlideUtils.defConfig)
                        .setPlaceHolderResId(R.drawable.comm_icon_pic_party)
                        .setErrorResId(R.drawable.comm_icon_pic_party).build();
                GlideUtils.loadStringRes(ApplicationManager.getContext(), holder.icon, data.mPictureModel.originalPic, config, null);
                // The title and price are set only when the item is non-null, like the image
                // above.
                holder.title.setText(data.title);
                holder.productPriceTxt.setText(data.productPrice);
            }
        }


        return convertView;
    }
}
