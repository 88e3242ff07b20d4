/*
 * Binds a related-product tile from a ProductModel: a square image, the price, a title that may
 * carry a brand, and the saving text. It sizes the tile the same way as the member product tile,
 * but it takes the picture from the nested picture model's original URL and always writes the
 * saving text.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

public class NRelavantProductViewDelegate implements IRecycleItemView<IBaseBean> {

    GlideLoadConfig config;
    /**
     * Image edge is half of the screen width less 30dp, used both for the view size and for the
     * decode size.
     */
    int height = (Misc.getScreenWidth() - Misc.dip2px(30)) / 2;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nproduct_tab_viewprovider;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        // Claims items whose state type is 10.
        return item.getStateType() == 10;
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        if (iBaseBean != null && iBaseBean instanceof ProductModel) {
            ProductModel mProductModel = (ProductModel) iBaseBean;
            // Built only once on the first bind, because the size and the error drawable never
            // change.
            if (config == null) {
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(new GlideLoadConfig.OverrideSize(height, height))
                        .setErrorResId(R.drawable.forum_icon_dayima)
                        .build();
            }
            // The cast requires the image's parent to be a LinearLayout, and the params are edited
            // in place to make the image square.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((ImageView) holder.getView(R.id.productImg)).getLayoutParams();
            layoutParams.width = height;
            layoutParams.height = height;
            // mPictureModel must be non-null at this point, because the URL is read from its
            // originalPic field.
            GlideUtils.loadStringRes((ImageView) holder.getView(R.id.productImg), mProductModel.mPictureModel.originalPic, config, null);
            ((TextView) holder.getView(R.id.productMoney)).setText("￥" + mProductModel.productPrice);
            // When a brand is present it is put in brackets in front of the title; otherwise the
            // title is shown alone.
            if (!TextUtils.isEmpty(mProductModel.productBand)) {
                ((TextView) holder.getView(R.id.productTxt)).setText("【" + mProductModel.productBand + "】" + mProductModel.title);
            } else {
                ((TextView) holder.getView(R.id.productTxt)).setText(mProductModel.title);
            }
            ((TextView) holder.getView(R.id.txtSave)).setText(mProductModel.saveNum);
       }
    }

    @Override
    public void onCreateView(RecycleViewHolder viewHolder) {

    }

}
