/*
 * Card model that binds one ArticleBean to a DymArticleViewDelegate. Each bind pushes the data
 * into the view, then reports an "AE" stat for the entry. It then prefetches extraTrackUrl when it
 * is non-empty, and each URL in showTrackUrls.
 */
package com.obnolio.ubaby.views.home.model;

import android.text.TextUtils;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

public class DymImgPromoteModel extends BaseCardModel<DymArticleViewDelegate> {
    private ArticleBean dataBean;
    /**
     * Keeps the last view bound to this model.
     */
    private DymArticleViewDelegate cardViewWidget;
    public DymImgPromoteModel(ArticleBean dataBean) {
        this.dataBean = dataBean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_dympromote_layout;
    }

    @Override
    public void bind(DymArticleViewDelegate cardViewWidget) {
        this.cardViewWidget = cardViewWidget;
        this.cardViewWidget.setData(this.dataBean);
        // Runs on each bind, so binding the same model again reports the exposure again.
        ForumApi.getInstance().reportAdDetail(dataBean.statKey, "AE", dataBean.statParam1, dataBean.statParam2);
        if (!TextUtils.isEmpty(dataBean.extraTrackUrl)) {
            ForumApi.getInstance().prefetchUrl(dataBean.extraTrackUrl);
        }
        // A null or empty showTrackUrls list is skipped.
        if(null!= dataBean.showTrackUrls && dataBean.showTrackUrls.size()>0) {
            for (String url : dataBean.showTrackUrls) {
                ForumApi.getInstance().prefetchUrl(url);
            }
        }
    }

}
