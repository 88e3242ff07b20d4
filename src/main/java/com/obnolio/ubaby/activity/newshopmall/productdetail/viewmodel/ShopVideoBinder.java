/*
 * Wraps one ArticleBean as a card that uses the brand_productdetail_video_model layout. bind casts
 * the supplied view to ShopVideoViewWidget, keeps it and hands it the bean, which sets up the
 * video player and cover.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel;

import android.view.View;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

public class ShopVideoBinder extends BaseCardModel {

        private ArticleBean data;


        public ShopVideoBinder(ArticleBean data) {
            super();
            this.data = data;
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.brand_productdetail_video_model;
        }

        @Override
        public void bind(View view) {
            // Any other view type makes this cast throw ClassCastException.
            bindWidget((ShopVideoViewWidget) view);
        }

        private ShopVideoViewWidget widget;

        public void bindWidget(ShopVideoViewWidget widget) {
            this.widget = widget;
            this.widget.setData(data);
        }
    }
