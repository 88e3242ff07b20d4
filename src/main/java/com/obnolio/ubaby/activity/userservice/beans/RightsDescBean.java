/*
 * Holds one membership right: title, description, icons for the normal, member and selected member
 * states, the users it is for and a detail link; getStateType always returns 0.
 */
package com.obnolio.ubaby.activity.userservice.beans;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

public class RightsDescBean implements IBaseBean {
    //标题
    public String title;
    //描述
    public String serviceDescription;
    //图标Url
    public String iconUrl;
    //会员图标Url
    public String vipIconUrl;
    //会员选中图标Url
    public String vipIconSelectdUrl;
    //描述使用对象
    public String serviceUser;
    //服务跳转详情地址
    public String vipDetailUrl;

    public int position;


    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return null;
    }
}
