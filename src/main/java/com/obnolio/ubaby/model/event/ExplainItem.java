/*
 * Holds one calendar legend row; the icon and text fields have getters only, and weight is public.
 */
package com.obnolio.ubaby.model.event;

/**
 * 日历说明的一行: 事件图标和记录内容; weight 是事件的类型.
 */
public class ExplainItem {
	public int weight;
	private int iconResId;
	private String eventValue;

	public int getIconResId() {
		return iconResId;
	}

	public String getEventValue() {
		return eventValue;
	}
}
