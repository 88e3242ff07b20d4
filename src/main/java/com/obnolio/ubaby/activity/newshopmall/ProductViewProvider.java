/*
 * Builds and recycles the row view for one product in a grid. The first call for a row inflates
 * the layout and keeps its four child views in a holder stored as the view's tag, and later calls
 * reuse that holder. The image request options are built once and shared by every row. Each call
 * fixes the image height, then casts the data to ProductModel and binds picture, price, title and
 * save count.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class ProductViewProvider implements ItemProvider {

    /**
     * Left null until the first getView builds it; every later row reuses the same options.
     */
    ImageRequestOptions imageRequest = null;
    /**
     * Half of the screen width after 30 dp is taken off, in integer pixels: if the screen is 1080
     * px and 30 dp is 90 px, (1080 - 90) / 2 = 495.
     */
    int imageSize = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30.0F)) / 2;

    class ProductViewHolder {
        ImageView image;
        TextView titleText; //商品标题
        TextView priceText; //商品价格
        TextView saveText; //已经购买数
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        ProductViewHolder holder = null;
        // A null convertView means a new row, so the views are looked up once here; recycled rows
        // get them back from the tag.
        if (convertView == null) {
            holder = new ProductViewHolder();
            convertView = inflater.inflate(R.layout.nproduct_tab_viewprovider, null);
            holder.image = (ImageView) convertView.findViewById(R.id.productImg);
            holder.titleText = (TextView) convertView.findViewById(R.id.productTxt);
            holder.priceText = (TextView) convertView.findViewById(R.id.productMoney);
            holder.saveText = (TextView) convertView.findViewById(R.id.txtSave);

            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }


        // Requests a square image of imageSize on each side, with a placeholder drawable shown
        // while loading.
        if (imageRequest == null) {
            imageRequest = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .setSize(new ImageRequestOptions.ImageSize(imageSize, imageSize))
                    .placeholder(Integer.valueOf(R.drawable.forum_icon_dayima))
                    .build();
        }

        // The cast requires productImg to sit inside a LinearLayout; the height is set in place so
        // each row's picture is imageSize tall.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = imageSize;

        // With null data, a recycled row keeps the values it showed before.
        if (data != null) {
            ProductModel item = (ProductModel) data;
            GlideImageLoader.load(holder.image, item.mPictureModel.originalPic, imageRequest, null);
            holder.priceText.setText("￥" + item.productPrice);
            // A non-empty brand goes in front of the title in 【】 brackets, so brand "A" and title
            // "B" give "【A】B".
            if (!TextUtils.isEmpty(item.productBand)) {
                holder.titleText.setText("【" + item.productBand + "】" + item.title);
            } else {
                holder.titleText.setText(item.title);
            }
            holder.saveText.setText(item.saveNum);
        }
        return convertView;
    }

    @Override
    public int getViewType() {
        return 0;
    }

}
