/*
 * Binds member product items of state type 21 into a two-column product card. The image is forced
 * square at half the usable screen width, the title gets an optional brand prefix, and the VIP
 * price line appears only when saveNum is set. The normal price is shown as given, with no
 * currency sign added.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.view.View;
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

public class MemberProductProvider implements ItemDelegate {

    /**
     * Half of the screen width less 30 dp, so two cards fit side by side. For example, on a 1080
     * px screen at 3x density this is (1080 - 90) / 2 = 495 px.
     */
    int imageSize = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30.0F))/2;

    ImageRequestOptions imageOptions;
    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
        ViewStateProvider data = (ViewStateProvider) o;
        bindMemberProduct(holder,data,i);
    }

    @Override
    public boolean isForViewType(Object o,int i) {
        ViewStateProvider data = (ViewStateProvider) o;
        return matchesStateType(data,i);
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.nproduct_member_tab_viewprovider;
    }
    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    public boolean matchesStateType(ViewStateProvider data,int position) {

        return data.getStateType() == 21;
    }

    public void bindMemberProduct(RecyclerViewHolder holder, ViewStateProvider data, int position){
        if (data == null || !(data instanceof ProductModel)) {
            return ;
        }
        ProductModel bean = (ProductModel) data;

        // Built once on the first bind with the same square size, then reused for every later row.
        if (imageOptions == null) {
            ImageRequestOptions.ImageSize imageSizeObj = new ImageRequestOptions.ImageSize(imageSize, imageSize);
            imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(imageSizeObj)
                    .error(R.drawable.forum_icon_dayima).build();
        }
        ImageView imageView = ((ImageView) holder.getView(R.id.productImg));
        // The cast requires the image's parent to be a LinearLayout. The existing params are
        // changed in place, so the view matches the square load size.
        LinearLayout.LayoutParams parmas = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        parmas.width = imageSize;
        parmas.height = imageSize;
        GlideImageLoader.load((ImageView) holder.getView(R.id.productImg), bean.productImg, imageOptions, null);

        // A non-empty brand is wrapped in 【】 ahead of the title.
        if (!TextUtils.isEmpty(bean.productBand)) {
            ((TextView)holder.getView(R.id.productTxt)).setText("【"+bean.productBand+"】"+bean.title);

        }else {
            ((TextView)holder.getView(R.id.productTxt)).setText(bean.title);
        }
        // Visibility is set explicitly in both branches, so a recycled row never keeps the
        // previous item's VIP line.
        if(TextUtils.isEmpty(bean.saveNum)){
            holder.getView(R.id.vipPriceTxt).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.vipPriceTxt).setVisibility(View.VISIBLE);
            ((TextView)holder.getView(R.id.vipPriceTxt)).setText(bean.saveNum);
        }
        ((TextView)holder.getView(R.id.normalPriceTxt)).setText(bean.productPrice);
    }
}
