package com.obnolio.ubaby.stat.model;

import java.util.ArrayList;

/**
 * The points of one chart, in drawing order.
 */
public class XYSeriesDataset {
	/** Points kept free before the first one so it is not drawn on the axis. */
	public int prePointSize;
	private final ArrayList<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public void addSeries(int index, XYSeries s) {
		series.add(index, s);
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public void clear() {
		series.clear();
	}
}
