/*
 * Turns horizontal drags into changes of an XYChart's scrollOffset. On release it snaps the offset
 * to the nearest step boundary and reports the point index under plotRight. It writes the chart's
 * fields directly. The scroll limits are copied once, when XYChart.onLayout builds this object.
 */
package com.obnolio.ubaby.stat;

import android.view.MotionEvent;

public class ChartTouchListener implements ChartTouchHandler {
    private XYChart chart;
    protected int minScroll, maxScroll;
    private ChartIndexListener indexListener;
    
    public ChartTouchListener(XYChart chart, ChartIndexListener indexListener) {
        this.chart = chart;
        minScroll = this.chart.minScroll;
        maxScroll = this.chart.maxScroll;
        this.indexListener = indexListener;
    }
    
    @Override
    public boolean handleTouch(MotionEvent event) {
        // Cleared at the start of every event, so it is true only while a move is being handled.
        chart.isDragging = false;
        int mScrollTarget = chart.scrollOffset;
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                chart.scrollStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                chart.isDragging = true;
                // The offset follows the finger by the distance since the last event and is
                // clamped. With offset 100, a 30px move right gives 130, or maxScroll if that is
                // smaller.
                float delta = event.getX() - chart.scrollStartX;
                chart.scrollStartX = event.getX();
                 mScrollTarget = (int) (mScrollTarget + delta);
                if (mScrollTarget > maxScroll) {
                    mScrollTarget = maxScroll;
                } else if (mScrollTarget < minScroll) {
                    mScrollTarget = minScroll;
                }
                chart.scrollOffset = mScrollTarget;
                chart.requestRedraw();
                break;
            case MotionEvent.ACTION_UP:
                chart.isDragging = false;
                //计算滑动偏移
                boolean isDeflect = false;
                // Both branches below give realDelta as plotRight minus scrollOffset, the content
                // position under plotRight. stepWidth must be non-zero, because the int remainder
                // throws ArithmeticException on zero.
                int Delta = mScrollTarget;
                int xWidth = chart.stepWidth;
                int xBase = chart.scrollBase;
                int xStart = chart.plotRight;
                 int realDelta = Math.abs(Delta) + xStart;
                 if(Delta>0){
                     realDelta = -Delta + xStart;
                 }
                int leftIndex = (int)((float)realDelta / (float)xWidth);
                int modDelta = realDelta % xWidth;
                // 当前位置两侧的刻度边界
                int leftBound;
                int rightBound;
                boolean aligned;
                 // Finds the step boundaries on either side of realDelta. Inside the first step,
                 // or at zero or below, both bounds are one step.
                 if (modDelta > 0) {
                     if (leftIndex > 0) {
                         leftBound = (leftIndex - 1) * xWidth;
                         rightBound = leftIndex * xWidth;
                     } else {
                         rightBound = xWidth;
                         leftBound = xWidth;
                     }
                     if (rightBound < realDelta) {
                         rightBound = (leftIndex + 1) * xWidth;
                         leftBound = leftIndex * xWidth;
                     }
                     aligned = false;
                 } else if (leftIndex > 0) {
                     rightBound = leftIndex * xWidth;
                     Delta = xStart - rightBound;
                     leftBound = rightBound;
                     aligned = true;
                 } else {
                     rightBound = xWidth;
                     leftBound = xWidth;
                     aligned = false;
                 }
                 int realDelta2 = Math.abs(Math.abs(realDelta) - Math.abs(leftBound));
                 int realDelta3 = Math.abs(Math.abs(rightBound) - Math.abs(realDelta));
                 // Snaps to the nearer bound, with ties going left, and subtracts scrollBase. With
                 // plotRight 600, stepWidth 100, offset -230 and scrollBase 0, realDelta is 830
                 // and the bounds are 800 and 900. The offset becomes -200, so realDelta becomes
                 // 800.
                 boolean closerToLeft = realDelta2 <= realDelta3;
                 if (realDelta2 <= realDelta3) {
                     realDelta3 = realDelta2;
                 }
                 // A distance of 1 or less is left alone. The snapped offset is not clamped to
                 // minScroll or maxScroll.
                 if (Math.abs(realDelta3) > 1) {
                     if (closerToLeft) {
                         Delta = Math.abs(realDelta3) + Delta - xBase;
                     } else {
                         Delta = Delta - Math.abs(realDelta3) - xBase;
                     }
                     chart.scrollOffset = Delta;
                     isDeflect = true;
                 } else if (aligned) {
                     chart.scrollOffset = Delta;
                     isDeflect = true;
                 }
                 realDelta = Math.abs(Delta) + xStart;
                 if(Delta>0){
                     realDelta = -Delta + xStart;
                 }
                 // Rounds to a point index, 8 in the example above, and reports it on every
                 // release, even when the offset did not change.
                 int select=Math.round((float)realDelta / (float)xWidth);
                 chart.selectedIndex=select;
                 if (isDeflect) {
                     chart.requestRedraw();
                }
                 if (indexListener != null) {
                     indexListener.onIndexSelected(select);
                 }
                break;
        }
        // Always consumed, so the chart receives the rest of the gesture.
        return true;
        
        
    }
    
}
