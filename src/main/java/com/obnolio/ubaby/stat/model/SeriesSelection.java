package com.obnolio.ubaby.stat.model;

/**
 * A point picked on a chart: its series and point index and its position.
 */
public class SeriesSelection {
	private final double xValue;
	private final double yValue;

	public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double yValue) {
		this.xValue = xValue;
		this.yValue = yValue;
	}

	public double getXValue() {
		return xValue;
	}

	public double getYValue() {
		return yValue;
	}
}
