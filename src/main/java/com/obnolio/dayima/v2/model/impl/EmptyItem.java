/*
 * Placeholder row with no view provider. Its state type defaults to 100 but is a public field that
 * callers may change, and the width and height start at zero.
 */
package com.obnolio.dayima.v2.model.impl;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

/**
 * 空的item，为了能够展示placeholder的view
 * 
 */
public class EmptyItem  implements ViewStateProvider {
	public int viewWidth=0;
	public int viewHeight=0;
	public int stateType=100;
	
	@Override
	public Class<? extends ItemProvider> getViewProviderClass() {
		return null;
	}

	@Override
	public int getStateType() {
		return stateType;
	}

}
