/*
 * Exposes an integer group id and a VipImpl object.
 */
package com.obnolio.ubaby.model;

import com.obnolio.ubaby.model.vip.VipImpl;

public interface IVipable {
	int getGroupId ();
	
	VipImpl getVipImpl();

}
