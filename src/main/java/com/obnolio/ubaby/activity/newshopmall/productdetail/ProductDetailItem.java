/*
 * Plain data holder for a product detail row, reporting the row renderer stored in viewProvider
 * and a fixed state type of 0.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

public class ProductDetailItem implements ViewStateProvider{
	public String subTitle;
	public String imageUrl;
	public String tag;
	public String title;
	public String extra;
	public String detailUrl;
	public boolean showDivider = true;
	/**
	 * Returned by getViewProviderClass; it is null unless a caller assigns it.
	 */
	public Class<? extends ItemProvider> viewProvider;
	
	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return this.viewProvider;
	}

	@Override
	public int getStateType() {		
		return 0;
	}

}
