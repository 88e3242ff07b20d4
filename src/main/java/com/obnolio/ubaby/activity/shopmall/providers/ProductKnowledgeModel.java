/*
 * Data bean for one knowledge row: it holds the FeedFoodItemModel list shown by
 * ProductKnowledgeItemViewProvider and returns the provider class assigned to viewProvider, which
 * stays null until it is set.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;

import java.util.List;

public class ProductKnowledgeModel implements IBaseBean {

    public List<FeedFoodItemModel> dataList;
    public Class<? extends IViewProvider> viewProvider;

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return viewProvider;
    }
}
