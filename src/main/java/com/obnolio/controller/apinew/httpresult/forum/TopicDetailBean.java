/*
 * Result that doubles as a list item: it reports state type 0 and returns whatever viewProvider
 * class was assigned, null by default.
 */
package com.obnolio.controller.apinew.httpresult.forum;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.BaseResult;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class TopicDetailBean extends BaseResult implements ViewStateProvider{
    public Class<? extends ItemProvider> viewProvider = null;
	@Override
    public int getStateType() {
	    return 0;
    }

	@Override
    public Class<? extends ItemProvider> getViewProviderClass() {
	    return viewProvider;
    }
}
