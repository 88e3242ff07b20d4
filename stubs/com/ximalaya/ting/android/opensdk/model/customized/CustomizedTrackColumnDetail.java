/*
 * Stand-in for the Ximalaya open SDK's CustomizedTrackColumnDetail (the Ximalaya open SDK is not on Maven Central): one page of a
 * customized column's sounds and the column they belong to.
 */
package com.ximalaya.ting.android.opensdk.model.customized;

import java.util.List;

public class CustomizedTrackColumnDetail {
	private int id;
	private String columnTitle;
	private String columnIntro;
	private String coverUrlLarge;
	private String coverUrlMiddle;
	private int totalCount;
	private List<ColumnItems> columnItemses;

	public int getId() {
		return id;
	}

	public String getColumnTitle() {
		return columnTitle;
	}

	public String getColumnIntro() {
		return columnIntro;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<ColumnItems> getColumnItemses() {
		return columnItemses;
	}
}
