/*
 * Data holder for one tool entry: SelfToolViewProvider reads its title, imgUrl, url, hcode and
 * userCount, and getViewProviderClass returns whichever provider class was assigned.
 */
package com.obnolio.ubaby.views.userself;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

public class ToolsBean implements IBaseBean {
    public int id;
    public String title;
    public int imgId;
    public String imgUrl;
    public String url;
    public String hcode;
    public String icon;
    public int userCount;
    public Class<? extends IViewProvider> provider;
    public boolean isChecked= false;
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return provider;
    }
}
