/*
 * Plain data holder for one article or ad entry on the home feed. The card models read its stat
 * and tracking fields, and the two article delegates read its display fields. The two
 * ViewStateProvider methods return fixed values.
 */
package com.obnolio.ubaby.views.home.bean;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;
import java.util.List;

public class ArticleBean implements ViewStateProvider {
    public String adDeeplink;   // 广告专属deeplink
    public String adPackageName;//广告应用包名
    public String statKey;
    public String extraTrackUrl;    //广告监测地址
    /**
     * Copied to Advert.dpAdType when a click goes through the deeplink path.
     */
    public int adType = 1;
    /**
     * URLs prefetched on each click; a null or empty list is skipped.
     */
    public List<String> clickTrackUrls;
    /**
     * URLs prefetched on each bind by the card models.
     */
    public List<String> showTrackUrls;
    public List<String> adTrackers;
    public ExtraInfo authorInfo;
    public LinkInfo extraInfo;
    public String sourceName;
    public Summary shareInfo;
    public String statParam1;
    public String statParam2;
    public ChatUserInfo userInfo;
    public String summaryText;
    public String moreText;
    public long sortTime;
    public String authorName;
    public int state = 0;
    public String title;
    public String coverUrl;
    public String subtitle;
    public String targetUrl;
    public String tagText;

    /**
     * Stays null unless it is filled. The grid adapter calls size() on it, and the second delegate
     * reads element 0, so both need a non-null list.
     */
    public ArrayList<PictureItem> pictureItems = null;

    @Override
    public int getStateType() {
        // Returns 0 for every instance.
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        // Returns null for every instance.
        return null;
    }
}
