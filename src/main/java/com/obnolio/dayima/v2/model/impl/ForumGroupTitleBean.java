/*
 * Carries a forum section header row: id, group name, and ordering and type strings. No
 * constructor fills these, so callers set them directly, and the row is drawn by
 * ForumGroupTitleViewProvider unless viewProvider is replaced.
 */
package com.obnolio.dayima.v2.model.impl;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.provider.impl.view.ForumGroupTitleViewProvider;

/**
 * <pre>
 * 版块标题
 * </pre>
 */
public class ForumGroupTitleBean implements ViewStateProvider {
    public String id;
    public String group;

    public String order;
    public String type;
    public String orderSort;
    public String topicType;

    public Class<? extends ItemProvider> viewProvider = ForumGroupTitleViewProvider.class;

    @Override
    public int getStateType() {
        // Returns the same constant 2 as DividBean.
        return 2;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }
}
