/*
 * Bean for one brand entry, holding English and Chinese titles, a description, banner, shop id, a
 * follow flag and a list of brand items; getStateType reports the type field as its state.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

import java.util.ArrayList;

public class BrandDataItem implements IBaseBean {

    public String enTitle;
    /**
     * 简介
     */
    public String desc;
    public String shopId;

    public boolean isFocus = false;
    public String banner;
    public String zhTitle;
    public int type;

    /**
     * 品牌数据对象
     */
    public ArrayList<BrandItem> brandItemList= new ArrayList<>();

    /**
     * Returns null, so this bean supplies no view provider class.
     */
    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return null;
    }

    @Override
    public int getStateType() {
        return this.type;
    }
}
