/*
 * Plain data holder for a channel, filled either field by field or through the full constructor.
 */
package com.obnolio.dayima.v2.model.forum;

/**
 * 频道（也用于热词）
 */
public class ChannelItem {
	public int id;
	public String name;
	public int orderId;
	/** 1 为已选频道，0 为其他频道 */
	public int selected;

	public ChannelItem() {
	}

	public ChannelItem(int id, String name, int orderId, int selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
