/*
 * Event callback: refresh must be handled, while removal is optional and does nothing by default.
 */
package com.obnolio.dayima.v2.provider;

/**
 * @desc 事件回调
 */
public abstract class IProviderCallBack {
	
	/**
	 * @desc 刷新数据
	 */
	public abstract void onRefresh();
	
	public void onRemove(String id, Object currentObject){
	}
}
