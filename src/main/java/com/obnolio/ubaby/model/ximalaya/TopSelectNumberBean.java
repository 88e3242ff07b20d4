/*
 * Holds four ints for the episode bar: a kind, the episode count, the selected position and a
 * height for placing it. Nothing checks their ranges, and an unset field reads 0.
 */
package com.obnolio.ubaby.model.ximalaya;

/**
 * 选集栏: 集数、种类、选中位置和弹出位置
 */
public class TopSelectNumberBean {
	private int type;
	private int number;
	private int selectedPosition;
	private int topHeight;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getTopHeight() {
		return topHeight;
	}

	public void setTopHeight(int topHeight) {
		this.topHeight = topHeight;
	}
}
