/*
 * Binds the new-product trial box entry in a recycler list: items whose state type is 5 are routed
 * here, and convert fills a ProductTryBoxHolder from a ProductTryBean. It writes the title, date
 * range, optional apply condition and applicant count through formatted string resources, then
 * loads the image with a Glide config built once per delegate. Only a bean whose position field is
 * 0 hides the type title and gets a click handler that opens its detail URL in a web page.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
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

/**
 * 新品试用盒子入口类
 */

public class NSpecialTryBoxViewDelegate implements IRecycleItemView<IBaseBean> {

    /**
     * Side length in pixels of the square image override, computed once when the delegate is
     * created.
     */
    int imgWidth = Misc.dip2px(108);
    /**
     * Built lazily on the first bound item and then reused for every later item this delegate
     * binds.
     */
    GlideLoadConfig config;


    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_try_box_providers;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return item.getStateType() == 5;

    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        // A state-type-5 item that is not a ProductTryBean is skipped, so the recycled view keeps
        // whatever it showed before.
        if (iBaseBean == null || !(iBaseBean instanceof ProductTryBean)) {
            return;
        }

        final ProductTryBean productTryBean = (ProductTryBean) iBaseBean;
        ProductTryBoxHolder myholder = ProductTryBoxHolder.load(holder);

        myholder.titleTv.setText(productTryBean.getTitle());
        myholder.dataTv.setText(Misc.getString(R.string.product_try_data, productTryBean.getBeginDate(), productTryBean.getEndDate()));
        // TextUtils.isEmpty is true for null and for the empty string, and either one hides the
        // condition row with GONE so it takes no space.
        if (TextUtils.isEmpty(productTryBean.getConditionStr())) {
            myholder.applyConditionTv.setVisibility(View.GONE);
        } else {
            myholder.applyConditionTv.setVisibility(View.VISIBLE);
            myholder.applyConditionTv.setText(Misc.getString(R.string.product_try_condition, productTryBean.getConditionStr()));
        }
        myholder.applayNumberTv.setText(Misc.getString(R.string.product_try_person_number, productTryBean.getApplyNum()));

        // The null check makes the config, with its fixed size, placeholder and error images, get
        // built only once.
        if (config == null) {
            GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
            config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setSize(overrideSize)
                    .setPlaceHolderResId(R.drawable.forum_icon_dayima)
                    .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                    .build();
        }
        GlideUtils.loadStringRes(myholder.iconIv, productTryBean.getImagePath(), config, null);


        // INVISIBLE hides the type title but keeps its space in the layout, and the click listener
        // is attached only in this branch.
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
