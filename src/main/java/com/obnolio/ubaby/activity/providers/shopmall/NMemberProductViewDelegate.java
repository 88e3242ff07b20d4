/*
 * Binds a member product tile from a ProductModel: a square image sized to half the screen width,
 * a title that may carry a bracketed brand, an optional member price line and the normal price.
 * The tile size is computed when the delegate is created, and the Glide config is built on the
 * first bind and then reused.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.view.View;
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

public class NMemberProductViewDelegate implements IRecycleItemView<IBaseBean> {

    GlideLoadConfig config;
    /**
     * Tile edge in pixels is the screen width less 30dp, halved so that two tiles fit in a row;
     * for example, a 1080px screen where 30dp is 90px gives (1080 - 90) / 2 = 495.
     */
    int height = (Misc.getScreenWidth() - Misc.dip2px(30)) / 2;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nproduct_member_tab_viewprovider;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        // Claims items whose state type is 21.
        return item.getStateType() == 21;
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        // Items of any other bean type are skipped, and the tile keeps its earlier content.
        if (iBaseBean != null && iBaseBean instanceof ProductModel) {
            ProductModel mProductModel = (ProductModel) iBaseBean;
            if (config == null) {
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(new GlideLoadConfig.OverrideSize(height, height))
                        .setErrorResId(R.drawable.forum_icon_dayima)
                        .build();
            }
            // Edits the layout params in place so the image is square at the tile size; the cast
            // requires the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((ImageView) holder.getView(R.id.productImg)).getLayoutParams();
            layoutParams.width = height;
            layoutParams.height = height;
            GlideUtils.loadStringRes((ImageView) holder.getView(R.id.productImg), mProductModel.productImg, config, null);
            // When a brand is present it is wrapped in full-width brackets ahead of the title, so
            // brand X with title Y shows as 【X】Y.
            if (!TextUtils.isEmpty(mProductModel.productBand)) {
                ((TextView) holder.getView(R.id.productTxt)).setText("【" + mProductModel.productBand + "】" + mProductModel.title);
            } else {
                ((TextView) holder.getView(R.id.productTxt)).setText(mProductModel.title);
            }
            // Visibility is set in both branches, so a recycled tile without saveNum does not keep
            // the member price of an earlier tile.
            if (TextUtils.isEmpty(mProductModel.saveNum)) {
                holder.getView(R.id.vipPriceTxt).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.vipPriceTxt).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.vipPriceTxt)).setText(mProductModel.saveNum);
            }
            ((TextView) holder.getView(R.id.normalPriceTxt)).setText(mProductModel.productPrice);
       }
    }

    @Override
    public void onCreateView(RecycleViewHolder viewHolder) {

    }

}
