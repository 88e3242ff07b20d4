/*
 * Describes a spacer row for a list adapter. It reports a constant state type and by default hands
 * rendering to DividerViewProvider, with an optional title, a sub-title and a flag for drawing a
 * divider line.
 */
package com.obnolio.dayima.v2.model.impl;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;

/**
 * 间隔区域
 */
public class DividBean implements ViewStateProvider {
    // type==0为绿块,type==1为分割线
    public int type = 0;
    public String title;
    public boolean showDividLine = false;
    /**
     * Public and mutable, so a caller can route this row to another provider; getViewProviderClass
     * returns whatever is stored here.
     */
    public Class<? extends ItemProvider> viewProvider = DividerViewProvider.class;
    public String subTitle;

    public DividBean() {
        this.title = null;
    }

    public DividBean(String title) {
        this.title = title;
    }

    /**
     * Leaves title null, the same as the no-argument constructor; no constructor sets type or
     * subTitle.
     */
    public DividBean(boolean showDividLine) {
        this.showDividLine = showDividLine;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }

    @Override
    public int getStateType() {
        return 2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
