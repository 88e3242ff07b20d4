/*
 * Plain data holder for one album tag in the label grid; it reports its stateType through
 * IBaseBean and returns null as its view provider class.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

public class ThemeLabelItem implements IBaseBean{
    public String title;
    public String picCount;
    public String iconPath;
    public String id;
    public String linkUrl;
    public int    resId;
    public int    stateType;
    public boolean isChecked = false;
    /**
     * Set by ThemeLabelFragment to its tab index.
     */
    public int position;
    /**
     * Starts true; the fragment clears it for tags already created or turned off, and for a
     * confirmed pick.
     */
    public boolean canClick = true;
    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return null;
    }

    @Override
    public int getStateType() {
        return stateType;
    }
}
