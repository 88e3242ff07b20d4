/*
 * Records a memo with a timestamp and its text; the view provider is returned as set and the state
 * type is 0.
 */
package com.obnolio.ubaby.model.baby;

import com.obnolio.controller.adapter.ItemProvider;

public class FeedMemoModel extends BaseFeedModel {

	public long dateline;
	public String contentDesc;
	public Class<? extends ItemProvider> viewProvider = null;
	
	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}
	
	
	@Override
	public int getStateType() {
	    return 0;
	}
}
