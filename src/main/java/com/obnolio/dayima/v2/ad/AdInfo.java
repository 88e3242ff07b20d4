/*
 * A Serializable ad record whose public fields hold display data, links, package targeting and
 * tracking URLs. compareTo delegates to compareWith, which is an identity test rather than an
 * ordering: it returns 0 when two ads are the same ad and -1 otherwise, never a positive value.
 */
package com.obnolio.dayima.v2.ad;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdInfo implements Serializable, Comparable {
    public String adType;
    public String isManyTimes;// 是否重复展示
    public String picPath;// 图片
    public String startTime;
    public String endTime;
    public String title;
    public String description;
    public String imageUrl;
    public String uniqueKey;// 广告唯一标志
    public String id;
    public String linkUrl;// 连接
    public String sourceId;
    public String sourceName;
    public List<String> clickTrackers;
    public List<String> showTrackers;
    public String deeplink;
    public int dpAdType = 1;
    public String packageName;
    public ArrayList<String> dpTrackers;
    public String extraData;
    public String saleType;// 广告来源，self 为自有广告
    public String thirdAdId;// 第三方广告ID
    public String monitorLink;// 广告监测链接
    public String ts;// 点击监测链接中的时间宏
    public String downX;// 点击监测链接中的坐标宏
    public String downY;
    public String upX;
    public String upY;

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException when o is not an AdInfo.
        AdInfo ad = (AdInfo) o;
        return compareWith(ad);
    }

    /**
     * 判断是否为同一个广告，有uniqueKey时通过uniqueKey比较，否则通过ID比较
     *
     * @param ai
     * @return
     */
    public int compareWith(AdInfo ai) {
        if (ai == null)
            return -1;
        // The argument's uniqueKey chooses the key: if it is non-empty the uniqueKeys are
        // compared, otherwise the ids, so an ad with its own uniqueKey set still matches by id
        // against an ad without one. TextUtils.equals treats two nulls as equal; for example two
        // ads with no uniqueKey and null ids give 0.
        if (!TextUtils.isEmpty(ai.uniqueKey)) {
            if (!TextUtils.equals(ai.uniqueKey, uniqueKey)) {
                return -1;
            } else {
                return 0;
            }
        } else {
            if (!TextUtils.equals(ai.id, id)) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ").append("adType = ").append(adType).append(" picPath = ").append(picPath).append("  isManyTimes = ").append(isManyTimes).append(" id = ").append(id).append(" ]");
        return sb.toString();
    }
}
