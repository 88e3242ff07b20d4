/*
 * Carries one home list entry, holding both regular content fields and ad tracking data, and plugs
 * it into the video-capable list through VideoPlaybackItem. Its state type is the type_id value as
 * parsed or set, and its item provider is whichever class the caller stores in viewProvider.
 */
package com.obnolio.ubaby.model.shoppingguide;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

import java.util.List;

/**
 * 首页列表数据
 */

public class HomeGuideListBean extends VideoPlaybackItem {
    public String id;
    public int type_id;
    public String title;
    public String channelName;
    public String pic;
    public String deeplink;
    public String author;
    public String user_img;
    public String packageName;
    public String link_url;
    public String prod_type;
    public int position = 0;
    public String category_id;
    //浏览人数
    public String sawNum = "0";
    //点赞人数
    public String favourCount;
    // 判断用户是不是点过赞
    public boolean isClickFavour;
    /**
     * Created eagerly so callers can fill it without a null check.
     */
    public PictureItem picture = new PictureItem();

    /**
     * Null until assigned; getViewProviderClass returns it unchanged.
     */
    public Class<? extends ItemProvider> viewProvider = null;

    public String subTitle;
    // 下面是广告数据
    public List<String> imp_trackers;
    public List<String> click_trackers;
    public List<String> dp_trackers;
    public boolean isSeatch;
    public boolean isHomePage;
    public String stage;
    public String saleType;//广告买入方式 cpc,cpm  cost per click 按点击量收费 cost per view 按展现量收费
    public String monitorLink;
    /**是否是新样式*/
    public boolean isNew;
    /**判断是不是信息流广告*/
    public int freeFlag = 0;
    public String thirdAdId; // 第三方投放广告的ID

    /**
     * DP广告类型，默认为1
     */
    public int dpAdType = 1;

    /**
     * Returns type_id directly, so the state type always matches the value carried by the data.
     */
    @Override
    public int getStateType() {
        return type_id;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }
}
