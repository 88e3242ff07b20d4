/*
 * Holds one illness-record content entry for a list: date parts, a type id, text, pictures and a
 * share link. The type id is reported as the view state type, and viewProvider supplies the
 * rendering class.
 */
package com.obnolio.ubaby.model.baby.ill;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;

public class FeedIllContentBean implements ViewStateProvider {
	
	public int listId;
	
	public String year;
	public String date;
	public String week;
	
	public String time;
	public int type_id;
	public String illType;
	public long creatTimeStamp;
	public String textContent;
	
	public boolean isFirst;
	
	public String shareUrl;
	
	public boolean isOpen;

	public ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
	
	public String lastSendTime;
	
	/**
	 * Stays null unless a caller assigns it, so getViewProviderClass returns null by default.
	 */
	public Class<? extends ItemProvider> viewProvider = null;

	public FeedIllContentBean() {
	}

	@Override
	public int getStateType() {
		return type_id;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}
}
