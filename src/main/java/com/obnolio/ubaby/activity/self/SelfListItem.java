/*
 * Data holder for one list row whose text, image, link, count, tag, identity and vote fields are
 * public and filled directly by callers.
 */
package com.obnolio.ubaby.activity.self;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.view.vote.VoteItem;

import java.util.ArrayList;

public class SelfListItem implements ViewStateProvider {
	public String title;
    public String subTitle;
    public String time;
    
    public String content;
    
    public String author;
    public String avatarUrl;
    public String imageUrl;
    public IdentifyInformationActivity.CenteredImageSpan identifyInfo;
    public String link;
    public int count;
    public String tag;
    public ArrayList<VoteItem> voteItems;
	/**
	 * Always 0; no field changes the state type.
	 */
	@Override
	public int getStateType() {
		return 0;
	}

    /**
     * getViewProviderClass returns null until a caller assigns a provider class here.
     */
    public Class<? extends ItemProvider> viewProviderClass=null;
    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProviderClass;
    }
}
