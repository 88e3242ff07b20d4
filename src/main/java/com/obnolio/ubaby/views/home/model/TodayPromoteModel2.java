/*
 * Card model for the second promotion layout: it passes its bean to
 * HotPromoteSecondViewDelegate.setData and sends the same exposure reports as the first promotion
 * model. These are reportAdDetail with the stat key and parameters, extraTrackUrl when non-empty,
 * and each showTrackUrls entry.
 */
package com.obnolio.ubaby.views.home.model;

import android.text.TextUtils;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 *  第二种推广模块
 */
public class TodayPromoteModel2 extends BaseCardModel<HotPromoteSecondViewDelegate> {

    /**
     * Bean fixed at construction; its stat and tracking fields drive the reports.
     */
    private ArticleBean dataBean;
    private HotPromoteSecondViewDelegate cardViewWidget;

    public TodayPromoteModel2(ArticleBean node) {
        this.dataBean = node;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.home_index_model_todaypromote_second_layout;
    }

    @Override
    public void bind(HotPromoteSecondViewDelegate view) {
        this.cardViewWidget = view;
        // The view is filled before any report is sent.
        this.cardViewWidget.setData(dataBean);
        // 推广位曝光统计
        ForumApi.getInstance().reportAdDetail(dataBean.statKey, "AE", dataBean.statParam1, dataBean.statParam2);
        // 统计以及曝光上报
        if (!TextUtils.isEmpty(dataBean.extraTrackUrl)) {
            ForumApi.getInstance().prefetchUrl(dataBean.extraTrackUrl);
        }

        // Each bind fetches every show-tracking URL again, so a card bound twice reports twice.
        if (dataBean.showTrackUrls != null && dataBean.showTrackUrls.size() > 0) {
            for (String viewTracker : dataBean.showTrackUrls) {
                ForumApi.getInstance().prefetchUrl(viewTracker);
            }
        }

    }
}
