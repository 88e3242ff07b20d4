/*
 * Plain data holder for one special-offer list item. Its display fields are public, and it reports
 * to the list framework a fixed state type of 0 plus whatever view provider class the caller
 * stored.
 */
package com.obnolio.ubaby.activity.shopmall.special;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.forum.Piclist;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;

public class SpecialItem implements ViewStateProvider {
    public Piclist picList;
    public ChatUserInfo user;
    public String title;
    public String tag;
    public String subtitle;
    public String imageUrl;
    public String price;
    public String detailUrl;
    public String shareUrl;
    /**
     * Whoever builds the item must set this field. getViewProviderClass returns it unchanged, or
     * null if it was never assigned.
     */
    public Class<? extends ItemProvider> viewProviderClass;
    public boolean selected = false;

    @Override
    public int getStateType() {
        // 配置该ItemView的功能 类型
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProviderClass;
    }


}
