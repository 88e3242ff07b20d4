/*
 * Carries a list of product models as a view-state provider that always reports state type 0 and
 * returns whatever item-provider class was assigned to viewProvider, null until then.
 */
package com.obnolio.dayima.v2.model.mall;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.ProductModel;

import java.util.ArrayList;

public class ProductListData implements ViewStateProvider {
	public ArrayList<ProductModel> productModels;

	@Override
	public int getStateType() {
		return 0;
	}
	public Class<? extends ItemProvider> viewProvider = null;
	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return viewProvider;
	}

}
