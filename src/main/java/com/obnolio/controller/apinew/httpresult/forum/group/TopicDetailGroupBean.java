/*
 * List item wrapping a GroupInfoBean with the current user's role, a topic count and a checked
 * flag; it reports state type 1 and returns the assigned viewProvider.
 */
package com.obnolio.controller.apinew.httpresult.forum.group;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class TopicDetailGroupBean implements ViewStateProvider {
    public GroupInfoBean groupInfo;

    /** 表示当身份，在没有进版块是需要计算用 **/
    public int currentUserIdentify = -1;
	/** 话题帖子数 **/
	public String topicNum;
    /**
     * Starts unchecked for every new item.
     */
    public boolean isChecked = false;
    public Class<? extends ItemProvider> viewProvider = null;

    @Override
    public int getStateType() {
        return 1;
    }

	@Override
    public Class<? extends ItemProvider> getViewProviderClass() {
	    return viewProvider;
    }
}
