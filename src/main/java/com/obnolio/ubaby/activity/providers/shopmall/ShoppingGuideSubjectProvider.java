/*
 * Binds a topic-page product row (state type 29) from a ProductModel: the title, a badge shown
 * when productBand is "1", and a wide banner image with rounded corners. bindView rebuilds the
 * image options on every call, then delegates to bindProductModel. That method requests the
 * picture at the full row width and half that height.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;

/**
 * 商城专题页面
 */
public class ShoppingGuideSubjectProvider implements ItemDelegate {

    /**
     * Screen width less 24 dp; on a 1080-pixel-wide screen at density 3 that is 1080 - 72 = 1008
     * pixels.
     */
    int imageSize = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(24);

    private ImageRequestOptions glideOptions;

    @Override
    public void convert(RecyclerViewHolder holder, Object data, int position) {
        bindView(holder,(ViewStateProvider)data, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return matchesViewType((ViewStateProvider) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.shopping_guide_topic_subject_item;
    }


    public boolean matchesViewType(ViewStateProvider viewState, int position) {
        return viewState.getStateType() == 29;
    }
    public void bindView(RecyclerViewHolder holder, ViewStateProvider infoModel, int position) {
        if(infoModel !=null && infoModel instanceof ProductModel){
            ProductModel itemBean=(ProductModel) infoModel;

            // Rebuilt on each bind with no setSize call; the width and height go to
            // LinkBuilder.buildImageUrl instead.
            glideOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .centerCrop(true)
                    .setCornerRadius(8)
                    .placeholder(R.drawable.comm_icon_pic_groupbanner)
                    .build();

            bindProductModel(holder, itemBean);
        }
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    public void bindProductModel(RecyclerViewHolder holder, ProductModel productModel) {
        ((TextView)holder.getView(R.id.txtTitle)).setText(productModel.title);
        // TextUtils.equals accepts null, so a missing productBand hides the badge.
        if(TextUtils.equals(productModel.productBand, "1")){
            holder.getView(R.id.iv_toolnew).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.iv_toolnew).setVisibility(View.GONE);
        }
        // Asks for an image twice as wide as it is tall, imageSize by imageSize / 2, for example
        // 1008 by 504 pixels.
        GlideImageLoader.load((ImageView) holder.getView(R.id.banner_image), LinkBuilder.buildImageUrl(productModel.mPictureModel.originalPic, imageSize, imageSize / 2, true),glideOptions,null);
    }

}
