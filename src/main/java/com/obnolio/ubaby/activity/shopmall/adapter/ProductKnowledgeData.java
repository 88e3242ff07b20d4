/*
 * Carries the feeding-food items for FeedFoodKnowledgeProvider and reports whatever class was
 * assigned to providerClass, which is null until set; its state type is always 0.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;

import java.util.List;

public class ProductKnowledgeData implements ViewStateProvider{
	
	public Class<? extends ItemProvider> providerClass;
	
	public List<FeedFoodItemModel> items;

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return providerClass;
	}

}
