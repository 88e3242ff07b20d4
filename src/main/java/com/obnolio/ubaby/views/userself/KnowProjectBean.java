/*
 * Holds an item's text, counts, timestamp, type and image URL as public strings, and hands
 * IBaseBean the assigned view provider class and a state type of 0.
 */
package com.obnolio.ubaby.views.userself;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

public class KnowProjectBean implements IBaseBean {
    public String id;
    public String title;
    public String content;
    public String seeSum;
    public String timesTamp;
    public String timeSum;
    public String saveSum;
    public String typeId;
    public String typeTitle;
    public String imgUrl;
    /**
     * Null unless a caller sets it.
     */
    public Class<? extends IViewProvider> viewProvider = null;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {

        return viewProvider;
    }

    @Override
    public int getStateType() {


        return 0;
    }
}
