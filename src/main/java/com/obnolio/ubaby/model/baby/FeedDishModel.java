/*
 * Holds one food entry: food id, type, name, dosage, row position and times, plus isChecked and
 * isEditor flags. The view provider class is returned exactly as a caller sets it, and the state
 * type is always 0.
 */
package com.obnolio.ubaby.model.baby;

import com.obnolio.controller.adapter.ItemProvider;

public class FeedDishModel extends BaseFeedModel {
	
	//食物id
	public int foodId;
	
	public int foodType;
	//食物名称
	public String foodName;
	//用量
	public double dosage;
	//使用状态
	public boolean isUsed ;
	//行号
	public int position;
	
	public long dateline;
	
	public String dateStr;
	
	public long recordTime;

	public long createDate; // 创建时间 将记录保存到本地的时间 

	public boolean isChecked = false; // 在批量删除中是否已选中
	
	public boolean isEditor = false;
	
	/**
	 * Stays null unless a caller assigns it; getViewProviderClass returns it unchanged.
	 */
	public Class<? extends ItemProvider > viewProvider ;

	@Override
	public int getStateType() {
	    return 0;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}
	
	/**
	 * This declaration hides BaseFeedModel.id, so code that reads id through a BaseFeedModel
	 * reference gets the base field, not this one.
	 */
	public int id;
}
