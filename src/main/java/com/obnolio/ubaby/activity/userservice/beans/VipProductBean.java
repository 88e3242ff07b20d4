/*
 * Product card data for the member shop: display prices, favorite status, review count, a link,
 * and optional banner and horizontal advert data; the view type defaults to 66.
 */
package com.obnolio.ubaby.activity.userservice.beans;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.forum.Advert;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城界面会员商品实体
 */
public class VipProductBean implements IBaseBean {
    //商城商品
    //title:商品名称,productImg:图片,productPrice:商城价,content:商品描述

    public String id = "";
    public String title;
    public String productImg;
    public String productPrice;
    //保存数额文案（ 会员价￥50起 ）
    public String saveNum;

    public String content;
    public int wishStatus;//是否已收藏0:否 1:是
    public int commentsNum;//人评价
    //跳转地址
    public String linkUrl;
    //推荐 title
    public String recommendTitle;

    public String productBand;//品牌标签
    public int stateType = 66;

    public PictureModel mPictureModel;
    public String originPrice;//原价
    public String vipProductPrice;

    //文字颜色
    public int txtColor = 0;
    public int position = 0;
    /**
     * Starts empty, while mAdverts stays null until it is assigned.
     */
    public List<Advert> bannerList = new ArrayList<>();
    public Advert[] mAdverts;//横向ad


    @Override
    public int getStateType() {
        return stateType;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return null;
    }
}
