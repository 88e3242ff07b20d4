package com.obnolio.ubaby.stat.model;

/**
 * One point of a statistics chart: its place on the x axis, its value and labels.
 */
public class XYSeries {
	/** x position in chart cells. */
	public float mXValue;
	/** The value drawn on the y axis. */
	public float mYValue;
	/** The band of values (lowest to highest) drawn at this point, by the growth charts. */
	public float[] yValue;
	/** Several values of one point, by the symptom and mood charts. */
	public int[] value;
	public int xSeriesIndex;
	public int ySeriesIndex;
	public String mXLabel;
	public String mXTitle;
	public String mYlabel;
	public String mYTitle;
}
