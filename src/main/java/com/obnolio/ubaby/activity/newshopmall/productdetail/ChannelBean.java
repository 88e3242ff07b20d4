/*
 * Holds the display text, image URL, price, id and link for one channel entry. It lets whoever
 * builds it pick the rendering view provider by assigning the public viewProvider field, which
 * getViewProviderClass returns unchanged.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

public class ChannelBean implements IBaseBean{

    public String channelTitle;
    public String channelDes;
    public String channelUrl;
    public String channelPrice;
    public String id;
    public String linkUrl;
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return viewProvider;
    }

    /**
     * Stays null until a caller assigns it, and getViewProviderClass then returns null.
     */
    public Class<? extends IViewProvider> viewProvider;

    public boolean showLine=true;
}
