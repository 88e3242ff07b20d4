/*
 * Wraps a list of chat users as one list row. It reports a fixed state type of 0 and the item
 * provider class assigned to viewProvider.
 */
package com.obnolio.dayima.v2.model.forum;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;

import java.util.ArrayList;

public class TopicUserList implements ViewStateProvider {
	public Class<? extends ItemProvider> viewProvider = null;
	public ArrayList<ChatUserInfo> userList;
	
	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}
	
	
}
