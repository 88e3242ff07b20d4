/*
 * Plain public-field holder with no logic; every value, prices and like counts included, is kept
 * as a string.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

/**
 * 品牌行里的一个商品或话题。商品填价格与链接，话题填昵称、头像与点赞数。
 */
public class GoodsItem {
    public String image;
    public String linkUrl;
    public String desc;
    public String salePrice;
    public String productUrl;
    /**
     * 话题作者昵称
     */
    public String nick;
    public String likeCount;
    /**
     * 话题作者头像
     */
    public String icon;
}
