/*
 * Carries a product's title, image, regular and discount price, ids and link as public strings,
 * returning the view provider class a caller assigned and a state type of 0.
 */
package com.obnolio.ubaby.views.userself;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

public class ProductServiceBean implements IBaseBean {

    public String title;
    public String imgUrl;
    public String price;
    public String discountPrice;
    public String goodsId;
    public String categroyId;
    public String linkUrl;

    public Class<? extends IViewProvider> viewProvider;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return viewProvider;
    }

    @Override
    public int getStateType() {
        return 0;
    }
}
