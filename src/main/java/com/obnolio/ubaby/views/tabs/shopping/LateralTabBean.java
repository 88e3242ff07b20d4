/*
 * Holds one lateral tab's id, name and picture path, reporting state type zero and no view
 * provider class.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;

public class LateralTabBean  implements IBaseBean {
	public String id;
	public String name;
	public String pic_path;
	@Override
	public int getStateType() {
		return 0;
	}
	@Override
	public Class<? extends IViewProvider> getViewProviderClass() {
		return null;
	}


}
