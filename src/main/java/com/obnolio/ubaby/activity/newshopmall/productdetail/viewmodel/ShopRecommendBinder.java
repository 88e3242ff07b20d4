/*
 * Wraps one ArticleBean as a card that uses the brand_productdetail_recommend_model layout. bind
 * casts the supplied view to ShopRecommendViewWidget, keeps it and hands it the bean, which fills
 * the recommended product grid.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel;

import android.view.View;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

public class ShopRecommendBinder extends BaseCardModel {

        private ArticleBean data;


        public ShopRecommendBinder(ArticleBean data) {
            super();
            this.data = data;
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.brand_productdetail_recommend_model;
        }

        @Override
        public void bind(View view) {
            // Any other view type makes this cast throw ClassCastException.
            bindWidget((ShopRecommendViewWidget) view);
        }

        private ShopRecommendViewWidget widget;

        public void bindWidget(ShopRecommendViewWidget widget) {
            this.widget = widget;
            this.widget.setData(data);
        }
    }
