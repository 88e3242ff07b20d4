/*
 * Binds product tab items of state type 10 into a square-image product card, much like the member
 * card. Here the image comes from the product's picture model, the price gets a ￥ prefix, and the
 * saving text is always set, even when it is empty.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class ProductTabProvider implements ItemDelegate {

    /**
     * Half of the screen width less 30 dp, used for both sides of the image view and for its load
     * size.
     */
    int imageSize = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30.0F))/2;

    ImageRequestOptions imageOptions;
    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
        ViewStateProvider data = (ViewStateProvider) o;
        bindProductTab(holder,data,i);
    }

    @Override
    public boolean isForViewType(Object o,int i) {
        ViewStateProvider data = (ViewStateProvider) o;
        return matchesStateType(data,i);
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.nproduct_tab_viewprovider;
    }
    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    public boolean matchesStateType(ViewStateProvider data,int position) {

        return data.getStateType() == 10;
    }

    public void bindProductTab(RecyclerViewHolder holder, ViewStateProvider data, int position){
        // A state-type-10 item of another class is skipped without binding, so the recycled row
        // keeps its old content.
        if (data == null || !(data instanceof ProductModel)) {
            return ;
        }
        ProductModel bean = (ProductModel) data;

        if (imageOptions == null) {
            ImageRequestOptions.ImageSize imageSizeObj = new ImageRequestOptions.ImageSize(imageSize, imageSize);
            imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(imageSizeObj)
                    .error(R.drawable.forum_icon_dayima).build();
        }
        ImageView imageView = ((ImageView) holder.getView(R.id.productImg));
        // Changes the existing LinearLayout params in place, so the image view matches the
        // requested square load size.
        LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        parmas.width = imageSize;
        parmas.height = imageSize;
        // mPictureModel must be non-null here, or the bind throws a NullPointerException.
        GlideImageLoader.load((ImageView) holder.getView(R.id.productImg), bean.mPictureModel.originalPic, imageOptions, null);
        ((TextView)holder.getView(R.id.productMoney)).setText("￥"+bean.productPrice);
        // A non-empty brand is wrapped in 【】 ahead of the title.
        if (!TextUtils.isEmpty(bean.productBand)) {
            ((TextView)holder.getView(R.id.productTxt)).setText("【"+bean.productBand+"】"+bean.title);

        }else {
            ((TextView)holder.getView(R.id.productTxt)).setText(bean.title);
        }
        ((TextView)holder.getView(R.id.txtSave)).setText(bean.saveNum);
    }
}
