/*
 * Carries a topic's stats line: memo text with its colour and resource id, reply and browse
 * counts, and a date. It reports the constant state type 1 and a replaceable viewProvider that
 * starts null.
 */
package com.obnolio.dayima.v2.model.impl;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class TopicExtendBean  implements ViewStateProvider{  
	public String id;
	public String memo;  //评论点赞还有浏览统计description
	/**
	 * A packed ARGB int; the leading ff makes the colour fully opaque.
	 */
	public int memoColor=0xff3cd3db;
	public int memoRsid=0;
	public int groupType=1;
	public Class<? extends ItemProvider> viewProvider = null;
	public String replyNum;
	public String browserNum;
	public String dateline;
	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return this.viewProvider;
	}
	@Override
	public int getStateType() {
		return 1;
	}
}
