/*
 * Wraps one ArticleBean as a card that uses the brand_productdetail_grass_model layout. bind casts
 * the supplied view to GrassProductViewWidget, keeps it and hands it the bean, which fills the
 * product carousel and the topic list.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel;

import android.view.View;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

public class GrassProductBinder extends BaseCardModel {

        private ArticleBean data;


        public GrassProductBinder(ArticleBean data) {
            super();
            this.data = data;
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.brand_productdetail_grass_model;
        }

        @Override
        public void bind(View view) {
            // Any other view type makes this cast throw ClassCastException.
            bindWidget((GrassProductViewWidget) view);
        }

        private GrassProductViewWidget widget;

        public void bindWidget(GrassProductViewWidget widget) {
            this.widget = widget;
            this.widget.setData(data);
        }
    }
