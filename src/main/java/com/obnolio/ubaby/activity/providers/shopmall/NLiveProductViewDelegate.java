/*
 * Binds a live-stream goods card in a recycler list from an ExpertOnlineGoodsBean: a square
 * thumbnail, the name, the sale price and the original price. The Glide config is built lazily on
 * the first bind and then reused by every later bind on this delegate instance.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.live.model.ExpertOnlineGoodsBean;

public class NLiveProductViewDelegate implements IRecycleItemView<IBaseBean> {

    GlideLoadConfig config;
    /**
     * Thumbnail edge in pixels, converted from 108dp once when the delegate is created and used
     * for both the width and the height of the decode size.
     */
    int imgWidth = Misc.dip2px(108);

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_live_viewprovider;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        // Claims items whose state type is 11.
        return item.getStateType() == 11;
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        // An item of another bean type with state type 11 is skipped, and the row keeps whatever
        // it showed before.
        if (iBaseBean != null && iBaseBean instanceof ExpertOnlineGoodsBean) {
            ExpertOnlineGoodsBean listBean = (ExpertOnlineGoodsBean) iBaseBean;
            // Built only once, because the size and the fallback drawables are the same for every
            // row.
            if (config == null) {
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.forum_icon_dayima)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }
            // Loads the picture URL into the image view with the cached size and fallback
            // drawables; the price lines below prefix each value with a yuan sign by string
            // concatenation.
            GlideUtils.loadStringRes((ImageView) holder.getView(R.id.rootImage), listBean.getPic(), config, null);
            ((TextView) holder.getView(R.id.titleTxt)).setText(listBean.getName());

            ((TextView) holder.getView(R.id.goods_price)).setText("￥" + listBean.getSalePrice());
            ((TextView) holder.getView(R.id.goods_origin_price)).setText("￥" + listBean.getOriginPrice());
        }
    }

    @Override
    public void onCreateView(RecycleViewHolder viewHolder) {

    }

}
