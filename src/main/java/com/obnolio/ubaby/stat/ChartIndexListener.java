/*
 * Callback through which ChartTouchListener reports the point index chosen when a drag ends.
 */
package com.obnolio.ubaby.stat;

/**
 * 
 * 图表选中位置监听
 *
 */
public interface ChartIndexListener {
    public void onIndexSelected(int position);
}
