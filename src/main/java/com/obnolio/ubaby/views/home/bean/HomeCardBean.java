/*
 * Data holder for one home card that implements IBaseBean. It carries the card's text, link and
 * time fields, optional nested doctor, topic, knowledge and picture details, and a set of ad
 * tracker and deeplink fields.
 */
package com.obnolio.ubaby.views.home.bean;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;
import java.util.List;

public class HomeCardBean implements IBaseBean {
    public String id;
    /**
     * Defaults to 0 when the source leaves it unset.
     */
    public int cardType = 0;
    public String title;
    public String desc;
    public String cardName;
    public String ts;
    public long timestamp;
    public String linkUrl;
    public ChatUserInfo userInfo;
    public DoctorInfo doctorInfo;
    public SimpleTopicInfo topicInfo;
    public KnowledgeInfo knowledgeInfo;
    public ArrayList<PictureItem> pictures = null;

    /**
     * Returns null, so this bean names no view provider class of its own.
     */
    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return null;
    }


    public List<String> imp_trackers;
    public List<String> click_trackers;
    public List<String> dp_trackers;// 广告第三方点击

    public String deeplink;//APP深度唤起Url
    public String packageName;//明确指定包名
    /**
     * Starts at 1 rather than 0 unless the source sets it.
     */
    public int dpAdType = 1;
    public String saleType;
    public String thirdAdId;
    public String monitorLink;//展示监控链接
    public String downX;//下载触点坐标x
    public String downY;//下载触点坐标y
    public String upX;//下载触点坐标x
    public String upY;
    /**
     * Always 0, whatever the card holds.
     */
    @Override
    public int getStateType() {
        return 0;
    }

}
