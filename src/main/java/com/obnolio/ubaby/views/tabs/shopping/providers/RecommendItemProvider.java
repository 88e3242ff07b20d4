/*
 * Builds list rows for brand mall recommended products in the convertView style. A row is inflated
 * once, its child views are cached in a RecommendViewHolder stored as the view's tag, and a
 * recycled row reuses that holder. Each call sizes the image and bottom area from screen-derived
 * constants. When an item is present, it also loads the product image and fills the title, saving
 * text and price. The image options are built on the first call and kept by the provider.
 */
package com.obnolio.ubaby.views.tabs.shopping.providers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.view.txtview.MissTextView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

/**
 * 品牌商城首页的列表项
 */
public class RecommendItemProvider implements ItemProvider {

    /**
     * Half the screen after subtracting 64dp, computed once at class load. If dpToPx(64) is 192 on
     * a 1080px screen, itemWidth is (1080 - 192) / 2 = 444, and imageWidth is 444 minus dpToPx(2).
     */
    static final int itemWidth = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(64.0F)) / 2;
    static final int imageWidth = itemWidth - MiscUtils.dpToPx(2.0F);
    ImageRequestOptions imageOptions = null;


    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
        RecommendViewHolder viewHolder;
        //复用
        if (convertView == null) {
            viewHolder = new RecommendViewHolder();
            // With a null parent, the root's XML layout attributes are not turned into layout
            // params.
            convertView = inflater.inflate(R.layout.brandproduct_recommend_item_viewprovider, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.productImg);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.productTxt);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.productMoney);
            viewHolder.saveText = (TextView) convertView.findViewById(R.id.txtSave);
            viewHolder.bottomView = convertView.findViewById(R.id.bottomView);
            viewHolder.normalPriceText = (MissTextView) convertView.findViewById(R.id.productNormalPriceTxt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecommendViewHolder) convertView.getTag();
        }
        if (imageOptions == null) {
            DividerConfig dividerConfig = new DividerConfig();
            dividerConfig.margin = 12;
            dividerConfig.color = 0xffeaeaea;
            dividerConfig.spacing = MiscUtils.dpToPx(5.0F);

            // The requested decode size matches the displayed size: imageWidth wide by itemWidth
            // tall.
            imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setDecoration(dividerConfig).centerCrop(true).setSize(new ImageRequestOptions.ImageSize(imageWidth, itemWidth)).error(R.drawable.comm_icon_pic_party).build();
        }
        //设置图片大小
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
        lp.width = imageWidth;
        lp.height = itemWidth;
        viewHolder.bottomView.getLayoutParams().width = imageWidth;
        if (item != null) {
            ProductModel model = (ProductModel) item;
            GlideImageLoader.load(viewHolder.image, model.productImg, imageOptions, null);
            viewHolder.titleText.setText(model.title);
            // The saving text is hidden when empty and shown again when present, because a reused
            // row may carry the previous row's state.
            if (TextUtils.isEmpty(model.saveNum)) {
                viewHolder.saveText.setVisibility(View.GONE);
            } else {
                viewHolder.saveText.setVisibility(View.VISIBLE);
                viewHolder.saveText.setText(model.saveNum);

            }
            viewHolder.normalPriceText.setText(model.productPrice);
        }
        return convertView;
    }

    /**
     * 品牌商城首页列表Item展示
     */
    class RecommendViewHolder {

        ImageView image;

        TextView titleText;

        TextView priceText;

        TextView saveText;

        MissTextView normalPriceText;

        View bottomView;

    }
}
