/*
 * Detail-page item carrying a timestamp, a result string, a date label, a time key and an illness
 * record id, rendered through TitleItemProvider by default.
 */
package com.obnolio.ubaby.model.baby.ill;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.listitem.TitleItemProvider;
import com.obnolio.ubaby.model.baby.BaseFeedModel;

import java.io.Serializable;

/**
 * 详情页的数据模型
 *
 */
public class FeedIllDetailListItemDataModel extends BaseFeedModel implements Serializable{
	
	public long dateline;
	
	public String feedResult;
	
	public String dateStr;
	
	public long timeKey;
	
	public String illID;
	
	public Class<? extends ItemProvider> viewProvider = TitleItemProvider.class;
	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}
	@Override
	public int getStateType() {
		// Always 0, whatever the item holds, so every detail item reports the same state type.
		return 0;
	}
}
