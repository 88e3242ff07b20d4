/*
 * Stand-in for the Ximalaya open SDK's Column (the Ximalaya open SDK is not on Maven Central): a column of the catalogue.
 */
package com.ximalaya.ting.android.opensdk.model.column;

public class Column {
	private int columnId;
	private String columnTitle;
	private String columnSubTitle;
	private String coverUrlLarge;

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public void setColumnTitle(String columnTitle) {
		this.columnTitle = columnTitle;
	}

	public void setColumnSubTitle(String columnSubTitle) {
		this.columnSubTitle = columnSubTitle;
	}

	public void setCoverUrlLarge(String coverUrlLarge) {
		this.coverUrlLarge = coverUrlLarge;
	}
}
