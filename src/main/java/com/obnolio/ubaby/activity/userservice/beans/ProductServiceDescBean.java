/*
 * Describes a product service section with a title, a link for more and a list of ToolBean
 * entries; its view type is fixed at 29.
 */
package com.obnolio.ubaby.activity.userservice.beans;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.model.ToolBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品服务说明
 */
public class ProductServiceDescBean implements IBaseBean {
    //title:标题;linkUrl:更多跳转url;
    public String title;
    public String linkUrl;
    /**
     * Starts empty, so callers can add entries without a null check.
     */
    public List<ToolBean> itemList = new ArrayList<>();


    @Override
    public int getStateType() {
        return 29;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return null;
    }
}
