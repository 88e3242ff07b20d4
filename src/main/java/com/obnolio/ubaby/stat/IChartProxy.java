/*
 * Callback contract that is told a chart's horizontal scroll position as an integer index.
 */
package com.obnolio.ubaby.stat;

public interface IChartProxy {
	
	public void onScrollChanged(int xIndex);

}
