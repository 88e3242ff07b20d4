/*
 * Builds a product card from a KnowledgeModel: one picture, the title, and a price prefixed with a
 * yen sign. The row's three views are looked up once and cached in a ProductViewHolder kept as the
 * row's tag, so later calls on a recycled row only rebind the data. Image options are built on the
 * first bound item and reused for every later card. The class is marked deprecated.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.knowledge.KnowledgeModel;

@Deprecated
public class ProductInfoViewProvider implements IViewProvider {
    /**
     * Created lazily on the first non-null item and then shared by all cards; the placeholder and
     * the error image use the same drawable.
     */
    private ImageRequestOptions imageOptions;

    class ProductViewHolder {
        ImageView productImage;
        TextView titleView;
        TextView priceView;
    }

    @Override
    public int getStateType() {
        // Always 2 for this provider.
        return 2;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int viewType, Object data) {
        ProductViewHolder viewHolder;
        // Inflates and caches on first use; a recycled view is expected to carry a
        // ProductViewHolder in its tag.
        if (convertView == null) {
            viewHolder = new ProductViewHolder();
            convertView = inflater.inflate(R.layout.product_info_view, null);
            viewHolder.productImage = (ImageView) convertView.findViewById(R.id.productImg);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.productTxt);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.productPrice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }
        // Null data leaves the row as inflated or recycled.
        if (data != null) {
            KnowledgeModel model = (KnowledgeModel) data;
            if(imageOptions == null){
                imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner).build();
            }
            // Only the first picture is shown; a result without one shows the placeholder.
            GlideImageLoader.load(ApplicationManager.getContext(), viewHolder.productImage, model.path == null || model.path.isEmpty() ? "" : model.path.get(0),imageOptions, null);
            viewHolder.titleView.setText(model.getTitle());
            viewHolder.priceView.setText("￥" + model.price);
        }
        return convertView;
    }
}
