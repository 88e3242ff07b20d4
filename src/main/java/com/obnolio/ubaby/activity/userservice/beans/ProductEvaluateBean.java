/*
 * Holds one product review: the reviewer, the text, a star rating with its description and images,
 * with a view type that defaults to 13.
 */
package com.obnolio.ubaby.activity.userservice.beans;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评价item实体
 */
public class ProductEvaluateBean implements IBaseBean {
    //nickName:用户名;headIcon:头像;content:评论内容;picList:图片;publishTime:发布时间
    public String nickName;
    public String headIcon;
    public String content;
    public String publishTime;
    //星级
    public float rating;
    public String desc;//星级描述
    /**
     * Image URLs as plain strings, kept apart from the PictureItem list below.
     */
    public List<String> picList;
    /**
     * Starts empty, so it is not null unless reassigned.
     */
    public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
    public int stateType = 13;

    @Override
    public int getStateType() {
        return stateType;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return null;
    }
}
