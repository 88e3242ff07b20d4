/*
 * Holds one advert's fields as strings and lists, plus dpAdType, which AdLinkLogic reads to choose
 * between launching an app and opening a link. Instances are Serializable and implement Comparable
 * only as a same-advert test.
 */
package com.obnolio.dayima.v2.ad;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CooperateADBean implements Serializable, Comparable<CooperateADBean> {
    public String     id;                   //交互ID
    public String     title;                //广告标题
    public String     content;              //广告文案
    public String     picPath;              //图片地址
    public String     googleLinkUrl;        //谷歌广告的链接地址
    public String     linkUrl;              //广告链接地址
    public String     link;                 //用户商城首页专用
    public String     isManyTimes;          //用于设置是否单次 单次值固定为0
    public String     isShowLogo;           //广告位广告logo 1、显示，0 不显示
    public String     adType;               //0:图片；1:动画；2：flash
    public String     downX;                //按下时的位置集合
    public String     downY;                //按下时的位置集合
    public String     upX;                  //手指松开时的位置集合
    public String     upY;                  //手指松开时的位置集合
    public String     createDate;           //创建时间
    public String     changeDate;           //修改时间
    public String     status;               //状态：0 已启用 1 已禁用
    public String     spaceCode;            //广告位ID
    public String     adSort;               //排序降序(1最大)
    public String    ts;//广告到期时间
    public ArrayList<String> dp_trackers;//客户端跳转监听链接
    public String     deeplink;//DeepLink的链接地址
    public String     packageName;//广告对应包名
    public String     monitorLink;//广告监测链接
    public List<String> imp_trackers;//监听链
    public List<String> click_trackers;//监点链接
    public String   thirdAdId;//第三方
    /**
     * Defaults to 1, so a bean whose dpAdType is never set follows the app-launch branches in
     * AdLinkLogic.
     */
    public int dpAdType = 1; //打开广告按钮的形式   0：打开H5页面 1：打开应用
    @Override
    public String toString() {
        // Only adType, picPath, isManyTimes and id are printed.
        return "[ adType = " + adType + " picPath = " + picPath + "  isManyTimes = " + isManyTimes + " id = " + id + " ]";
    }

    /**
     * 按第三方广告ID（没有时按id）判断是否为同一广告：相同返回0，否则返回-1
     * @param o
     * @return
     */
    @Override
    public int compareTo(CooperateADBean o) {
        // Null counts as a different advert. The result is only ever 0 or -1, so it works as an
        // equality test, not an ordering.
        if (null == o) return -1;
        //没有第三方广告
        if (TextUtils.isEmpty(o.thirdAdId)) {
            if (!TextUtils.equals(o.id, id)) {
                return -1;
            }
        } else {  //属于第三方广告
            if (!TextUtils.equals(o.thirdAdId, thirdAdId)) {
                return -1;
            }
        }
        return 0;
    }
}
