/*
 * Binds state-type-29 rows that show a topic subject from a ProductModel: a title, an optional
 * badge and a banner image. convert rebuilds the rounded-corner banner config and then hands off
 * to updateData, which reads that config while loading a thumbnail sized to the banner width.
 * Items of any other bean type are left unbound.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;

/**
 * 专题
 */

public class NTopicSubjectViewDelegate implements IRecycleItemView<IBaseBean> {

    private GlideLoadConfig bannerConfig;
    /**
     * Banner width in pixels: the screen width minus 24dp, read once when the delegate is created.
     */
    int imgWidth = Misc.getScreenWidth() - Misc.dip2px(24);


    @Override
    public int getItemViewLayoutId() {
        return R.layout.shopping_guide_topic_subject_item;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return item.getStateType() == 29;
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        if (iBaseBean != null && iBaseBean instanceof ProductModel) {

            ProductModel itemData = (ProductModel) iBaseBean;
            // Rebuilt on every bind, with rounded corners of value 8 and a placeholder, before
            // updateData reads it.
            bannerConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setRoundedCorners(true).setCornerValue(8)
                    .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                    .build();

            // updateData relies on bannerConfig being set first, which this ordering ensures.
            updateData(holder, itemData);
        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }


    public void updateData(RecycleViewHolder holder, ProductModel itemData) {
        ((TextView) holder.getView(R.id.txtTitle)).setText(itemData.title);
        // TextUtils.equals returns false when productBand is null, so only the exact value "1"
        // shows the badge.
        if (TextUtils.equals(itemData.productBand,"1")){
            holder.getView(R.id.iv_toolnew).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.iv_toolnew).setVisibility(View.GONE);
        }


        // The thumbnail is requested at a 2:1 ratio; if imgWidth were 1000 px, the request would
        // be 1000 by 500. itemData.mPictureModel must not be null, because its originalPic field
        // is read directly.
        GlideUtils.loadStringRes((ImageView) holder.getView(R.id.banner_image),
                PICOSSUtils.getThumbUrl(itemData.mPictureModel.originalPic, imgWidth, imgWidth / 2, true), bannerConfig, null);
    }

}
