/*
 * Binds list entries whose state type is 3 and whose bean is a HomeGuideListBean into a full-width
 * banner row. Each bind loads the picture into rootImage, sets the title and sends impression
 * statistics. A single GlideLoadConfig is built on the first bind and reused for later rows, so
 * every banner is requested at the same override size.
 */
package com.obnolio.ubaby.views.tabs.shopping.ui;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.apinew.manager.UserAPIManager;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.views.tabs.shopping.adapters.BaseListVideoBean;

public class NSpecialVideoAdvertViewDelegate implements IRecycleItemView<BaseListVideoBean> {

    /**
     * Banner width in pixels is the screen width less 15dp. It is computed once, when the delegate
     * is created.
     */
    int imgWidth = Misc.getScreenWidth() - Misc.dip2px(15);
    GlideLoadConfig config;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nspecial_advert_viewprovider;
    }

    @Override
    public boolean isForViewType(BaseListVideoBean item, int position) {
        return item.getStateType() == 3;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseListVideoBean iBaseBean, int position) {
        if (iBaseBean != null && iBaseBean instanceof HomeGuideListBean) {
            HomeGuideListBean listBean = (HomeGuideListBean) iBaseBean;
            // The config is built here rather than in a field initialiser, so later binds reuse it
            // without rebuilding.
            if(config==null){
                // The height keeps a 58:16 width-to-height ratio. For example, an imgWidth of 1040
                // gives 1040*16/58 = 286.9, which truncates to 286.
                int height = (int) (imgWidth*16/58f);
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, height);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();
            }

            GlideUtils.loadStringRes((ImageView) holder.getView(R.id.rootImage), listBean.pic, config,null);
            ((TextView) holder.getView(R.id.titleTxt)).setText(listBean.title);
            // Statistics are sent on every bind, so a row that scrolls back into view reports
            // again. The monitor link is sent only when non-empty, and each impression tracker URL
            // only when the list is non-null and non-empty.
            UserAPIManager.getInstance().addSelfNormalStatistics(listBean.id, "AE",
                    listBean.thirdAdId, listBean.saleType);

            if (!TextUtils.isEmpty(listBean.monitorLink)) {
                UserAPIManager.getInstance().addThirdPartStatistics(listBean.monitorLink);
            }
            if(listBean.imp_trackers != null && listBean.imp_trackers.size() > 0){
                for(String url : listBean.imp_trackers){
                    UserAPIManager.getInstance().addThirdPartStatistics(url);
                }
            }

        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
