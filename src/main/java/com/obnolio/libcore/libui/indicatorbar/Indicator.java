/*
 * Describes a position indicator: its bound view, spacing, zero-based position and total count.
 */
package com.obnolio.libcore.libui.indicatorbar;

import android.view.View;

public interface Indicator {



	/**
	 * 下标关联的指示控件，比如说底部的滑条
	 */
	View getBindView();
	
	/**
	 * 间隔间距
	 */
	int getHrizontalSpace();

	/**
	 * 下标位置，从0开始
	 */
	int getIndicatorPosition();

	/**
	 * 下标的总数量
	 */
	int getIndicatorCount();

}
