/*
 * Binds a full-width product image row for items whose state type is 19, read as a
 * ProductTitleModel. bindImage derives the row height from the ratio of the model's count to its
 * position and writes that height into the image view's layout params. It then loads model.icon
 * through GlideImageLoader with a placeholder and error image, the derived target size and a GIF
 * flag.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.text.TextUtils;
import android.widget.ImageView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.model.ProductTitleModel;

/**
 * 产品详情图片
 */
public class ProductImageDelegate implements ItemDelegate {
    /**
     * Read once, when the delegate is constructed, and used as both the image width and the base
     * for the derived height.
     */
    final int screenWidth = MiscUtils.getScreenWidth();

    @Override
    public void convert(RecyclerViewHolder holder, Object item, int position) {
        bindImage(holder, (ViewStateProvider) item, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return matchesImageType((ViewStateProvider) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_img_layout;
    }

    public boolean matchesImageType(ViewStateProvider item, int position) {
        return item.getStateType() == 19;
    }

    public void bindImage(RecyclerViewHolder holder, ViewStateProvider item, int position) {
        ProductTitleModel model = (ProductTitleModel) item;
        // The height is the width times count / position, in float math. For example, a width of
        // 1080 with count 600 and position 400 gives 1080 × 1.5 = 1620. A zero position gives
        // Infinity when count is positive, or NaN when count is also zero, and the int cast turns
        // these into Integer.MAX_VALUE or 0.
        int mHeight = (int) (screenWidth * (model.count / (model.position * 1.0f)));
        // GIF mode is chosen only when icon is non-empty and StringUtils.getSimpleName returns
        // exactly "gif". TextUtils.equals compares case-sensitively.
        boolean isGif = !TextUtils.isEmpty(model.icon) && TextUtils.equals("gif", StringUtils.getSimpleName(model.icon));
        ImageRequestOptions defaultOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .placeholder(R.drawable.comm_icon_pic_groupbanner)
                .error(R.drawable.comm_icon_pic_groupbanner)
                .setSize(new ImageRequestOptions.ImageSize(screenWidth, mHeight))
                .asGif(isGif)
                .build();
        // The view's height is set to the same derived value as the request size, so the loaded
        // image and its row match.
        holder.getView(R.id.item_product_iv).getLayoutParams().height = mHeight;
        GlideImageLoader.load((ImageView) holder.getView(R.id.item_product_iv), model.icon, defaultOptions, null);
        holder.itemView.setTag(position);
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }
}
