/*
 * Holds one forum post's id, title, group info and dateline as public strings; it always reports
 * state type 1, which TopicTitleViewDelegate matches, and no view provider class.
 */
package com.obnolio.ubaby.testassistant.forum.bean;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

/**
 * 帖子实体
 */

public class TopicTitleBean implements IBaseBean {
    public String topicId;

    public String topicTitle;

    public String groupInfo;

    public String dateline;

    @Override
    public int getStateType() {
        return 1;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return null;
    }
}
