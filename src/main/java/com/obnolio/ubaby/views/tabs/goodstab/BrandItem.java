/*
 * Plain holder for one entry in a brand's item list, with both prices kept as strings beside its
 * picture, links, avatar and nickname.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

public class BrandItem{


    public String number;
    public String deeplink;
    public String title;
    /**
     * 原价
     */
    public String prodMarketPrice;

    /**
     * 卖价
     */
    public String prodSalePrice;
    public String pic;
    public String linkUrl;

    /**
     * 头像图片
     * */
    public String headIcon;
    /**
     * 昵称
     * */
    public String nick;




}
