/*
 * Binds trial-product rows, those with state type 5 that are ProductTryBean instances, through the
 * views of a ProductTryBoxHolder. It fills title, date range, an optional apply condition and the
 * applicant count from string resources. The product image loads with a config built on the first
 * bind and reused afterwards. Only a bean whose position is 0 hides the type title and gets a
 * click handler that opens its detail URL.
 */
package com.obnolio.ubaby.views.tabs.shopping.ui;

import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.producttry.ProductTryBoxHolder;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.newshopmall.ProductTryBean;
import com.obnolio.ubaby.views.tabs.shopping.adapters.BaseListVideoBean;

/**
 * 试用
 */
public class NSpecialTryBoxVideoViewDelegate implements IRecycleItemView<BaseListVideoBean> {

    /**
     * Image load config, built lazily on the first bind and then shared by every later bind of
     * this delegate.
     */
    GlideLoadConfig config;
    /**
     * Image target size of 108 dp converted to pixels; used for both width and height.
     */
    int imgWidth = Misc.dip2px(108);

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_try_box_providers;
    }

    @Override
    public boolean isForViewType(BaseListVideoBean item, int position) {
        // Claims a row only when its state type is exactly 5.
        return item.getStateType() == 5;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseListVideoBean iBaseBean, int position) {

        // Rows that are null or not ProductTryBean are skipped.
        if (iBaseBean == null || !(iBaseBean instanceof ProductTryBean)) {
            return;
        }
        final ProductTryBean productTryBean = (ProductTryBean) iBaseBean;

        ProductTryBoxHolder myholder = ProductTryBoxHolder.load(holder);
        myholder.titleTv.setText(productTryBean.getTitle());
        myholder.dataTv.setText(Misc.getString(R.string.product_try_data, productTryBean.getBeginDate(), productTryBean.getEndDate()));
        // The condition line is hidden when there is no condition text, and formatted through a
        // string resource otherwise.
        if (TextUtils.isEmpty(productTryBean.getConditionStr())) {
            myholder.applyConditionTv.setVisibility(View.GONE);
        } else {
            myholder.applyConditionTv.setVisibility(View.VISIBLE);
            myholder.applyConditionTv.setText(Misc.getString(R.string.product_try_condition, productTryBean.getConditionStr()));
        }

        myholder.applayNumberTv.setText(Misc.getString(R.string.product_try_person_number, productTryBean.getApplyNum()));
        // Building the config once avoids repeating the builder on every bind; later binds reuse
        // the same size and drawables.
        if (config == null) {
            GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
            config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setSize(overrideSize)
                    .setPlaceHolderResId(R.drawable.forum_icon_dayima)
                    .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                    .build();
        }
        GlideUtils.loadStringRes(myholder.iconIv, productTryBean.getImagePath(), config, null);
        // The entry at bean position 0 keeps its title slot's space but hides it (INVISIBLE) and
        // opens the detail URL on tap. Other entries show the type title.
        if (productTryBean.position == 0) {
            holder.getView(R.id.typeTitle).setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebIntent intent = new WebIntent(ApplicationManager.getContext());
                    intent.setTagUrl(productTryBean.getDetailUrl());
                    Misc.startActivity(intent);
                }
            });
        } else {
            holder.getView(R.id.typeTitle).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
