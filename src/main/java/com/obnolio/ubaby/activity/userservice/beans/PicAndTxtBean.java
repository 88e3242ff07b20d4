/*
 * Plain data holder for a picture-and-text list entry whose public fields are filled by callers;
 * its view type defaults to 19 and can be changed through stateType.
 */
package com.obnolio.ubaby.activity.userservice.beans;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

public class PicAndTxtBean implements IBaseBean {
    public String title;
    public String text;
    public int initial;
    public String id;
    public String imgPath;
    public String content;
    public int position = 101;
    public int width;
    public int height;
    //	文字颜色
    public int txtColor = 0xff666666;
    public int stateType = 19;


    @Override
    public int getStateType() {
        return stateType;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return null;
    }
}
