/*
 * Carries a width and height for a placeholder header row. It always reports state type 3 and the
 * fixed PlaceHeaderItem provider class, so no caller needs to set a provider.
 */
package com.obnolio.ubaby.model.chat;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.listitem.PlaceHeaderItem;

public class PlaceHeaderHolder implements ViewStateProvider {
	public int width;
	public int height;
	
	@Override
	public int getStateType() {
		return 3;
	}

	@Override
	public Class< ? extends ItemProvider> getViewProviderClass() {
		return PlaceHeaderItem.class;
	}

}
