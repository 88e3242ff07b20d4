/*
 * Binds a full-width advert banner from a HomeGuideListBean and reports an impression every time
 * the row is bound. The image is decoded at the screen width less 15dp with a height of 16/58 of
 * that width. The Glide config is built on the first bind and then kept.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.apinew.manager.UserAPIManager;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

public class NSpecialAdvertViewDelegate implements IRecycleItemView<IBaseBean> {
    GlideLoadConfig config;
    /**
     * Banner width in pixels, taken once as the screen width less 15dp.
     */
    int imgWidth = Misc.getScreenWidth() - Misc.dip2px(15);
    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_advert_viewprovider;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        // Claims items whose state type is 3.
        return item.getStateType() == 3;
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        if (iBaseBean != null && iBaseBean instanceof HomeGuideListBean) {
            HomeGuideListBean listBean = (HomeGuideListBean) iBaseBean;
            if (config == null) {
                // Height keeps a 16:58 ratio to the width; for example, a width of 1035 gives
                // (int)(1035 * 16 / 58f) = (int)285.5 = 285.
                int height = (int) (imgWidth * 16 / 58f);
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, height);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }
            // Loads the banner picture and sets the title; the statistics calls below run on every
            // bind, so a row scrolled back into view reports again.
            GlideUtils.loadStringRes((ImageView) holder.getView(R.id.rootImage), listBean.pic, config, null);
            ((TextView) holder.getView(R.id.titleTxt)).setText(listBean.title);

            //广告曝光监测第三方Tracker上报
            UserAPIManager.getInstance().addSelfNormalStatistics(listBean.id, "AE", listBean.thirdAdId, listBean.saleType);
            // The monitor link is reported only when it is non-empty.
            if (!TextUtils.isEmpty(listBean.monitorLink)) {
                UserAPIManager.getInstance().addThirdPartStatistics(listBean.monitorLink);
            }
            // Each impression tracker URL is reported on its own, and a null or empty list is
            // skipped.
            if (listBean.imp_trackers != null && listBean.imp_trackers.size() > 0) {
                for (String str : listBean.imp_trackers) {
                    UserAPIManager.getInstance().addThirdPartStatistics(str);
                }
            }
        }
    }

    @Override
    public void onCreateView(RecycleViewHolder viewHolder) {

    }
}
