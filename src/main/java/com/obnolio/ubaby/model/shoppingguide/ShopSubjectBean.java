/*
 * Groups a list of subject titles into one list entry whose state type is type_id, 4 unless
 * changed. It supplies no item provider of its own.
 */
package com.obnolio.ubaby.model.shoppingguide;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

import java.util.ArrayList;

/**
 * 列表专题item
 */

public class ShopSubjectBean extends VideoPlaybackItem {
    // 1:普通存储图片类型；2：包含“猜我喜欢”标题，3：包含“发现更多”标题 4：包含“专题”及横向tab 5：包含一张图片及对应的一串文字，文字有对应的链接
    public int type_id = 4;
    /**
     * Not initialised here; null until assigned.
     */
    public  ArrayList<HomeGuideSubjectTitleBean> subjectTitleList;

    @Override
    public int getStateType() {
        return type_id;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }
}
