/*
 * Data holder for one article, with every field as a string; it also serves as its own list-item
 * description.
 */
package com.obnolio.ubaby.views.userself;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

/**
 * 个人空间里的一篇知识文章
 */
public class KnowledgeBean implements ViewStateProvider {
    public String id;
    public String title;
    public String typeId;
    public String des;
    public String indexPic;
    public String lookNum;
    public String favNum;
    public String updateTime;
    /**
     * 服务器时间，与 updateTime 一起算出“几分钟前”
     */
    public String timestamp;
    public Class<? extends ItemProvider> viewProvider;

    @Override
    public int getStateType() {
        // Every article reports state type 0.
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        // Returns whichever provider class was assigned, or null if none was.
        return viewProvider;
    }
}
